/*
 * Gives SelectPoiActivity2's toLineBtn a pressed look. Its background is btnbg_pressed while a
 * finger is down and goes back to btnbg on any other action, including move, up and cancel.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

final class ToLineButtonTouchListener implements 
		View.OnTouchListener {
	private SelectPoiActivity2 activity;

	ToLineButtonTouchListener(	SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Always changes toLineBtn, whichever view was touched. Returns false so clicks still
		// fire.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.toLineBtn.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btnbgp_pressed));
		} else {
			activity.toLineBtn.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btnbg));
		}
		return false;

	}

}
