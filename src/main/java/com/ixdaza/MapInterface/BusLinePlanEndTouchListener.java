/*
 * Gives the end field a yellow background on press; any other action puts back the end_normal
 * drawable.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights the end field while it is touched
 * 
 */
final class BusLinePlanEndTouchListener implements View.OnTouchListener {
	/**
	 * The constructor
	 */
	BusLinePlanEndTouchListener(BusLinePlanActivity act) {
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
		// Returning false leaves the event unconsumed, so the view's own handling, such as clicks,
		// still runs.
		return false;
	}

	private BusLinePlanActivity activity;
}
