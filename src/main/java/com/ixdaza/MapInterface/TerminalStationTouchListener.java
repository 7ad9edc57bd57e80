/*
 * Shows the pressed image on the end button at touch-down and the normal image at release. Any
 * other action leaves the image unchanged.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

/**
 * 终点按钮触屏事件监听类. 触屏后改变按钮背景图片.
 */
final class TerminalStationTouchListener implements View.OnTouchListener {

	private SearchLineActivity activity;

	TerminalStationTouchListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.endButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.terminal_station_selected));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.endButton.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.terminal_station));
		}
		// Returning false keeps the event unconsumed, so the end button's click still runs.
		return false;
	}
}
