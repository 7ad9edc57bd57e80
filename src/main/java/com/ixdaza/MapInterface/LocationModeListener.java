/*
 * Handles the choice made in a search-origin dialog. Item 0 reuses a known position fix or
 * requests a new one, item 1 only sets searchMode 1 and its label, and item 2 opens
 * ChangeCityActivity. For item 0 with a known fix, the fix is copied into the map centre and the
 * current coordinates and the city is set. Without a fix, a locate request is sent on a
 * ResponseReceiverThread and WaitActivity is shown. mapIndex.cityIndex is updated only when the
 * item-0 known-fix path leaves the labelled block findCity with break, using the value left in
 * which.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.g.CityItem;
import com.ixdaza.g.ImageData;
import com.ixdaza.g.StopGroup;
import com.ixdaza.mapview.MapOverlayLayout;

import java.util.List;

final class LocationModeListener implements DialogInterface.OnClickListener {
	private SearchTypeClickListener host;

	LocationModeListener(SearchTypeClickListener listener) {
		this.host = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		List stops;
		findCity: {
			// Overlay tiles are cleared for every item unless a search is active.
			if (!MapOverlayLayout.searchActive) {
				MapOverlayLayout.overlayTileView.removeAllViews();
			}

			AppState.isSearchOpen = false;
			switch (which) {
			case 0:
				this.host.activity.searchMode = 0;
				NewSearchActivity.mapSelectName = "\u5f53\u524d\u4f4d\u7f6e";
				this.host.activity.kindLabel.setText(NewSearchActivity.mapSelectName);
				mapIndex.mapView.removeView(mapIndex.mapView.listButton);
				// A pending location string or a positive accurateCoords[1] means a position is
				// already known, so it is reused and no locate request is sent.
				if (MapOverlayLayout.addressText != null && !MapOverlayLayout.addressText.equals("")
						|| MapOverlayLayout.accurateCoords[1] > 0.0D) {
					AppState.isMoving = false;
					// Both indexes are copied, so the map centre and the current position both
					// equal the stored accurate fix.
					mapIndex.centerCoords[1] = MapOverlayLayout.accurateCoords[1];
					mapIndex.centerCoords[0] = MapOverlayLayout.accurateCoords[0];
					MapOverlayLayout.currentCoords[1] = MapOverlayLayout.accurateCoords[1];
					MapOverlayLayout.currentCoords[0] = MapOverlayLayout.accurateCoords[0];
					mapIndex.cityName = MapOverlayLayout.currentCity;
					// The city code is set to this fixed value whatever the fix is.
					mapIndex.cityCode = "310000";
					if (!"310000".equals("110000") && !"310000".equals("120000") && !"310000".equals("310000")
							&& !"310000".equals("500000")) {
						// which is reused as the history index, so a break out of the inner loop
						// carries the index of the matching entry to cityIndex at the end.
						for (which = 0; which < AppState.historyItems.size(); ++which) {
							stops = ((StopGroup) AppState.historyItems.get(which)).getStops();
							if (!((CityItem) stops.get(0)).code.startsWith("310000".substring(0, 2))) {
								for (int stopIndex = 0; stopIndex < stops.size(); ++stopIndex) {
									if (((CityItem) stops.get(stopIndex)).code.equals("310000")) {
										break findCity;
									}
								}
							}
						}
					}
					// If no history entry matched, cityIndex is reset to 0.
					which = 0;
					break findCity;
				}

				// No known fix: a locate request with zero coordinates is sent, and the method
				// returns before cityIndex is touched.
				AppState.isSearchOpen = false;
				AppState.startName = AppConstants.locateAction;
				AppState.walkingMode = false;
				String request = RequestBuilder.buildLocationRequest(0.0D, 0.0D);
				ImageData requestData = new ImageData();
				requestData.name = "##20";
				long now = System.currentTimeMillis();
				(new ResponseReceiverThread()).startRequest(String.valueOf(now), request);
				// WaitActivity shows the locate_now string while the request is outstanding.
				Intent waitIntent = new Intent(MapOverlayLayout.context, WaitActivity.class);
				waitIntent.putExtra("key", this.host.activity.getResources().getString(R.string.locate_now));
				MapOverlayLayout.context.startActivity(waitIntent);
				return;
			case 1:
				this.host.activity.searchMode = 1;
				NewSearchActivity.mapSelectName = "\u5c4f\u5e55\u4e2d\u5fc3";
				this.host.activity.kindLabel.setText(NewSearchActivity.mapSelectName);
				// Returns without changing cityIndex.
				return;
			case 2:
				this.host.activity.searchMode = 2;
				Intent cityIntent = new Intent(this.host.activity, ChangeCityActivity.class);
				cityIntent.putExtra("index", mapIndex.cityIndex);
				// Falls into default and returns, leaving cityIndex unchanged.
				this.host.activity.startActivity(cityIntent);
			default:
				return;
			}
		}

		// Reached only through break findCity from the known-fix path of item 0.
		mapIndex.cityIndex = which;
	}
}
