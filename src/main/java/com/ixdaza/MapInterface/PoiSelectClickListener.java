/*
 * Opens SelectPoiActivity2 from the map context after setting its fromLocal flag to 0.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

final class PoiSelectClickListener implements View.OnClickListener {

	private LocationMarkerHandler owner;

	PoiSelectClickListener(LocationMarkerHandler owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		SelectPoiActivity2.fromLocal = 0;
		// MapOverlayLayout.context must be a mapIndex, because it is cast to that type to start
		// the activity.
		Intent i = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
		((mapIndex) MapOverlayLayout.context).startActivity(i);
	}
}
