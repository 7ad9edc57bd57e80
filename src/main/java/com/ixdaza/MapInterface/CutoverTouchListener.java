/*
 * Shows the pressed image on the cutover button at touch-down and the normal image at release. Any
 * other action, such as move or cancel, leaves whichever image is showing.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

final class CutoverTouchListener implements View.OnTouchListener {

	private SearchLineActivity activity;

	CutoverTouchListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.cutoverButton.setBackgroundDrawable(activity
					.getResources()
					.getDrawable(R.drawable.cutover_selected));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.cutoverButton.setBackgroundDrawable(activity
					.getResources()
					.getDrawable(R.drawable.cutover));
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
}
