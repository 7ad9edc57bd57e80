package com.ixdaza.MapInterface;

import com.ixdaza.mapview.MapOverlayLayout;

final class DataRefreshThread extends Thread {

	private SearchResultScrollListener owner;

	DataRefreshThread(SearchResultScrollListener o) {
		super();
		owner = o;
	}

	/**
	 * Sets loading before fetching, then sends message 0 (also after a failed fetch) so the handler
	 * updates on its own thread and clears loading.
	 */
	public final void run() {
		owner.activity.isLoading = true;
		try {
			MapOverlayLayout.notifyMapLock();
			SearchResultActivity.loadNextPage(owner.activity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			owner.activity.searchHandler.sendEmptyMessage(0);
		}
	}
}
