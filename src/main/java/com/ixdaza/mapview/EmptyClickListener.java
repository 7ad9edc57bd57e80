/*
 * Click listener with an empty onClick, so a click on the view it is set on has no effect.
 */
package com.ixdaza.mapview;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	EmptyClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View v) {

	}
}
