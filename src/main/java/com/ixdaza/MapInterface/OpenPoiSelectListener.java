/*
 * Opens SelectPoiActivity2 from the map after setting fromLocal to 0. That makes
 * PoiConfirmClickListener take its full confirm path instead of only closing.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

final class OpenPoiSelectListener implements View.OnClickListener {
	private PoiMarkerHandler panel;

	OpenPoiSelectListener(PoiMarkerHandler panel) {
		this.panel = panel;
	}

	public final void onClick(View v) {
		SelectPoiActivity2.fromLocal = 0;
		// MapOverlayLayout.context must be a mapIndex activity, or the cast on the next line
		// throws.
		Intent intent = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
		((mapIndex) MapOverlayLayout.context).startActivity(intent);
	}
}
