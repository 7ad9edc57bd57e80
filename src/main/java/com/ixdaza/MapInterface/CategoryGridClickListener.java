/*
 * Handles a tap on a category cell in NewSearchActivity's grid. It highlights the cell's icon,
 * clears the map overlays and the previous search state in AppState, and sends a category search
 * request through a ResponseReceiverThread. It then opens WaitActivity and records the typed
 * keyword in the search history file. The activity's arrays and fields are read and written
 * directly, so the listener must be built with the activity whose grid it serves.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextFiles;
import com.ixdaza.mapview.MapOverlayLayout;

final class CategoryGridClickListener implements
		AdapterView.OnItemClickListener {
	private NewSearchActivity activity;

	CategoryGridClickListener(
			NewSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position indexes categoryTags, iconRes, categoryNames and categoryCodes together, so
		// these arrays must keep the same length and order.
		FindActivity.keyword = activity.categoryTags[position];//设置特殊搜索类别
		activity.historyLayout.setVisibility(View.GONE);
		activity.clickedPosition = position;
		// The clicked view must be a LinearLayout whose first child is the icon; any other layout
		// throws a ClassCastException here.
		LinearLayout layout = (LinearLayout) view;
		ImageView icon = (ImageView)layout.getChildAt(0);
		icon.setBackgroundResource(activity.iconRes[position]);
		String categoryName = activity.categoryNames[position];
		String keyword = activity.searchEdit.getText().toString();
		// lastKeyword receives the category name, not the typed text that keyword holds.
		NewSearchActivity.lastKeyword = categoryName;
		// walkingMode 置为false
		AppState.walkingMode = false;
		// 移除所有图层显示
		MapOverlayLayout.overlayTileView.removeAllViews();
		if (MapOverlayLayout.selectedStation != null) {
			MapOverlayLayout.selectedStation = null;
		}

		// Clears the previous search state before the request. AppState.city gets the category
		// name here.
		AppState.startName = AppConstants.searchAction;
		AppState.endName = AppConstants.searchKind;
		AppState.startAddress = "";
		AppState.stationName = "";
		AppState.keyword = keyword;
		// category takes the code at the same position, so categoryCodes must be at least as long
		// as the grid.
		AppState.category = activity.categoryCodes[position];
		AppState.city = activity.categoryNames[activity.clickedPosition];
		AppState.zoomLevel = 1;
		String requestStr = "";
		RequestBuilder requestBuilder = new RequestBuilder();	
			// Modes 0 and 1 both build request 14 with the mode as the last argument, and mode 2
			// builds request 15. Any other mode sends an empty string.
			if (activity.searchMode == 0) {
				requestStr = requestBuilder.buildRequest14(keyword,
						activity.categoryNames[activity.clickedPosition], 0);
			} else if (activity.searchMode == 1) {
				requestStr = requestBuilder.buildRequest14(keyword,
						activity.categoryNames[activity.clickedPosition], 1);
			} else if (activity.searchMode == 2) {
				requestStr = requestBuilder.buildRequest15(keyword,
						activity.categoryNames[activity.clickedPosition]);
			}
		// The current time in milliseconds is used as the request id.
		long timeStamp = System.currentTimeMillis();// 自动生成新的time
		ResponseReceiverThread thread = new ResponseReceiverThread();
		thread.startRequest(String.valueOf(timeStamp), requestStr);
		AppState.isSearchOpen = false;
		// WaitActivity gets its text under the extra "key": the search_now string, a newline, then
		// the category name.
		Intent intent = new Intent(activity, WaitActivity.class);
		intent.putExtra("key", activity.getResources().getString(
				R.string.search_now)
				+ "\n" + categoryName);
		activity.startActivity(intent);
		
		// The keyword is appended to the history file, then the file is read back and the list is
		// reloaded from it.
		TextFiles.writeLines(
				new String[]{activity.searchEdit.getText().toString()},
				new String("/sdcard/ixdaza/favorites/"), 
				"history_seachKey.txt");
		activity.historyKeys.clear();
		activity.historyKeys = activity.historyKeys = TextFiles.readLines("/sdcard/ixdaza/favorites/history_seachKey.txt");
		activity.loadHistory(activity.historyKeys);
	}

}
