/*
 * Touch handler giving the locate button pressed feedback: it swaps to the selected image on press
 * and back to the normal image on release.
 */
package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdaza.MapInterface.R;

final class LocateTouchListener implements View.OnTouchListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	LocateTouchListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		ImageView button = (ImageView) view;
		// Feedback applies only while the button is clickable, so a non-clickable button keeps its
		// current image.
		if (button.isClickable()) {
			if (action == 0) {
				button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.locate_selected));
			} else if (1 == action) {
				button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.locate));
			}
		}
		// Not consuming the event lets the click listener still run.
		return false;
	}
}
