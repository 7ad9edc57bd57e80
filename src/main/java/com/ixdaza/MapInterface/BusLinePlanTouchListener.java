/*
 * Gives a plan row a yellow background while pressed and sets it back to white on up, move or any
 * other action.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BusLinePlanTouchListener implements View.OnTouchListener {
	/**
	 * The constructor
	 */
	BusLinePlanTouchListener(BusLinePlanActivity act) {
		activity = act;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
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
		// The event is not consumed, so the row's click listener still fires.
		return false;
	}

	private BusLinePlanActivity activity;
}
