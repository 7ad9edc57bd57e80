/*
 * Shows a press effect on an ImageView button only when the activity has a non-empty phoneNumber.
 * The effect is btnbgp_pressed on ACTION_DOWN and btnbg otherwise.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class ConditionalButtonTouchListener implements View.OnTouchListener {
	private SelectPoiActivity2 activity;

	ConditionalButtonTouchListener(SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		final ImageView button = (ImageView) view;
		// With a null or empty number the background is left untouched, so the button shows no
		// press feedback.
		if (activity.phoneNumber != null && !activity.phoneNumber.equals("")) {
			if (action == MotionEvent.ACTION_DOWN) {
				button.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btnbgp_pressed));

			} else {
				button.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.btnbg));
			}
		}

		// The touch is never consumed, whatever the number.
		return false;

	}

}
