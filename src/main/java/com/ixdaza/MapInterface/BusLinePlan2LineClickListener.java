/*
 * Clicking a plan row builds the route of the plan at this position into shared state, then draws
 * it and opens the plan detail screen. The click reads AppState.searchResults and fills
 * AppState.routePoints and MapOverlayLayout.stationList.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.SearchResult;
import com.ixdaza.g.LineInfo;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;
import java.util.List;

final class BusLinePlan2LineClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		// The plan is chosen by the row position passed to the constructor, not by the clicked
		// view.
		List<LineInfo> lines = ((SearchResult) AppState.searchResults.get(position)).getItems();
		AppState.routePoints = new ArrayList<long[]>();
		AppState.stationName = AppConstants.viewLineAction;
		Log.v("NNNNNNNNNNNN", "CacheTools.operate=" + AppState.startName + "CacheTools.select2= " + AppState.stationName);
		// stationList ends up as start, then the first stop of each line, then end. For example,
		// two lines with 3 and 4 stops give 7 route points and 4 stations.
		MapOverlayLayout.stationList = new ArrayList<>();
		MapOverlayLayout.stationList.add(AppState.routeStart);
		for (int j = 0; j < lines.size(); j++) {
			LineInfo line = lines.get(j);
			List<long[]> linePoints = line.stops;
			for (int k = 0; k < linePoints.size(); k++) {
				// Only the first stop of each line becomes a labelled station; a line with no
				// stops adds nothing to either list.
				if (k == 0) {
					StationInfo firstPoint = new StationInfo();
					firstPoint.setLabel(line.name);
					firstPoint.setName(line.name);
					firstPoint.setLongitude(linePoints.get(0)[0]);
					firstPoint.setLatitude(linePoints.get(0)[1]);
					MapOverlayLayout.stationList.add(firstPoint);
				}
				AppState.routePoints.add(linePoints.get(k));
			}
		}
		MapOverlayLayout.stationList.add(AppState.routeEnd);
		Message msg = Message.obtain();
		// handleMessage is called directly, so the route is drawn at once on this thread instead
		// of being queued.
		MapOverlayLayout.routeDrawHandler.handleMessage(msg);
		Intent intent = new Intent(BusLinePlanActivity2.appContext, SearchBusContentActivity.class);
		// The detail screen gets the row's text and plan position so it can show the same plan.
		intent.putExtra("info", info);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	BusLinePlan2LineClickListener(BusLinePlanActivity2 activity, int position, String info) {
		this.activity = activity;
		this.position = position;
		this.info = info;
	}

	private final int position;
	private BusLinePlanActivity2 activity;
	private final String info;
}
