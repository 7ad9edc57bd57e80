/*
 * Gives the end field a yellow background on press; any other touch action puts back the
 * end_normal drawable.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights the end field while it is touched
 * 
 */
final class BusLinePlan2EndTouchListener implements View.OnTouchListener {
	/**
	 * The constructor
	 */
	BusLinePlan2EndTouchListener(BusLinePlanActivity2 act) {
		activity = act;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.YELLOW);
			break;

		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.end_normal);
			break;

		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(R.drawable.end_normal);
			break;

		default:
			v.setBackgroundResource(R.drawable.end_normal);
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling, such as
		// click dispatch, still runs.
		return false;
	}

	private BusLinePlanActivity2 activity;
}
