/*
 * Pages SearchResultActivity's list. When the last row comes into view, it removes the footer on
 * the last page, or starts a DataRefreshThread unless a load is already running. Otherwise it
 * makes sure the footer is shown.
 */
package com.ixdaza.MapInterface;

import android.widget.AbsListView;

import com.ixdaza.helper.AppState;

final class SearchResultScrollListener implements AbsListView.OnScrollListener {
	final SearchResultActivity activity;
	
	SearchResultScrollListener(SearchResultActivity resultActivity) {
		this.activity=resultActivity;
	}
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With first 10, 8 visible and 18 in total, 10 + 8 = 18, so the end of the list is
		// reached.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// AppState.busType serves as the page limit for pageNumber here.
			if (activity.pageNumber >= AppState.busType) {
				System.out.println("最后一页");
				activity.resultListView.removeFooterView(activity.footerLayout);
				return;

			} else {
				System.out.println("正在加载。。。");
				if (!activity.isLoading) {
					(new DataRefreshThread(this)).start();
				}
			}
		}
		// Reached when not at the end, or at the end of a non-final page. The early return on the
		// last page keeps the footer from being added back.
		if (activity. resultListView.getFooterViewsCount() == 0) {
			activity.resultListView.addFooterView(activity.footerLayout);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	}
