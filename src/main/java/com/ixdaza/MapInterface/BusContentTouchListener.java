/*
 * Shows a press on a view. ACTION_DOWN paints the color 0xffffff00, and every other action sets
 * 0xffffffff.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

final class BusContentTouchListener implements View.OnTouchListener {
	private SearchBusContentActivity activity;

	BusContentTouchListener(SearchBusContentActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(0xffffff00);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(0xffffffff);
			break;
		case MotionEvent.ACTION_MOVE:
			v.setBackgroundColor(0xffffffff);
			break;
		default:
			v.setBackgroundColor(0xffffffff);
			break;

		}
		// False means the touch is not consumed, so clicks on the view still fire.
		return false;
	}

}
