/*
 * Opens the find screen centred on the selected station. It copies the station's longitude into
 * mapIndex.centerCoords[0] and its latitude into [1], empties the overlay, clears isLocated, and
 * then starts FindActivity.
 */
package com.ixdaza.h;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.FindActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.helper.AppState;

final class FindClickListener implements View.OnClickListener {
	private TipView tipView;

	FindClickListener(TipView v) {
		tipView = v;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(MapOverlayLayout.context,
				FindActivity.class);
		mapIndex.centerCoords[1] = MapOverlayLayout.selectedStation
				.getLatitude();
		mapIndex.centerCoords[0] = MapOverlayLayout.selectedStation
				.getLongitude();
		MapOverlayLayout.overlayTileView.removeAllViews();
		AppState.isLocated = false;
		MapOverlayLayout.context.startActivity(intent);
	}
}
