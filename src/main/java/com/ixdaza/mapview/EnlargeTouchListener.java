package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

// 放大图片 

/**
 * 为地图窗口提供响应支持
 */
final class EnlargeTouchListener implements View.OnTouchListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	EnlargeTouchListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		ImageView button = (ImageView) view;
		// Pressed feedback is given only below the maximum zoom of 18, so the disabled image shown
		// at 18 is not overwritten.
		if (mapIndex.zoomLevel < 18) {
			if (action == 0) {
				button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.enlarge_selected));
			} else if (1 == action) {
				button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.enlarge));
			}
		}
		return false;
	}
}
