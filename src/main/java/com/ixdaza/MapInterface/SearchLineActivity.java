/*
 * Runs the route-search panel shown over the map, where the user enters a start and an end, picks
 * bus or drive mode and starts a route query. startSearch checks the two inputs, disables the
 * buttons, opens WaitActivity and calls searchRoute. searchRoute handles one point per call: it
 * sends a buildRequest15 query for an unresolved start, or else for an unresolved end, or, once
 * both are settled, the bus or drive route request. parseBusResult and parseDriveResult turn route
 * text into SearchResult entries in AppState.searchResults. Most state is static (the two text
 * fields, cached point names, currentPoint, activeInstance), and onResume and closeSearchPanel add
 * and remove a dimming overlay on the map view.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;
import com.ixdaza.h.LineChooserDialog;
import com.ixdaza.h.LineSelectDialog;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.ImageData;
import com.ixdaza.g.LineInfo;
import com.ixdaza.g.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchLineActivity extends Activity{
	Button startButton, endButton, driveButton, busButton, cutoverButton,
			roadLineButton;
	TextView transparentTextView; // 透明区域
	BusLineListTask helper;
	RoadLineTask searchTask;
	private LinearLayout rootLayout;
	LinearLayout containerLayout;
	// 起点文本框，终点文本输入框
	public static EditText startPointText, endPointText;
	String pendingText;

	// 路线查询状态 起点 START 终点 END
	public static String currentPoint = "START";
	public static String middlePointLabel = "MIDDLE";
	
	// 缓存起点名称,查询时提交请求前用来判断
	public static String startLocationName = "";
	public static String endLocationName = "";


	/**
	 * Filled in onCreate with the six action buttons so ViewHelper.setViewsEnabled can grey them
	 * out or enable them together.
	 */
	public List buttonList = new ArrayList(); // 界面按钮集合，查询时置灰

	private static int startIndex = 0, endIndex = 0, stepCount = 0;
	private String myLocalText = "";

	public static Context appContext;

	public static SearchLineActivity activeInstance = null;

	public static List pendingList = null;

	public static int currentMode = 1;

	boolean dialogShowing = false;

	private static Handler locationResultHandler = new LocationResultHandler();
	/**
	 * Public static handlers can be reached from other classes without a reference to this
	 * activity, and they outlive any single instance.
	 */
	public static Handler clearInputHandler = new ClearInputHandler();
	public static Handler pointSelectHandler = new PointSelectHandler();
	public static Handler searchTextSetHandler = new SearchTextSetHandler();
	public static Handler searchListHandler = new SearchListHandler();
	public static Handler toastHandler = new ToastHandler();
	public static Handler myLocationTextHandler = new SearchTextHandler();
	public static Handler routeResultHandler = new RouteResultHandler();
	private static Handler firstResultHandler = new FirstResultHandler();

	// 本页所有View Listeners
	View.OnTouchListener cutoverTouchListener = new CutoverTouchListener(this);
	View.OnClickListener cutoverClickListener = new SwapStartEndClickListener(this);
	View.OnClickListener transparentClickListener = new SearchLineRunClickListener(this);
	View.OnTouchListener startTouchListener = new InitialStationTouchListener(this);
	View.OnTouchListener endTouchListener = new TerminalStationTouchListener(this);
	View.OnTouchListener roadLineTouchListener = new RouteSearchTouchListener(this);
	View.OnClickListener driveClickListener = new ModeDriveClickListener(this);
	View.OnClickListener busClickListener = new ModeBusClickListener(this);
	View.OnClickListener endClickListener = new EndStationClickListener(this);
	View.OnClickListener startClickListener = new SwapToStartClickListener(this);
	View.OnClickListener roadLineClickListener = new SearchLineClearClickListener(this);
	AdapterView.OnItemClickListener lineItemClickListener = new BusLineItemClickListener2(this);
	View.OnTouchListener mapTouchListener = new MapTouchListener(this);
	View.OnKeyListener startKeyListener = new SearchEnterKeyListener(this);
	View.OnKeyListener endKeyListener = new SearchKeyListener(this);
	View.OnTouchListener inputTouchListener = new ResetBackgroundTouchListener(this);

	/** 隐藏输入法，并创建带界面按钮集合的对话框 */
	static Dialog createButtonListDialog(SearchLineActivity activity) {
		((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.startButton.getWindowToken(), 0);
		// The keyboard is hidden first using startButton's window token, and the dialog gets
		// buttonList.
		return new LineChooserDialog().create(activity, activity.buttonList);
	}

	/** 隐藏输入法，并创建对话框 */
	static Dialog createSimpleDialog(SearchLineActivity activity) {
		((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.startButton.getWindowToken(), 0);
		return new LineSelectDialog().create(activity);
	}

	/** 隐藏输入法 */
	static void hideKeyboard(SearchLineActivity activity) {
		((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.roadLineButton.getWindowToken(), 0);
	}

	/** 解析公交路线结果：方案之间以 # 分隔，路段以 @ 分隔，字段以 ^ 分隔 */
	public static void parseBusResult(String result) {
		String plansText = "";
		String keywordText = "";
		// Text after the "$$$" marker is kept as the keyword and text before it as the plans, so
		// "A#B$$$k" gives plans "A#B" and keyword "k"; without the marker the keyword stays empty.
		if (result.indexOf("$$$") != -1) {
			keywordText = result.substring(result.indexOf("$$$")+3, result.length());
			plansText = result.substring(0, result.indexOf("$$$"));
		} else {
			plansText = result;
		}

		AppState.lastKeyword = keywordText;
		String[] plans = plansText.split("\\#");
		// 遍历每一条路线
		for (int i = 0; i < plans.length; i++) {
			SearchResult searchRoute = new SearchResult();
			// Each plan is expected to contain "方案", and any text before it is cut off so every
			// plan starts at that word.
			if (plans[i].indexOf("方案") != 0) 
			{ 
				plans[i] = plans[i].substring(plans[i].indexOf("方案"));
			}
			String[] segments = plans[i].split("\\@");
			
			List busLines = new ArrayList();
			for (int j = 0; j < segments.length; j++) {			
				LineInfo busLineInfo = new LineInfo();
				String[] fields = segments[j].split("\\^");
				String dots;
		
				if (j == 0)// 第一段的字段多一列标题
				{ 
					searchRoute.setTitle(fields[0]);
					// A "乘坐" segment that is not "地铁" gets "路" added to its first space-separated
					// word when missing, so "K3 乘坐" becomes "K3路 乘坐". Words past the second are
					// dropped, and the text needs at least two words.
					if (fields[6].contains("乘坐") && !fields[6].contains("地铁"))
					{ 
						String[] words = fields[6].split(" ");
						if (!words[0].contains("路")) {
							busLineInfo.name = words[0] + "路 " + words[1];
						} else {
							busLineInfo.name = fields[6];
						}
						
					} else {
						busLineInfo.name = fields[6];
					}
					// Because of the extra title column, the coordinate field here is fields[5],
					// while later segments use fields[4].
					dots = fields[5];
				} else 
				{ 
					if (fields[5].contains("乘坐") && !fields[5].contains("地铁"))
					{
						String[] words = fields[5].split(" "); 
						if (!words[0].contains("路")) {
							busLineInfo.name = words[0] + "路 " + words[1];
						} else {
							busLineInfo.name = fields[5];
						}
					} else
					{
						busLineInfo.name = fields[5];
					}
					dots = fields[4];
				}
				// 处理坐标串 例：99_99_99_99..
				String[] datas = dots.split("_");
				List routeDot = new ArrayList();
				for (int k = 0; k < datas.length - 1; k += 2) {
					routeDot.add(new long[] { Long.parseLong(datas[k]), Long.parseLong(datas[k + 1]) });
				}
				busLineInfo.stops = routeDot;
				busLines.add(busLineInfo);
			}

			searchRoute.setItems(busLines);
			// Results are appended and never cleared here, so each call adds to what
			// AppState.searchResults already holds.
			AppState.searchResults.add(searchRoute);	
		}
	}
	
	/** 解析行车路线结果 */
	public static void parseDriveResult(String result) {
		// Only the first plan (plans[0]) is read, and it becomes a single SearchResult titled
		// "行车路线".
		String[] plans = result.split("\\#");

		SearchResult searchRoute = new SearchResult();
		searchRoute.setTitle("行车路线");
		List busLines = new ArrayList();
		
		String[] segments = plans[0].split("\\@");
		for (int j = 0; j < segments.length; j++) {
			LineInfo busLineInfo = new LineInfo();

			String[] fields = segments[j].split("\\^");
			busLineInfo.name = fields[5];
			// An empty road name becomes "无名路", and a bare turn word becomes, for example, "左拐" →
			// "无名路左拐".
			if (busLineInfo.name.equals("") || busLineInfo.name.length() <= 0) {
				busLineInfo.name = "无名路";
			}
			if (busLineInfo.name.equals("左拐") ||  busLineInfo.name.equals("右拐") || busLineInfo.name.equals("直行")) {
				busLineInfo.name = "无名路" + busLineInfo.name;
			}
			busLineInfo.stops = new ArrayList();
			String[] datas = fields[4].split("_");
			for (int k = 0; k < datas.length - 1; k += 2) {
				busLineInfo.stops.add(new long[] {Long.parseLong(datas[k]), Long.parseLong(datas[k + 1])});
			}
			busLines.add(busLineInfo);
		}
		searchRoute.setItems(busLines);
		AppState.searchResults.add(searchRoute);
	}
	
	/** 调用在线搜索 */
	public final void startSearch() {
		String startText = startPointText.getText().toString();
		String endText = endPointText.getText().toString();
		// Checks run in order: empty start, empty end, start and end both meaning the current
		// location, then identical texts. Only the first failing check shows its toast.
		if ("".equals(startText.trim())) {
			Toast.makeText(SearchLineActivity.this, getResources().getString(R.string.select_start_tip), Toast.LENGTH_SHORT).show();
		} else if ("".equals(endText.trim())) {
			Toast.makeText(SearchLineActivity.this, getResources().getString(R.string.select_end_tip), Toast.LENGTH_SHORT).show();
		} else if (startText.equals(getResources().getString(R.string.my_local)) && endText.equals(getResources().getString(R.string.my_local)) || startText.equals(getResources().getString(R.string.my_local)) && endText.equals(MapOverlayLayout.addressText) || startText.equals("我的位置")
					&& endText.equals(getResources().getString(R.string.my_local)) || startText.equals("我的位置") && endText.equals(MapOverlayLayout.addressText) || endText.equals("我的位置") && startText.equals(getResources().getString(R.string.my_local)) || endText.equals("我的位置")
					&& startText.equals(MapOverlayLayout.addressText)) {
			Toast.makeText(SearchLineActivity.this, "起点和终点相同", Toast.LENGTH_SHORT).show();
		} else if (startText.equals(endText) && !startText.equals("地图上的点")) {
			Toast.makeText(SearchLineActivity.this, "起点和终点相同", Toast.LENGTH_SHORT).show();
		} else {
			MapOverlayLayout.overlayTileView.removeAllViews();
			AppState.isSearchOpen = false;
			AppState.walkingMode = false;
			
			// 让界面上的所有控件不可点击
			ViewHelper.setViewsEnabled(buttonList, false);
			
				// While busLocation is set, nothing is sent and the buttons disabled just above
				// are enabled again at once.
				if(AppState.busLocation)
				{
					Toast.makeText(SearchLineActivity.this, "定位我的当前位置中...", Toast.LENGTH_LONG).show();
					ViewHelper.setViewsEnabled(buttonList, true);
				}
				else
				{
					// 显示Loading
					Intent intent = new Intent(SearchLineActivity.this, WaitActivity.class);
					String name = "";
					// The loading label depends on mapLevel: 1 for bus, 2 for drive; any other
					// value leaves it empty.
					if (AppState.mapLevel == 1) {
						name = SearchLineActivity.this.getResources().getString(R.string.get_busline);
					} else if (AppState.mapLevel == 2) {
						name = SearchLineActivity.this.getResources().getString(R.string.get_driveline);
					}
					intent.putExtra("key", name);
					MapOverlayLayout.context.startActivity(intent);
					// startName is set to pathLineAction before the request goes out.
					AppState.startName = AppConstants.pathLineAction;
					searchRoute(startText, endText);
				}
		}
	}

	public final void searchRoute(String start, String end) {
		// 起点、终点都按第一页查（AppState.zoomLevel 可能还是搜索列表翻到的页）
		AppState.zoomLevel = 1;
		// Each pass either sends one request and returns, or fills in a "my location" point and
		// continues with freshly read texts. For example, with start = my_local and end "X", the
		// first pass caches startLocationName and continues. The second pass then sees the start
		// as resolved, sets currentPoint to "END", queries "X" and returns.
		while (true) {
			// The start counts as settled when it is the map-point label or equals the cached
			// startLocationName.
			if (!start.equals(getResources().getString(R.string.point_in_map)) && !start.equals(startLocationName)) {
				currentPoint = "START";
				RequestBuilder builder = new RequestBuilder();
				if (start.equals(getResources().getString(R.string.my_local))
					|| start.equals(getResources().getString(R.string.my_local2))) {
					// If a current location with a name is already cached in myLocation, it is
					// reused instead of being rebuilt from MapOverlayLayout.
					if (AppState.myLocation.getName() != null
								&& !"".equals(AppState.myLocation.getName())) {
						// The cached myLocation is reused as routeStart. The start field is
						// rewritten to my_local, so my_local2 input also ends up as my_local.
						AppState.startCity = appContext.getResources().getString(R.string.my_local);
						AppState.routeStart = AppState.myLocation;
						startPointText.setText(AppState.startCity);
						startLocationName = AppState.startCity;
						start = startPointText.getText().toString();
						end = endPointText.getText().toString();
						continue;
					}
					// 我的位置
					AppState.startCity = appContext.getResources().getString(R.string.my_local);
					startPointText.setText(AppState.startCity);
					// No usable cached location exists, so myLocation is filled from the map's
					// current location coordinates and name.
					AppState.myLocation.setLongitude(MapOverlayLayout.currentCoords[0]);
					AppState.myLocation.setLatitude(MapOverlayLayout.currentCoords[1]);
					AppState.myLocation.setName(MapOverlayLayout.addressText);
					AppState.routeStart = AppState.myLocation;
					startLocationName = AppState.startCity;
					start = startPointText.getText().toString();
					end = endPointText.getText().toString();
					continue;
				}
				
				// Only the start is queried in this call; the end is not touched until the start
				// is settled.
				String startQuery = builder.buildRequest15(start, "");
				
				ImageData bm = new ImageData();
				bm.name = "##15";
				long timestamp = System.currentTimeMillis();
				new ResponseReceiverThread().startRequest(String.valueOf(timestamp), startQuery);
			} else if (!end.equals(getResources().getString(R.string.point_in_map)) && !end.equals(endLocationName)) {
				currentPoint = "END";
				RequestBuilder builder = new RequestBuilder();
				if (end.equals(getResources().getString(R.string.my_local)) || end.equals(getResources().getString(R.string.my_local2))) {
					if (AppState.myLocation.getName() != null
							&& !"".equals(AppState.myLocation.getName())) {
						AppState.endCity = appContext.getResources().getString(R.string.my_local);
						AppState.routeEnd = AppState.myLocation;
						endPointText.setText(AppState.endCity);
						endLocationName = AppState.endCity;
						start = startPointText.getText().toString();
						end = endPointText.getText().toString();
						continue;
					}
					// 我的位置
					AppState.endCity = appContext.getResources().getString(R.string.my_local);
					endPointText.setText(AppState.endCity);
					AppState.myLocation.setLongitude(MapOverlayLayout.currentCoords[0]);
					AppState.myLocation.setLatitude(MapOverlayLayout.currentCoords[1]);
					AppState.myLocation.setName(MapOverlayLayout.addressText);
					AppState.routeEnd = AppState.myLocation;
					endLocationName = AppState.endCity;
					start = startPointText.getText().toString();
					end = endPointText.getText().toString();
					continue;
				}
				String endQuery = builder.buildRequest15(end, "");

				ImageData bm = new ImageData();
				bm.name = "##15";
				long timestamp = System.currentTimeMillis();
				new ResponseReceiverThread().startRequest(String.valueOf(timestamp), endQuery);
			} else {
				RequestBuilder builder = new RequestBuilder();
				String sendData = "";
				// 在地图上选点进行路线搜索
				if (AppState.mapLevel == 1) {
					sendData = builder.buildRequest18();
					ImageData bm = new ImageData();
					bm.name = "##18";
					long timestamp = System.currentTimeMillis();

					ResponseReceiverThread receiver = new ResponseReceiverThread();
					receiver.startRequest(String.valueOf(timestamp), sendData);

				} else if (AppState.mapLevel == 2) {
					sendData = builder.buildRequest19();
					ImageData bm = new ImageData();
					bm.name = "##19";
					long timestamp = System.currentTimeMillis();

					ResponseReceiverThread receiver = new ResponseReceiverThread();
					receiver.startRequest(String.valueOf(timestamp), sendData);
				}
			}
			return;
		}
	}

	/***
	 * 关闭搜索界面
	 * 
	 */
	public final void closeSearchPanel() {
		InputMethodManager anInputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Failures while hiding the keyboard are only printed and do not stop the panel from
		// closing.
		try {
			if (this.getCurrentFocus() != null) {
				anInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 隐藏背景遮罩的动画
		AlphaAnimation myAnimation = new AlphaAnimation(0.5f, 0f);
		myAnimation.setDuration(300);
		myAnimation.setInterpolator(new LinearInterpolator());
		mapIndex.mapView.overlayText.startAnimation(myAnimation);
		mapIndex.mapView.removeView(mapIndex.mapView.overlayText);

		// When this panel was opened from here, closing runs the route task instead of finishing
		// the activity. endAddress is then reset, so the next close finishes normally.
		if (AppState.endAddress.equals("SearchLineActivity")) {
			searchTask.execute();
			AppState.endAddress = "aa";
		} else {
			finish();
		}
		
		// The slide-down transition is applied in both branches.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 各个静态变量初始化
		currentMode = 1;
		
		AppState.swappedStart = null;
		AppState.swappedEnd = null;
		AppState.startName.equals(AppConstants.searchAction);

		// 去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roadline);
		AppState.userId = AppConstants.pathLineActivityName;

		// These statics let the handlers and other classes reach this instance and its resources.
		appContext = this;
		activeInstance = this;
		
		// 清除地图上的路线结果标记点
		MapOverlayLayout.overlayTileView.removeAllViews();
		MapOverlayLayout.searchActive = false;
		mapIndex.lastPromptVersion = "";

		rootLayout = (LinearLayout) findViewById(R.layout.roadline);

		// 起点文本框，终点文本输入框
		startPointText = (EditText) findViewById(R.id.startPoint);
		// 添加文本改变事件监听
		startPointText.addTextChangedListener(new SearchLineTextWatcher(this));
		// The start defaults to my_local2, and a non-empty cached startCity overrides it. Each
		// setText also fires the text watcher added just above.
		startPointText.setText(this.getResources().getString(R.string.my_local2));
		if (!AppState.startCity.equals("")) {
			startPointText.setText(AppState.startCity);
		}

		// 给起始文本框设置监听事件
		startPointText.setOnKeyListener(startKeyListener);
		startPointText.setTextColor(SearchLineActivity.this.getResources().getColor(R.color.color_black));

		endPointText = (EditText) findViewById(R.id.endPoint);
		endPointText.addTextChangedListener(new SearchTextWatcher(this));
		endPointText.setText(AppState.endCity);

		// 给目的地文本框设置监听事件
		endPointText.setOnKeyListener(endKeyListener);

		startButton = (Button) findViewById(R.id.startBtn);
		startButton.setOnClickListener(startClickListener);
		startButton.setOnTouchListener(startTouchListener);

		endButton = (Button) findViewById(R.id.endBtn);
		endButton.setOnClickListener(endClickListener);
		endButton.setOnTouchListener(endTouchListener);

		// 驾车/公交的选择
		driveButton = (Button) findViewById(R.id.driveBtn);
		busButton = (Button) findViewById(R.id.busBtn);
		// The highlighted mode button follows mapLevel: 1 selects bus, 2 selects drive.
		if (AppState.mapLevel == 1) {
			busButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_selected));
			driveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.drive));
		} else if (AppState.mapLevel == 2) {
			busButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus));
			driveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.drive_selected));
		}

		// 给驾车和公交按钮设置点击事件
		driveButton.setOnClickListener(driveClickListener);
		busButton.setOnClickListener(busClickListener);

		// 搜索按钮
		roadLineButton = (Button) findViewById(R.id.roadLindBtn);
		roadLineButton.setOnClickListener(roadLineClickListener);
		roadLineButton.setOnTouchListener(roadLineTouchListener);

		// 起始点搜索内容--对换
		cutoverButton = (Button) findViewById(R.id.cutoverBtn);
		cutoverButton.setOnClickListener(cutoverClickListener);
		cutoverButton.setOnTouchListener(cutoverTouchListener);

		// 透明区域
		transparentTextView = (TextView) findViewById(R.id.transparent_tv);
		transparentTextView.setOnClickListener(transparentClickListener);
		
		// 初始化按钮状态列表
		buttonList.add(startButton);
		buttonList.add(endButton);
		buttonList.add(roadLineButton);
		buttonList.add(driveButton);
		buttonList.add(busButton);
		buttonList.add(cutoverButton);

		helper = new BusLineListTask(this);
		searchTask = new RoadLineTask(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// userId is cleared here, after onCreate set it to this screen's name.
		AppState.userId = "";
	}

	/**
	 * 返回键/确认键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the panel, which can run searchTask instead of finishing. The D-pad center
		// key starts the search.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/***
			 * 关闭搜索界面
			 */
			closeSearchPanel();
			dialogShowing = false;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			startSearch();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 重写onResume方法，把视图加入主视图，并将背景置灰
	 */

	@Override
	protected void onResume() {
		super.onResume();
		
		// The overlay is added only when it is not already a child, because Android throws when a
		// view that already has a parent is added again.
		int i = mapIndex.mapView.indexOfChild(mapIndex.mapView.overlayText);
		
		if (i == -1) {
			// The end field takes focus by default; when middlePointLabel is "START", the start
			// field takes it instead.
			endPointText.setFocusable(true);
			endPointText.requestFocus(); 
			if (middlePointLabel.equals("START")) {
				startPointText.setFocusable(true);
				startPointText.requestFocus(); 
			}
			mapIndex.mapView.addView(mapIndex.mapView.overlayText);
			AlphaAnimation myAnimation = new AlphaAnimation(0f, 0.5f);
			myAnimation.setDuration(300);
			myAnimation.setInterpolator(new LinearInterpolator());
			mapIndex.mapView.overlayText.startAnimation(myAnimation);
		}
		
		// The buttons are enabled again here, undoing the greying that startSearch applied before
		// opening WaitActivity.
		AppState.isLocated = false;
		ViewHelper.setViewsEnabled(buttonList, true);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on this screen first notifies the map's lock before normal handling.
		MapOverlayLayout.notifyMapLock();

		return super.onTouchEvent(event);
	}

}
