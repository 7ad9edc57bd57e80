/*
 * Responds to a tap on one bus plan in a list. It takes the LineInfo segments of the SearchResult
 * at its index and rebuilds the shared route data in AppState and MapOverlayLayout. It lets
 * routeDrawHandler handle a message, then opens SearchBusContentActivity with the plan text and
 * position.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.LineInfo;
import com.ixdaza.g.SearchResult;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;
import java.util.List;

final class BusLineItemClickListener implements View.OnClickListener {
	private BusLineListTask panel;
	private final String info;
	private final int index;

	BusLineItemClickListener(BusLineListTask panel, int index, String info) {
		this.panel = panel;
		this.index = index;
		this.info = info;
	}

	public final void onClick(View view) {
		// index picks the SearchResult in AppState.searchResults, and its items are cast to
		// LineInfo.
		List<LineInfo> infos = (List<LineInfo>) ((SearchResult) AppState.searchResults.get(
				this.index)).getItems();

		// Both shared lists are replaced, not cleared. routePoints gets every stop coordinate of the
		// plan. stationList gets routeStart first, one marker per segment, then routeEnd.
		AppState.routePoints = new ArrayList<long[]>();
		AppState.stationName = AppConstants.viewLineAction;
		MapOverlayLayout.stationList = new ArrayList<StationInfo>();
		MapOverlayLayout.stationList.add(AppState.routeStart);

		for (int i = 0; i < infos.size(); i++) {
			LineInfo info = (LineInfo) infos.get(i);
			List<long[]> pathCoords = info.stops;

			for (int j = 0; j < pathCoords.size(); j++) {
				// Only a segment's first stop becomes a marker, named after the line, and a
				// segment with no stops adds none. Every stop goes into routePoints. Two segments
				// of 3 and 4 stops give 7 points and 4 stationList entries.
				if (j == 0) {
					StationInfo markers = new StationInfo();
					markers.setLabel(info.name);
					markers.setName(info.name);
					markers.setLongitude(((long[]) pathCoords.get(0))[0]);
					markers.setLatitude(((long[]) pathCoords.get(0))[1]);
					MapOverlayLayout.stationList.add(markers);
				}
				AppState.routePoints.add((long[]) pathCoords.get(j));
			}
		}

		MapOverlayLayout.stationList.add(AppState.routeEnd);

		Message message = Message.obtain();
		// handleMessage is called directly, not posted, so it runs on this thread before the
		// detail screen starts.
		MapOverlayLayout.routeDrawHandler.handleMessage(message);

		// 点击公交站列表中的某个公交信息
		Intent infoIntent = new Intent(SearchLineActivity.appContext, SearchBusContentActivity.class);
		// The detail screen gets the same text and index this listener was built with.
		infoIntent.putExtra("info", info);
		infoIntent.putExtra("position", this.index);
		panel.activity.startActivity(infoIntent);
		// Clears the host activity's dialogShowing flag once the detail screen is launched.
		panel.activity.dialogShowing = false;
	}

}
