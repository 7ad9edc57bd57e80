/*
 * Swaps the route search button between its pressed and normal images on press and release. It
 * also calls notifyMapLock on every touch.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

/**
 * 路线搜索触屏事件监听类. 触屏后改变按钮背景图片.
 */
final class RouteSearchTouchListener implements View.OnTouchListener {

	private SearchLineActivity activity;

	RouteSearchTouchListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		// Runs on every action, including move and cancel, before the image check.
		MapOverlayLayout.notifyMapLock();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.roadLineButton.setBackgroundDrawable(activity
					.getResources().getDrawable(
							R.drawable.route_search_selected));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.roadLineButton.setBackgroundDrawable(activity
					.getResources().getDrawable(R.drawable.route_search));
		}
		// Returning false leaves the event unconsumed, so the button's click handler still fires.
		return false;
	}
}
