package com.ixdaza.mapview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdaza.MapInterface.R;

/**
 * Swaps the search button background between its pressed and normal images on touch down and up.
 */
final class SearchButtonTouchListener implements View.OnTouchListener {
	private MapOverlayLayout owner;

	SearchButtonTouchListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		ImageView button = (ImageView) v;
		if (action == MotionEvent.ACTION_DOWN) {
			button.setBackgroundResource(R.drawable.sousuoselect);
		} else if (MotionEvent.ACTION_UP == action) {
			button.setBackgroundResource(R.drawable.sousuobg);
		}
		// Returning false leaves the touch unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
}
