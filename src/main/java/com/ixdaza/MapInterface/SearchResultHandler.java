/*
 * Runs when a page of results has loaded. It shows PoiResultAdapter.count in the page label,
 * refreshes the shared resultAdapter and removes the loading footer. It then clears isLoading so
 * SearchResultScrollListener may start the next DataRefreshThread.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

final class SearchResultHandler extends Handler{
	private SearchResultActivity activity;
	
	SearchResultHandler(SearchResultActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void handleMessage(Message msg) {
		activity.pageCountText.setText("当前显示" + com.ixdaza.adapter.PoiResultAdapter.count + "个");

		SearchResultActivity.resultAdapter.notifyDataSetChanged();
		activity.resultListView.requestFocusFromTouch();
		activity.searchHandler.removeMessages(0);
		activity.resultListView.removeFooterView(activity.footerLayout);
		activity.isLoading=false;
	}
	
}
