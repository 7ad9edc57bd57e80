/*
 * Gives a touched view a pressed look. ACTION_DOWN paints it with the color 0xffffff00, and every
 * other action restores the gray_shape drawable.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

final class BusContentGrayTouchListener implements View.OnTouchListener {
	private SearchBusContentActivity activity;

	BusContentGrayTouchListener(SearchBusContentActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(0xffffff00);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.gray_shape);
			break;
		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(R.drawable.gray_shape);
			break;
		default:
			v.setBackgroundResource(R.drawable.gray_shape);
			break;

		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}

}
