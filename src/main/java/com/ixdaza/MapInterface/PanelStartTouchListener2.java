package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

final class PanelStartTouchListener2 implements View.OnTouchListener {
	private BusLineListTask panel;

	PanelStartTouchListener2(BusLineListTask panel) {
		this.panel = panel;
	}

	/**
	 * Solid highlight only on ACTION_DOWN; any other action restores the start-point drawable.
	 * Returns false so clicks still fire.
	 */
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
		return false;
	}

}
