/*
 * Opens SelectPoiActivity2 from the shared map context, which must be a mapIndex. Unlike
 * SelectPoiClickListener, it leaves SelectPoiActivity2.fromLocal at whatever value was last set.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

final class SelectPoiLaunchListener implements View.OnClickListener {
	private RouteOverlayHandler host;

	SelectPoiLaunchListener(RouteOverlayHandler handler) {
		this.host = handler;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
		((mapIndex) MapOverlayLayout.context).startActivity(intent);
	}
}
