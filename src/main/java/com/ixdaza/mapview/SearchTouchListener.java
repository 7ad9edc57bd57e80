/*
 * Touch handler giving the main search button pressed feedback: it shows the selected image on
 * press and the normal image on release.
 */
package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixdaza.MapInterface.R;

// 搜索按钮，主界面
final class SearchTouchListener implements View.OnTouchListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	SearchTouchListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		ImageView button = (ImageView) view;
		// 0 and 1 are ACTION_DOWN and ACTION_UP, and other actions leave the image unchanged.
		if (action == 0) {
			button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.suosouxuanzhong_first));
		} else if (1 == action) {
			button.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.sousuo_first));
		}
		// false leaves the event unconsumed, so the search click listener still runs.
		return false;
	}
}
