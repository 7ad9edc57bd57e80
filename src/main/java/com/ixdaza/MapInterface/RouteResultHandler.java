/*
 * Handles the reply to a route search. When mapLevel is 1 it calls
 * SearchLineActivity.parseBusResult, and when it is 2 it calls parseDriveResult; both work on a
 * freshly emptied AppState.searchResults. When the first result has items, SearchLineActivity's
 * helper task runs; otherwise the flags mark the search panel closed.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppState;
import com.ixdaza.g.SearchResult;

import java.util.ArrayList;

/**
 * 路线搜索结果显示更新类. 将查到的路线信息缓存，并启动地图切屏.
 */
final class RouteResultHandler extends Handler {

	RouteResultHandler() {
	}

	public final void handleMessage(Message msg) {
		// A null obj throws here, before any state has changed.
		String response = msg.obj.toString();
		// Results are rebuilt on every message: mapLevel 1 parses route schemes, 2 parses a bus
		// line.
		AppState.searchResults = new ArrayList<SearchResult>();
		// With any other mapLevel the new list stays empty, so the else branch below runs.
		if (AppState.mapLevel == 1)
			SearchLineActivity.parseBusResult(response);
		else if (AppState.mapLevel == 2)
			SearchLineActivity.parseDriveResult(response);
		// The helper task starts only when the first result has items; otherwise the search panel
		// closes.
		if ( (AppState.searchResults.size() != 0) && (((SearchResult) AppState.searchResults.get(0)).getItems().size() != 0)) {
			AppState.walkingMode = true;
			((SearchLineActivity) SearchLineActivity.appContext).helper
					.execute(new Void[0]);
		} else {
			AppState.isFavoriteOpen = true;
			AppState.walkingMode = true;
			AppState.isSearchOpen = false;
		}
	}
}
