/*
 * Map-view button handler that resets SelectPoiActivity2.fromLocal to 0 and then opens
 * SelectPoiActivity2 from the shared map context.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

final class SelectPoiClickListener implements View.OnClickListener {
	private MapPoiUpdateHandler poiPanel;

	SelectPoiClickListener(MapPoiUpdateHandler handler) {
		this.poiPanel = handler;
	}

	@Override
	public final void onClick(View view) {
		SelectPoiActivity2.fromLocal = 0;
		Intent intent = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
		((mapIndex) MapOverlayLayout.context).startActivity(intent);
	}
}
