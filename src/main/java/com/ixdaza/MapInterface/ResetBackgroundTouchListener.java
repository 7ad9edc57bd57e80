/*
 * Paints the touched view yellow on press and white on every other action. The highlight shows
 * only while the finger is down.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触屏事件监听类. 触屏后改变背景颜色.
 */
final class ResetBackgroundTouchListener implements View.OnTouchListener {

	private SearchLineActivity activity;

	ResetBackgroundTouchListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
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
		// Returning false leaves the touch unconsumed, so the view's click listener still runs.
		return false;
	}
}
