/*
 * On every touch event it notifies the shared map lock, then returns false so the event still
 * reaches other handlers.
 */
package com.ixdaza.mapview;

import android.view.MotionEvent;
import android.view.View;

final class ResetTouchListener implements View.OnTouchListener {

	private MapOverlayLayout owner;

	ResetTouchListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		MapOverlayLayout.notifyMapLock();

		return false;

	}
}
