/*
 * Opens SearchLineActivity from a map tip. When AppState.startName equals viewLineAction, it first
 * leaves the line-view state. It clears startAddress if that holds viewLineSelectedAction, empties
 * the overlay, resets startName and isSearchOpen, and removes the traffic layer if it is attached.
 */
package com.ixdaza.h;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;

final class SearchClickListener implements View.OnClickListener {
	private TipView tipView;

	SearchClickListener(TipView v) {
		tipView = v;
	}

	@Override
	public final void onClick(View v) {

		// equals is called on startName, so startName must not be null when the tip is clicked.
		if (AppState.startName.equals(AppConstants.viewLineAction)) {
			if (AppState.startAddress.equals(AppConstants.viewLineSelectedAction)) {

				AppState.startAddress = "";
			}

			MapOverlayLayout.overlayTileView.removeAllViews();
			AppState.startName = "";
			AppState.isSearchOpen = false;
			// indexOfChild returns -1 for a view that is not a child, so removeView runs only when
			// the layer is attached.
			if (MapOverlayLayout.overlayTileView
					.indexOfChild(MapOverlayLayout.overlayTileView.trafficLayer) != -1)
				MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.trafficLayer);
		}
		Intent intent = new Intent(MapOverlayLayout.context,
				SearchLineActivity.class);
		// In search mode, mapLevel 1 selects the bus-line request; the route runs from myLocation to
		// the selected station, with the tip text as the end name.
		if (MapOverlayLayout.searchActive) {
			AppState.mapLevel = 1;
			AppState.routeStart = AppState.myLocation;
			AppState.routeEnd = MapOverlayLayout.selectedStation;
			// hint holds the tip text as trimmed by TipView.fitText, or the default text if no fit
			// has happened yet.
			AppState.endCity = tipView.hint;
		}

		MapOverlayLayout.context.startActivity(intent);
	}
}
