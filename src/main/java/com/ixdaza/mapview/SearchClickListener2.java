package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.NewSearchActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.MapState;

final class SearchClickListener2 implements View.OnClickListener {
	private MapOverlayLayout owner;

	SearchClickListener2(MapOverlayLayout layout) {
		this.owner = layout;
	}

	@Override
	public final void onClick(View view) {
		if(MapState.currentActivity.equals("NewSearchActivity")) {
			Intent intent = new Intent(MapOverlayLayout.context,
					NewSearchActivity.class);
			mapIndex.centerCoords[1] = MapOverlayLayout.mapBounds.getLongitude();
			mapIndex.centerCoords[0] = MapOverlayLayout.mapBounds.getLatitude();
			MapOverlayLayout.tileMapView.removeAllViews();
			MapState.isLocated = false;
			NewSearchActivity.searchKind = MapOverlayLayout.searchKind;
			intent.putExtra("mapselect", "地图上选点 附近搜索");
			MapOverlayLayout.context.startActivity(intent);
		} else {
			Intent intent = new Intent(MapOverlayLayout.context,
					SearchLineActivity.class);
			// Only "START" or "END" store the point. Any other value opens the route screen
			// without one.
			if(SearchLineActivity.currentPoint.equals("START")) {
				MapState.startCity = this.owner.getResources().getString(
						R.string.point_in_map);
				MapState.stationCache = MapOverlayLayout.mapBounds;
			} else if(SearchLineActivity.currentPoint.equals("END")) {
				MapState.endCity = this.owner.getResources().getString(
						R.string.point_in_map);
				MapState.lineCache = MapOverlayLayout.mapBounds;
			}
			MapOverlayLayout.tileMapView.removeAllViews();
			MapState.isLocated = false;
			// The caches keep the same object, so nulling the field does not clear them.
			MapOverlayLayout.mapBounds = null;
			MapOverlayLayout.context.startActivity(intent);
		}
	}
}
