/*
 * Shows a full-screen city picker grouped by province, driven by the shared AppState.historyItems
 * list of StopGroup entries. The intent extra "index" chooses which group's stops fill the city
 * list and which spinner entry is preselected. Spinner names come from every group in list order,
 * so spinner positions match historyItems positions. Opening the screen also clears the map
 * overlay tiles. If locate mode was on, it turns that mode off and puts back the plain locate
 * button image. Clicks and spinner selections go to listener objects that hold this activity.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdaza.adapter.CityListAdapter;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StopGroup;

public class ChangeCityActivity extends Activity
{
	
	/**
	 * A static flag set to true on every onCreate. The shown code never sets it back to false.
	 */
	public static boolean cityReady = false;
	TextView cityNameView;
	ListView cityList;
	boolean firstLoad = true;
	int cityIndex = 0;
    private Spinner provinceSpinner;
    private AdapterView.OnItemClickListener cityItemClickListener = new CityItemClickListener(this);
    private AdapterView.OnItemSelectedListener provinceSelectListener = new CitySelectedListener(this);
    
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.change_city);
		cityNameView = (TextView)findViewById(R.id.cityName);
		cityNameView.setText(getResources().getString(R.string.curr_city)+mapIndex.cityName);

		cityReady = true;
		firstLoad = true;
		// getExtras() returns null when the intent carries no extras, and then the getInt call
		// fails. A missing "index" key gives 0, the first group.
		Bundle bundle = this.getIntent().getExtras();
		this.cityIndex = bundle.getInt("index");
		
		cityList = (ListView) findViewById(R.id.cityList);
		CityListAdapter citylistAdapter = new CityListAdapter(this, ((StopGroup)AppState.historyItems.get(this.cityIndex)).getStops());
		cityList.setAdapter(citylistAdapter);
		cityList.setOnItemClickListener(this.cityItemClickListener);

        this.provinceSpinner = (Spinner)findViewById(R.id.switch_pro);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getProvinceNames());
        spinnerAdapter.setDropDownViewResource(R.layout.province_item);
        this.provinceSpinner.setAdapter(spinnerAdapter);
        // The city list and the spinner use the same index. This works because getProvinceNames
        // keeps the historyItems order.
        this.provinceSpinner.setSelection(this.cityIndex);
        this.provinceSpinner.setOnItemSelectedListener(this.provinceSelectListener);

        // Every child view is removed from the shared overlay tile view before the locate state is
        // checked.
        MapOverlayLayout.overlayTileView.removeAllViews();

		// When locate mode was active it is switched off, and the locate button gets the plain
		// locate drawable back.
		if (MapOverlayLayout.locateSelected)
		{
			MapOverlayLayout.locateSelected = false;

			if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1)
			{
				MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
				MapOverlayLayout.overlayTileView.locationTip.setVisibility(View.GONE);
			}

			Bitmap bmp = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.locate);
			MapOverlayLayout.locateButton.setImageBitmap(bmp);
		}
	}

	/**
	 * Builds one name per StopGroup in AppState.historyItems, in list order. An empty list gives
	 * an empty array, and an element that is not a StopGroup makes the cast throw.
	 */
	private static String[] getProvinceNames()
	{
		String[] names = new String[AppState.historyItems.size()];

		for (int i = 0; i < AppState.historyItems.size(); i++) 
		{
			names[i] = ((StopGroup)AppState.historyItems.get(i)).getName();
		}
		return names;
	}
}
