/*
 * Clicking a step row rebuilds the route of the first plan into shared state and closes the list.
 * It then draws the route on the map, selects the clicked step and sets the prev and next step
 * buttons. If the current search mode is one of the line-view modes, it also centres on that
 * step's station.
 */
package com.ixdaza.MapInterface;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.SearchResult;
import com.ixdaza.g.LineInfo;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;
import java.util.List;

final class BusLinePlanItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The constructor
	 */
	BusLinePlanItemClickListener(BusLinePlanActivity act) {
		activity = act;
	}

	@Override
	public final void onItemClick(AdapterView av, View v, int pos, long idt) {
		// Removes the step buttons from the map view first, if they are there, so the redraw below
		// starts without them.
		if (mapIndex.mapView.indexOfChild(MapOverlayLayout.nextButton) != -1) {
			mapIndex.mapView.removeView(MapOverlayLayout.nextButton);
		}
		if (mapIndex.mapView.indexOfChild(MapOverlayLayout.prevButton) != -1) {
			mapIndex.mapView.removeView(MapOverlayLayout.prevButton);
		}

		// The rows are the steps of the first plan (RouteLineAdapter), so pos is a step index.
		List<LineInfo> lines = ((SearchResult) AppState.searchResults.get(0)).getItems();
		// routePoints gets every stop of every line in order. stationList gets start, then each
		// line's first stop, then end, so step n is at index n + 1.
		AppState.routePoints = new ArrayList<long[]>();
		AppState.stationName = AppConstants.viewLineAction;
		MapOverlayLayout.stationList = new ArrayList<>();
		MapOverlayLayout.stationList.add(AppState.routeStart);

		for (int j = 0; j < lines.size(); j++) {
			LineInfo line = lines.get(j);
			List<long[]> linePoints = line.stops;
			for (int k = 0; k < linePoints.size(); k++) {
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
		// The list closes before the route is drawn; the map state below is static, so the code
		// after this still works.
		activity.finish();
		Message routeMsg = Message.obtain();
		// Direct call, so the route is drawn at once on this thread.
		MapOverlayLayout.routeDrawHandler.handleMessage(routeMsg);
		// Offset by one because index 0 of stationList is the route start.
		MapOverlayLayout.selectedIndex = pos + 1;
		// With every line having stops, size is lines + 2, so size - 3 is the last step. For
		// example, 3 lines give size 5, and pos 2 is the last step. This test comes first, so a
		// one-step plan gets next disabled and prev enabled.
		if (pos == MapOverlayLayout.stationList.size() - 3) {
			MapOverlayLayout.nextButton.setEnabled(false);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.next_disabled));
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.prevButton
					.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev));
		} else if (pos == 0) {
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next));
			MapOverlayLayout.prevButton.setEnabled(false);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.prev_disabled));
		} else {
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.prevButton
					.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev));
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next));
		}

		if (MapOverlayLayout.stationList != null
				&& (AppState.startAddress.equals(AppConstants.viewLineSelectedAction) || AppState.startName
						.equals(AppConstants.viewLineAction))) {
			// Uses the same pos + 1 offset as selectedIndex, so the focused station matches the
			// selected step.
			MapOverlayLayout.overlayTileView.currentStation = (StationInfo) MapOverlayLayout.stationList.get(pos + 1);
			Message msg = Message.obtain();
			// Direct call, so the bus stop marker update runs at once, before the map is
			// refreshed.
			mapIndex.busStopHandler.handleMessage(msg);
			MapOverlayLayout.refreshMapView();

			// The location marker is drawn again only when a location is known, the second
			// coordinate is above 1 and a marker view exists.
			if (AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1 && MapOverlayLayout.overlayTileView.locationMarker != null) {
				MapOverlayLayout.drawLocationMarker();
			}
		}
		return;
	}

	private BusLinePlanActivity activity;
}
