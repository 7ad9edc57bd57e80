/*
 * On click, flags the POI selector as opened locally, points the bubble of both the current
 * station and the route end at the shared tip view, and starts the selection activity from the
 * shared context.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.helper.AppState;

final class OpenPoiSelectListener implements View.OnClickListener {
	private AddressHandler owner;

	OpenPoiSelectListener(AddressHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		SelectPoiActivity2.fromLocal = 1;
		MapOverlayLayout.overlayTileView.currentStation.setBubble(MapOverlayLayout.tipView);
		AppState.routeEnd.setBubble(MapOverlayLayout.tipView);
		Intent intent = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
		MapOverlayLayout.context.startActivity(intent);
	}
}
