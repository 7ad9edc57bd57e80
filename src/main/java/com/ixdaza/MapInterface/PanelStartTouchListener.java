/*
 * Gives the start point button a pressed look. ACTION_DOWN paints the color 0xffffff00, and every
 * other action restores the start_normal drawable.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

/**
 * 起点按钮按下效果监听器。
 */
final class PanelStartTouchListener implements View.OnTouchListener {
	private BusLineListTask panel;

	PanelStartTouchListener(BusLineListTask panel) {
		this.panel = panel;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(0xffffff00);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.start_normal);
			break;
		case MotionEvent.ACTION_MOVE:
			v.setBackgroundResource(R.drawable.start_normal);
			break;
		default:
			v.setBackgroundResource(R.drawable.start_normal);
			break;
		}
		// False leaves the touch to the view, so clicking the start button still works.
		return false;
	}

}
