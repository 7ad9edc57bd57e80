/*
 * Switches the map overlay into locate mode when the attached view is clicked, by calling
 * MapOverlayLayout's static enterLocateMode.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	ActionClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View v) {
		enterLocateMode();
	}
}
