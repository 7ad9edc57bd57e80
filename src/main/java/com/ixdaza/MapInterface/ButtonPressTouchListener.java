/*
 * Swaps an ImageView's background to btnbgp_pressed on ACTION_DOWN and back to btnbg on every
 * other action. The view must be an ImageView, or the cast throws.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class ButtonPressTouchListener implements View.OnTouchListener {
	private SelectPoiActivity2 activity;

	ButtonPressTouchListener(SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		final ImageView button = (ImageView) view;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.btnbgp_pressed));

		} else {
			button.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.btnbg));
		}
		// False leaves the touch unconsumed, so the button's click still fires.
		return false;

	}

}
