/*
 * Gives an ImageView button a pressed background, btnbgp_pressed, on ACTION_DOWN. Any other
 * action, including moves and cancel, restores btnbg.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class ButtonPressTouchListener3 implements 
		View.OnTouchListener {
	private SelectPoiActivity2 activity;

	ButtonPressTouchListener3(	SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		// The cast means this listener may only be set on ImageView instances.
		final ImageView button = (ImageView) view;
		if (action == MotionEvent.ACTION_DOWN) {
			button.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.btnbgp_pressed));

		} else {
			button.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.btnbg));
		}

		// Returns false so the click listener still receives the tap.
		return false;

	}

}
