/*
 * Handles the click on a point picked on the map, MapOverlayLayout.selectedStation. When
 * AppState.endAddress is "NewSearchActivity", the point becomes the map centre and
 * NewSearchActivity opens for a nearby search. Otherwise the point is stored as the route start or
 * end and SearchLineActivity opens. In both cases the overlays are removed and isLocated is
 * cleared.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.NewSearchActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;

final class PickedPointClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	PickedPointClickListener(MapOverlayLayout layout) {
		this.owner = layout;
	}

	@Override
	public final void onClick(View view) {
		// endAddress must not be null, and selectedStation must be set before a click reaches
		// either branch.
		if(AppState.endAddress.equals("NewSearchActivity")) {
			Intent intent = new Intent(MapOverlayLayout.context,
					NewSearchActivity.class);
			// centerCoords holds longitude at index 0 and latitude at index 1.
			mapIndex.centerCoords[1] = MapOverlayLayout.selectedStation.getLatitude();
			mapIndex.centerCoords[0] = MapOverlayLayout.selectedStation.getLongitude();
			MapOverlayLayout.overlayTileView.removeAllViews();
			AppState.isLocated = false;
			NewSearchActivity.searchKind = MapOverlayLayout.pendingZoom;
			intent.putExtra("mapselect", "地图上选点 附近搜索");
			MapOverlayLayout.context.startActivity(intent);
		} else {
			Intent intent = new Intent(MapOverlayLayout.context,
					SearchLineActivity.class);
			// Only "START" or "END" store the point. Any other value opens the route screen
			// without one.
			if(SearchLineActivity.currentPoint.equals("START")) {
				// The station is renamed with the point_in_map text, the same text stored as the
				// city.
				AppState.startCity = this.owner.getResources().getString(
						R.string.point_in_map);
				AppState.routeStart = MapOverlayLayout.selectedStation;
				AppState.routeStart.setName(AppState.startCity);
			} else if(SearchLineActivity.currentPoint.equals("END")) {
				AppState.endCity = this.owner.getResources().getString(
						R.string.point_in_map);
				AppState.routeEnd = MapOverlayLayout.selectedStation;
				AppState.routeEnd.setName(AppState.endCity);
			}
			MapOverlayLayout.overlayTileView.removeAllViews();
			AppState.isLocated = false;
			// The caches keep the same object, so nulling the field does not clear them.
			MapOverlayLayout.selectedStation = null;
			MapOverlayLayout.context.startActivity(intent);
		}
	}
}
