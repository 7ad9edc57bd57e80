/*
 * Starts route planning to the station currently selected on the map overlay. It removes the tip
 * views from the overlay, stores the station as AppState.routeEnd and keeps its name or address as
 * the end text. It then sets the search-line flags, opens SearchLineActivity and finishes this
 * activity and the other open search screens.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.adapter.FavoriteAdapter;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;

final class RouteStartListener implements View.OnClickListener {

	private SelectPoiActivity2 activity;

	RouteStartListener(final SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		FavoriteAdapter.refreshNeeded = true;
		// Each view is removed only when it is a child of the overlay, so a detached tip is left
		// alone.
		if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.tipView) != -1) {
			MapOverlayLayout.overlayTileView
					.removeView(MapOverlayLayout.tipView);
		}

		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
			MapOverlayLayout.overlayTileView
					.removeView(MapOverlayLayout.overlayTileView.locationTip);
			MapOverlayLayout.overlayTileView.locationTip.setVisibility(View.GONE);
		}
		// locationTip is cleared whether or not it was attached, so later code sees null.
		MapOverlayLayout.overlayTileView.locationTip = null;
		ViewHelper.setViewsEnabled(activity.viewsList, false);
		AppState.routeEnd = MapOverlayLayout.overlayTileView.currentStation;
		// When fromLocal is 1, the end text is the station's name; otherwise it is routeEnd's
		// address. Both endCity and endLocationName receive the same text.
		if (SelectPoiActivity2.fromLocal == 1) {
			AppState.endCity = MapOverlayLayout.overlayTileView.currentStation
					.getName();
			SearchLineActivity.endLocationName = AppState.routeEnd
					.getName();
		} else {
			AppState.endCity = AppState.routeEnd
					.getAddress();
			SearchLineActivity.endLocationName = AppState.routeEnd
					.getAddress();
		}

		AppState.isMapReady = true;
		// mapLevel 1 makes RoadLineTask highlight the bus button when the route screen is built.
		AppState.mapLevel = 1;
		AppState.isSearchOpen = true;
		final Intent searchIntent = new Intent(activity,
				SearchLineActivity.class);
		activity.startActivity(searchIntent);
		// Each of the other screens is finished only if its static instance is set, and this
		// activity finishes last, after SearchLineActivity has been started.
		if (SearchResultActivity.activeInstance != null) {
			SearchResultActivity.activeInstance.finish();
		}
		if (NewSearchActivity.instance != null) {
			NewSearchActivity.instance.finish();
		}
		if (FindActivity.instance != null) {
			FindActivity.instance.finish();
		}
		activity.finish();
	}

}
