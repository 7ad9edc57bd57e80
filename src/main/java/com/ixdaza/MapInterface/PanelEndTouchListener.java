/*
 * Gives the end point button a pressed look. ACTION_DOWN paints the color 0xffffff00, and every
 * other action restores the end_normal drawable.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

/**
 * 终点按钮按下效果监听器。
 */
final class PanelEndTouchListener implements View.OnTouchListener {
	private BusLineListTask panel;

	PanelEndTouchListener(BusLineListTask panel) {
		this.panel = panel;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(0xffffff00);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.end_normal);
			break;
		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(R.drawable.end_normal);
			break;
		default:
			v.setBackgroundResource(R.drawable.end_normal);
			break;
		}
		// Returning false keeps the event unconsumed, so the button's click listener still runs.
		return false;
	}

}
