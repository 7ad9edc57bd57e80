/*
 * Gives the start field a yellow background on press; up, move and any other action put back the
 * start_normal drawable.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BusLinePlanStartTouchListener implements View.OnTouchListener {
	/**
	 * The constructor
	 */
	BusLinePlanStartTouchListener(BusLinePlanActivity act) {
		activity = act;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.YELLOW);
			break;

		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.start_normal);
			break;

		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(R.drawable.start_normal);
			break;

		default:
			v.setBackgroundResource(R.drawable.start_normal);
		}
		// Returning false leaves the event unconsumed, so the view's click handling still runs.
		return false;
	}

	private BusLinePlanActivity activity;
}
