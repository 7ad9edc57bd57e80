/*
 * Sets btnbgp_pressed as the background while a view is pressed down and btnbg on every other
 * action. It works on any View, with no cast.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

final class ButtonPressTouchListener2 implements View.OnTouchListener {
	private SelectPoiActivity2 activity;

	ButtonPressTouchListener2(SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.btnbgp_pressed));
		} else {
			view.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.btnbg));
		}
		// Not consuming the touch keeps normal click handling.
		return false;

	}

}
