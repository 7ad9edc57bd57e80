/*
 * Tells the map overlay about the touch and gives the row a yellow background on press. Every
 * other action, including up and move, sets it back to white.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

final class BusLinePlan2TouchListener implements View.OnTouchListener {
	/**
	 * The constructor
	 */
	BusLinePlan2TouchListener(BusLinePlanActivity2 act) {
		activity = act;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Called before the switch, so it runs for every touch action and not only for presses.
		MapOverlayLayout.notifyMapLock();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.YELLOW);
			break;

		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.WHITE);
			break;

		case MotionEvent.ACTION_MOVE:
			v.setBackgroundColor(Color.WHITE);
			break;

		default:
			v.setBackgroundColor(Color.WHITE);
		}
		// The event is not consumed, so the view's click listener still fires.
		return false;
	}

	private BusLinePlanActivity2 activity;
}
