/*
 * Jumps the map to one stop picked in the bus detail list. In line-viewing mode with an index
 * inside stationList, it closes the search, plan and detail screens. It makes that stop
 * selectedIndex and the current station and sets prev and next for the position. It then lets
 * busStopHandler handle a message and refreshes the map.
 */
package com.ixdaza.MapInterface;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StationInfo;

final class PoiIndexClickListener implements View.OnClickListener {
	private SearchBusContentActivity activity;
	private final int index;
	
	PoiIndexClickListener(SearchBusContentActivity activity,int index) {
		this.activity = activity;
		this.index = index;
	}
		@Override
		public final void onClick(View view) {
			// Outside line-viewing mode, or with no station list, the click does nothing.
			if (MapOverlayLayout.stationList != null
					&& (AppState.startAddress
							.equals(AppConstants.viewLineSelectedAction) || AppState.startName
							.equals(AppConstants.viewLineAction))) {

				// An index at or past the list size skips the jump, but the location marker step
				// below still runs.
				if (index < MapOverlayLayout.stationList.size()) {
					SearchLineActivity.activeInstance.finish();
					if (BusLinePlanActivity2.instance != null) {
						BusLinePlanActivity2.instance.finish();
					}
					activity.finish();
					MapOverlayLayout.selectedIndex = index;

					// index 1 is the first marker after routeStart, so only next is enabled.
					if (index - 1 == 0) {
						MapOverlayLayout.nextButton.setEnabled(true);
						MapOverlayLayout.nextButton
								.setImageBitmap(BitmapFactory.decodeResource(
										activity.getResources(),
										R.drawable.next));
						MapOverlayLayout.prevButton.setEnabled(false);
						MapOverlayLayout.prevButton
								.setImageBitmap(BitmapFactory
										.decodeResource(activity
												.getResources(),
												R.drawable.prev_disabled));
					} else {
						// stationList ends with routeEnd, so size minus 2 is the last marker. With
						// size 6, indexes 2 and 3 enable both buttons, index 4 disables next and
						// index 5 leaves them unchanged.
						if (index + 2 < MapOverlayLayout.stationList.size()) {
							MapOverlayLayout.nextButton.setEnabled(true);
							MapOverlayLayout.nextButton
									.setImageBitmap(BitmapFactory
											.decodeResource(activity
													.getResources(),
													R.drawable.next));
							MapOverlayLayout.prevButton.setEnabled(true);
							MapOverlayLayout.prevButton
									.setImageBitmap(BitmapFactory
											.decodeResource(activity
													.getResources(),
													R.drawable.prev));
						} else if (index + 2 == MapOverlayLayout.stationList
								.size()) {
							MapOverlayLayout.nextButton.setEnabled(false);
							MapOverlayLayout.nextButton
									.setImageBitmap(BitmapFactory
											.decodeResource(activity
													.getResources(),
													R.drawable.next_disabled));
							MapOverlayLayout.prevButton.setEnabled(true);
							MapOverlayLayout.prevButton
									.setImageBitmap(BitmapFactory
											.decodeResource(activity
													.getResources(),
													R.drawable.prev));
						}
					}

					// Set after the buttons so busStopHandler and the refresh below see the new
					// station.
					MapOverlayLayout.overlayTileView.currentStation = (StationInfo) MapOverlayLayout.stationList
							.get(index);
					// busStopHandler runs directly on this thread with an empty message.
					Message message = Message.obtain();
					mapIndex.busStopHandler.handleMessage(message);
					MapOverlayLayout.refreshMapView();
				}
				// The location marker is redrawn only with a known position, a latitude above 1.0
				// and an existing marker.
				if (AppState.hasLocation
						&& MapOverlayLayout.currentCoords[1] > 1.0
						&& MapOverlayLayout.overlayTileView.locationMarker != null) {
					MapOverlayLayout.drawLocationMarker();
				}
			}
		}

}
