/*
 * Touch handler giving the zoom-out button pressed feedback: it shows the selected image on press
 * and the normal image on release.
 */
package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

// 缩小图片

/**
 * 为地图窗口提供响应支持
 */
final class DeflateTouchListener implements View.OnTouchListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	DeflateTouchListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		ImageView button = (ImageView) view;
		// Feedback applies only above the minimum zoom of 4, so the disabled image set at 4 stays.
		if (mapIndex.zoomLevel > 4) {
			// Actions 0 and 1 are MotionEvent's ACTION_DOWN and ACTION_UP.
			if (action == 0) {
				button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.deflation_selected));
			} else if (1 == action) {
				button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.deflation));
			}
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// click.
		return false;
	}
}
