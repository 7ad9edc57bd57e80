/*
 * Returns from the bus detail screen to the map at the first stop of a viewed line. It closes the
 * search, plan and detail screens and resets the prev and next buttons for the first position. It
 * makes stationList's entry 1 the current station, refreshes the map and redraws the location
 * marker when one applies.
 */
package com.ixdaza.MapInterface;

import android.graphics.BitmapFactory;
import android.view.View;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StationInfo;

final class NextPoiClickListener implements View.OnClickListener {
private SearchBusContentActivity activity;
	
	NextPoiClickListener(SearchBusContentActivity activity) {
		this.activity = activity;
	}
		@Override
		public final void onClick(View view) {
			// Runs only when a station list exists and either startAddress or startName marks line
			// viewing. Otherwise the click does nothing.
			if (MapOverlayLayout.stationList != null
					&& (AppState.startAddress
							.equals(AppConstants.viewLineSelectedAction) || AppState.startName
							.equals(AppConstants.viewLineAction))) {
				// Closing the three screens uncovers the map that MapOverlayLayout draws.
				SearchLineActivity.activeInstance.finish();
				if (BusLinePlanActivity2.instance != null) {
					BusLinePlanActivity2.instance.finish();
				}
				activity.finish();

				MapOverlayLayout.nextButton.setEnabled(true);
				MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory
						.decodeResource(activity.getResources(),
								R.drawable.next));
				MapOverlayLayout.prevButton.setEnabled(false);
				MapOverlayLayout.prevButton
						.setImageBitmap(BitmapFactory.decodeResource(
								activity.getResources(),
								R.drawable.prev_disabled));
				// As BusLineItemClickListener fills the list, entry 0 is routeStart and entry 1
				// the first line marker. So prev is disabled, and the list must hold at least two
				// entries.
				MapOverlayLayout.selectedIndex = 1;
				MapOverlayLayout.overlayTileView.currentStation = (StationInfo) MapOverlayLayout.stationList
						.get(1);
				MapOverlayLayout.refreshMapView();
				// The marker is redrawn only with a known location, a latitude above 1.0 in
				// currentCoords and an existing marker.
				if (AppState.hasLocation
						&& MapOverlayLayout.currentCoords[1] > 1.0
						&& MapOverlayLayout.overlayTileView.locationMarker != null) {
					MapOverlayLayout.drawLocationMarker();
				}
			}
		}
}
