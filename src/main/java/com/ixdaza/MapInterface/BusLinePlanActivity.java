/*
 * Shows the bus route results held in AppState.searchResults as a list, with the start and end
 * names from AppState above it. onCreate wires the start row, the end row and the list to listener
 * objects that receive this activity, and sets AppState.isSearchOpen to true. Touches reaching the
 * activity call MapOverlayLayout.notifyMapLock before the default handling, and Back finishes the
 * screen.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaza.adapter.RouteLineAdapter;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;

public class BusLinePlanActivity extends Activity
{

	private static BusLinePlanActivity2 planner = null;
	private static int startIndex = 0;
	private static int endIndex = 0;
	private static int lineIndex = 0;
	/**
	 * Both listeners are built during field initialisation, before onCreate runs, and each holds a
	 * reference to this activity.
	 */
	private AdapterView.OnItemClickListener busLineItemClickListener = new BusLinePlanItemClickListener(this);
	private View.OnTouchListener listTouchListener = new BusLinePlanTouchListener(this);

	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.linelist);

		((TextView) findViewById(R.id.bus_start)).setText(AppState.startCity);
		LinearLayout startSearchBtn = (LinearLayout) findViewById(R.id.linestart);
		startSearchBtn.setOnClickListener(new BusLinePlanSearchClickListener(this));
		startSearchBtn.setOnTouchListener(new BusLinePlanStartTouchListener(this));

		((TextView) findViewById(R.id.bus_end)).setText(AppState.endCity);
		LinearLayout endSearchBtn = (LinearLayout) findViewById(R.id.lineend);
		endSearchBtn.setOnClickListener(new BusLinePlanRetryClickListener(this));
		endSearchBtn.setOnTouchListener(new BusLinePlanEndTouchListener(this));

		ListView busLineListView = (ListView) findViewById(R.id.busline_list);
		// The adapter gets the shared AppState.searchResults list, so the rows show whatever a
		// search stored there before this screen opened.
		busLineListView.setAdapter(new RouteLineAdapter(this, AppState.searchResults));
		busLineListView.setOnItemClickListener(this.busLineItemClickListener);
		busLineListView.setOnTouchListener(this.listTouchListener);
		AppState.isSearchOpen = true;

		// stationName is kept only when it equals AppConstants.viewLineAction, and any other value
		// becomes empty. equals is called on stationName, so it must not be null at this point.
		if (!AppState.stationName.equals(AppConstants.viewLineAction))
			AppState.stationName = "";
	}

	public boolean onTouchEvent(MotionEvent event) {
		MapOverlayLayout.notifyMapLock();
		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: finish() runs and true is returned, so the superclass never sees it.
		// Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
