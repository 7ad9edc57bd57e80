/*
 * Paints the touched view yellow on press. Every other action, including release, move and cancel,
 * sets the start_normal image.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 公交界面-起点按钮触屏事件监听类. 触屏事件后修改按钮背景图片.
 */
final class StartButtonTouchListener implements View.OnTouchListener {

	private SearchBusContentActivity activity;

	StartButtonTouchListener(SearchBusContentActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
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
		// Returning false leaves the touch unconsumed, so click listeners still fire.
		return false;
	}
}
