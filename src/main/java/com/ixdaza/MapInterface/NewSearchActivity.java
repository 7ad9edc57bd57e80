/*
 * Keyword and category search screen. onCreate loads the history-keyword file into allKeys and
 * wires the edit box, suggestion list, scope button and category grid to their listeners. It also
 * schedules ShowKeyboardTask after 800 ms. filterSuggestions rebuilds suggestData from allKeys,
 * and fillList binds such a list to a ListView. search checks the keyword, resets the shared
 * AppState search fields, starts a request on a ResponseReceiverThread and opens WaitActivity for
 * a result.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextFiles;
import com.ixdaza.mapview.MapOverlayLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class NewSearchActivity extends Activity
{
	/**
	 * Chooses the request in search: 0 and 1 call buildRequest14 with that mode as the last
	 * argument, 2 calls buildRequest15, and any other value sends an empty request. It starts at
	 * 2.
	 */
	int searchMode = 2;
	public static int searchKind = 0;
	private Button searchButton, categoryButton;
	EditText searchEdit;
	private GridView imageGrid;
	public static String mapSelectName = "";
	TextView kindLabel;
	public static String lastKeyword = null;
	int clickedPosition = 0;
	Set historyKeys = null;
	private List allKeys = new ArrayList();
	List suggestData = new ArrayList();
	ListView suggestList;
	LinearLayout historyLayout;
	public static NewSearchActivity instance = null;
	
	/**
	 * categoryNames, categoryCodes, categoryIcons and categoryTags are parallel: index i of each
	 * describes the same category, so all four must keep nine entries in the same order.
	 */
	String[] categoryNames = { "美食", "健康", "购物", "生活服务", "教育", "娱乐", "住宿", "旅游", "公交" };

	String[] categoryCodes = { "7315", "7320,9663,9373,7321", "7332,7327", "77383,7328,9155,9913,7317,7313,7324,9942,7380,9153,9352,9942", "7372,7377", "9902,7318,9379,9378,9376,7341", "7314", "7376,9362,7337", "9352,9942" };

	int[] categoryIcons = { R.drawable.food_normal, R.drawable.medical_normal, R.drawable.market_normal, R.drawable.public_normal, R.drawable.education_normal, R.drawable.fun_normal,
			R.drawable.hotel_normal, R.drawable.attractions_normal, R.drawable.traffic_normal };
	/**
	 * iconRes refers to the same array object as categoryIcons, not a copy.
	 */
	int[] iconRes = categoryIcons;

	String[] categoryTags = { "food", "hospital", "shopping", "life", "scenery", "ktv", "hotel", "scenery", "busstation" };

	private View.OnTouchListener touchListener = new SearchItemTouchListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.newsearch);
		instance = this;
		Bundle extras = this.getIntent().getExtras();
		// The launching intent must carry extras, or getExtras returns null and this line throws.
		NewSearchActivity.mapSelectName = extras.getString("mapselect");
		historyKeys = TextFiles.readLines("/sdcard/ixdaza/favorites/history_seachKey.txt");
		this.loadHistory(historyKeys);
		final String[] searchScopes = { "当前你所在的位置附近搜索", "当前屏幕中心点附近搜索", "选其他城市搜索" };

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		searchButton = (Button) findViewById(R.id.searchBtn_kind);
		searchButton.setOnClickListener(searchClickListener);
		historyLayout = (LinearLayout) findViewById(R.id.line_his_kind);
		suggestList = (ListView) findViewById(R.id.searchKeyList_kind);
		kindLabel = (TextView) findViewById(R.id.kind_ct);
		kindLabel.setText(NewSearchActivity.mapSelectName);
		searchEdit = (EditText) findViewById(R.id.searchCt_kind);
		searchEdit.addTextChangedListener(new SuggestionTextWatcher(NewSearchActivity.this));
		searchEdit.setOnFocusChangeListener(new SearchFocusListener(NewSearchActivity.this));
		suggestList.setOnItemClickListener(new SearchSuggestionClickListener(NewSearchActivity.this));
		categoryButton = (Button) findViewById(R.id.cateBtn_kind);
		categoryButton.setOnClickListener(new SearchTypeClickListener(NewSearchActivity.this, builder, searchScopes));

		searchEdit = (EditText) findViewById(R.id.searchCt_kind);
		// A view keeps only one focus-change listener, so FocusBackgroundListener replaces the
		// SearchFocusListener set above.
		searchEdit.setOnFocusChangeListener(new FocusBackgroundListener(NewSearchActivity.this));
		imageGrid = (GridView) findViewById(R.id.imggrid);
		NewSearchGridAdapter gridAdapter = new NewSearchGridAdapter(NewSearchActivity.this,instance);
        imageGrid.setAdapter(gridAdapter);
		imageGrid.setOnItemClickListener(new CategoryGridClickListener(NewSearchActivity.this));
		
		// 0.8秒后自动弹出键盘
		Timer timer = new Timer();
		timer.schedule(new ShowKeyboardTask(NewSearchActivity.this), 800);
	}

	public final void loadHistory(Set elements)
	{
		// Clearing first makes a reload replace the keys instead of appending to them; their order
		// follows the set's iterator.
		allKeys.clear();
		Iterator it = elements.iterator();
		while (it.hasNext())
		{
			Object element = it.next();
			String key = element.toString();
			allKeys.add(key);
		}
	}

	public final void filterSuggestions(String keyword)
	{
		suggestData.clear();
		int length = allKeys.size();
		for (int i = 0; i < length; i++)
		{
			String key = (String) allKeys.get(i);
			// Matching is a case-sensitive substring test, and an empty keyword matches every key.
			// Example: the keys "北京站" and "南京路" both match "京", but only the first matches "站".
			if (key.contains(keyword))
			{
				HashMap map = new HashMap();
				map.put("name", key);
				suggestData.add(map);
			}

		}
	}

	private View.OnClickListener searchClickListener = new SearchButtonClickListener(this);

	/**
	 * Must run while a view has focus, because a null getCurrentFocus makes the keyboard-hiding
	 * call throw.
	 */
	static void search(NewSearchActivity activity)
	{
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		String keyword = activity.searchEdit.getText().toString();
		// A keyword of only spaces counts as empty: the toast is shown and nothing is sent.
		if ("".equals(keyword.trim()))
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.search_key_tip), Toast.LENGTH_SHORT).show();
		}
		else
		{
			AppState.categorySearch = false;
			MapOverlayLayout.overlayTileView.removeAllViews();
			AppState.startName = AppConstants.searchAction;
			AppState.city = "";
			FindActivity.keyword = "";
			AppState.keyword = keyword;
			AppState.searchLongitude = "";
			AppState.searchLatitude = "";
			// isSearchOpen starts false for this search; LacationService.postRequest sets it true
			// when a reply comes back empty.
			AppState.isSearchOpen = false;
			RequestBuilder requestBuilder = new RequestBuilder();
			String request;
			if (activity.searchMode == 0)
			{
				request = requestBuilder.buildRequest14(keyword, keyword, 0);
			}
			else if (activity.searchMode == 1)
			{
				request = requestBuilder.buildRequest14(keyword, keyword, 1);
			}
			else if (activity.searchMode == 2)
			{
				request = requestBuilder.buildRequest15(keyword, "");
			}
			else
			{
				request = "";
			}
			long now = System.currentTimeMillis();
			new ResponseReceiverThread().startRequest(String.valueOf(now), request);
			lastKeyword = keyword;
			Intent intent = new Intent(activity, WaitActivity.class);
			// WaitActivity gets the search_now text and the keyword on separate lines under "key",
			// and is started with request code 0.
			intent.putExtra("key", activity.getResources().getString(R.string.search_now) + "\n" + keyword);
			activity.startActivityForResult(intent, 0);
		}
	}
	
	public final void fillList(ListView listView, List data)
	{
		// Each call sets a new adapter that binds the "name" value of each map to R.id.keyvalue in
		// newsearch_item rows.
		SimpleAdapter adapter = new SimpleAdapter(NewSearchActivity.this, data, R.layout.newsearch_item, new String[] { "name" }, new int[] { R.id.keyvalue });
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A null or empty selected map name falls back to mapIndex.cityName for the label.
		if (NewSearchActivity.mapSelectName != null && !"".equals(NewSearchActivity.mapSelectName))
		{
			kindLabel.setText(mapSelectName);
		}
		else
		{
			kindLabel.setText(mapIndex.cityName);
		}
		// The grid adapter is rebuilt on every resume. The click listener set here replaces
		// CategoryGridClickListener from onCreate.
		imageGrid = (GridView) findViewById(R.id.imggrid);
		NewSearchGridAdapter gridAdapter = new NewSearchGridAdapter(
				NewSearchActivity.this, instance);
		imageGrid.setAdapter(gridAdapter);
		imageGrid.setOnItemClickListener(new NewSearchItemClickListener(NewSearchActivity.this));
		imageGrid.setOnTouchListener(new NewSearchTouchListener(NewSearchActivity.this));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Activity.onTouchEvent runs only for touches that no child view consumed, so only those
		// notify the map lock before default handling.
		MapOverlayLayout.notifyMapLock();
		return super.onTouchEvent(event);
	}

}
