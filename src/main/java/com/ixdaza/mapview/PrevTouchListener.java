/*
 * Touch handler giving the prev button pressed feedback: it shows the selected image on press and
 * the normal image on release.
 */
package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdaza.MapInterface.R;

//地图上一个
final class PrevTouchListener implements View.OnTouchListener {
	private MapOverlayLayout owner;
	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	PrevTouchListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		ImageView button = (ImageView) view;
		// 0 and 1 are ACTION_DOWN and ACTION_UP, and any other action leaves the image unchanged.
		if (action == 0) {
			button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.prev_selected));
		} else if (1 == action) {
			button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.prev));
		}
		// false leaves the event unconsumed, so the click listener still runs.
		return false;
	}
}
