/*
 * On ACTION_UP, sets introBtn's background from the activity's isVisible flag. It uses
 * expander_colse when the flag is true and expander when it is false. Other actions change
 * nothing.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

final class ExpanderTouchListener implements View.OnTouchListener {
	private SelectPoiActivity2 activity;
	
	ExpanderTouchListener(SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		if (MotionEvent.ACTION_UP == action) {
			// isVisible is read as it stands at release, and this listener never changes it.
			if (activity.isVisible) {
				activity.introBtn.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.expander_colse));
			} else {
				activity.introBtn.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.expander));
			}

		}
		return false;
	}
}
