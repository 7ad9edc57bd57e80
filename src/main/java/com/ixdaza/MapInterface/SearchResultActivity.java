/*
 * Shows place-search results from MapOverlayLayout.stationList in a paged ListView through
 * PoiResultAdapter, with a spinner footer labelled "加载中...". loadNextPage appends the next page,
 * either from stationList when it already holds more than PoiResultAdapter.count, or by sending a
 * buildRequest15 query and polling loadingFinished until it turns true. Shared static state ties
 * the steps together: resultItems holds a fetched page, loadingFinished marks its arrival and
 * resultAdapter receives the rows.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.adapter.PoiResultAdapter;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.ImageData;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity{

	public static List resultItems = null;
	ListView resultListView;
	int pageNumber = 1;
	boolean isLoading = false;
	/**
	 * loadNextPage polls this flag and sets it back to false after each fetched page.
	 */
	public static boolean loadingFinished = false;
	private static String searchKeyword = "";
	/**
	 * Holds the smaller of the result count and the page size (AppState.searchRadius).
	 */
	private static int shownCount;
	
	public static SearchResultActivity activeInstance = null;
	
	private TextView  countText, nameText, cateText;
	LinearLayout footerLayout;
	TextView pageCountText;
	private LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT),
			fillParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	/** 加载下一页结果：本地已有则直接追加，否则发送请求并等待返回 */
	static void loadNextPage(SearchResultActivity activity) {
		activity.pageNumber++;
		// In the local branch with a page size of 10 and pageNumber now 3, from = 20 and to = 30.
		// If stationList holds 25, "to" is capped at 25, rows 20–24 are added and count becomes
		// 25.
		if (MapOverlayLayout.stationList.size() > PoiResultAdapter.count) {
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			int from = (activity.pageNumber - 1) * AppState.searchRadius;
			int to = activity.pageNumber * AppState.searchRadius;
			if (to > MapOverlayLayout.stationList.size()) {
				to = MapOverlayLayout.stationList.size();
			}
			PoiResultAdapter.count = to;
			resultItems.size();
			for (; from < to; from++) {
				resultAdapter.results.add((StationInfo) MapOverlayLayout.stationList.get(from));
			}
			return;
		}
		try {
			// The page number is passed through zoomLevel so the query asks for that page.
			AppState.zoomLevel = activity.pageNumber;
			AppState.endName = AppConstants.searchPageTurn;
			RequestBuilder builder = new RequestBuilder();
			String sendData = AppState.keyword != NewSearchActivity.lastKeyword && !AppState.keyword.equals(NewSearchActivity.lastKeyword)
					? builder.buildRequest15(AppState.keyword, AppState.city) : builder.buildRequest15(AppState.keyword, AppState.city);
			ImageData bm = new ImageData();
			bm.name = "##15";
			long timestamp = System.currentTimeMillis();
			new ResponseReceiverThread().startRequest(String.valueOf(timestamp), sendData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 等待搜索结果返回
		while (!loadingFinished) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// count first assumes a full page, and the last-page check below trims it.
		PoiResultAdapter.count = activity.pageNumber * AppState.searchRadius;
		int size = resultItems.size();
		for (int i = 0; i < size; i++) {
			resultAdapter.results.add((StationInfo) resultItems.get(i));
		}
		// On the last page, count is corrected to the real total. With a page size of 10 and
		// 3 items on page 4, it becomes 40 - 10 + 3 = 33.
		if (activity.pageNumber == AppState.busType) {
			PoiResultAdapter.count = PoiResultAdapter.count - AppState.searchRadius + size;
		}
		loadingFinished = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.search_result);

		activeInstance = this;

		// 初始化控件视图对象
		countText = (TextView)findViewById(R.id.resultCount);
		nameText = (TextView)findViewById(R.id.resultName);
		cateText = (TextView)findViewById(R.id.resultcate);

		pageCountText = (TextView)findViewById(R.id.fenyeshu);
		
		// The keyword shows "默认" unless NewSearchActivity.lastKeyword is non-empty. searchKeyword is
		// only updated in that case.
		String keyword = "默认";
		if (NewSearchActivity.lastKeyword != null && !NewSearchActivity.lastKeyword.equals("")) {
			keyword = NewSearchActivity.lastKeyword;
			searchKeyword = keyword;
		}
		// 显示搜索关键字
		nameText.setText("搜索:");
		cateText.setText(keyword);
		
			
		int count;
		// A null stationList is replaced with an empty one so the count and the adapter work on
		// zero results.
		if(MapOverlayLayout.stationList != null)
		{
			count = MapOverlayLayout.stationList.size();
		}
		else
		{
			MapOverlayLayout.stationList = new ArrayList();
			count= 0;
		}
		
		// For example, 25 results with a page size of 10 show 10, and 4 results show 4.
		if(count  < AppState.searchRadius)
		{
			shownCount = count;
		}
		else
		{
			shownCount = AppState.searchRadius;
		}
		// The total shown comes from AppState.routeType, not from stationList's size.
		countText.setText("共搜索到" + AppState.routeType +"个结果");
		pageCountText.setText("当前显示" + shownCount + "个");
		

		// 初始化列表对象
		this.resultListView = (ListView) findViewById(R.id.resultList);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar pb = new ProgressBar(this);
		pb.setPadding(0, 0, 15, 0);
		linearLayout.addView(pb, wrapParams);
		TextView tv = new TextView(this);
		tv.setText("加载中...");
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.BLACK);
		linearLayout.addView(tv, fillParams);
		linearLayout.setGravity(Gravity.CENTER);
		this.footerLayout = new LinearLayout(this);
		this.footerLayout.addView(linearLayout, wrapParams);
		this.footerLayout.setGravity(Gravity.CENTER);
		// The footer is added before setAdapter, which older Android ListView versions require.
		this.resultListView.addFooterView(footerLayout);
		// 调用标记点列表数据
		resultAdapter = new PoiResultAdapter(activeInstance, MapOverlayLayout.stationList);
		
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnScrollListener(this.scrollListener);
		// 列表条目事件监听
		resultListView.setOnItemClickListener(itemClickListener);

		AppState.isSearchOpen = true;
	}

	/**
	 * Static so that loadNextPage can append rows without an activity reference.
	 */
	static PoiResultAdapter resultAdapter;

	/**
	 * 列表滚动事件
	 */
	private AbsListView.OnScrollListener scrollListener = new SearchResultScrollListener(SearchResultActivity.this);
	
	Handler searchHandler = new SearchResultHandler(SearchResultActivity.this); 
	private static Handler loadHandler=  new NoResultHandler();
	
	/***
	 * 列表条目点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(SearchResultActivity.this);
	
}
