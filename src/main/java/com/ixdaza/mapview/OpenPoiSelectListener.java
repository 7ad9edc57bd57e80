package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.helper.AppState;

final class OpenPoiSelectListener implements View.OnClickListener {
	private AddressHandler poiPanel;

	OpenPoiSelectListener(AddressHandler panel) {
		this.poiPanel = panel;
	}

	@Override
	public final void onClick(View arg0) {
		// Set the flag and hand the current bubble to both holders before the picker activity
		// starts.
		SelectPoiActivity2.fromLocal = 1;
		MapOverlayLayout.overlayTileView.locationOverlay.setBubble(MapOverlayLayout.tipView);
		AppState.routeEnd.setBubble(MapOverlayLayout.tipView);
		Intent intent = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
		MapOverlayLayout.context.startActivity(intent);
	}
}
