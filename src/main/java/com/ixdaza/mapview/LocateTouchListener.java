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
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		int selected = arg1.getAction();
		ImageView titleView = (ImageView) arg0;
		// Press images change only while the view is clickable. Action 0 is down and 1 is up, and
		// returning false lets the click through.
		if (titleView.isClickable()) {
			if (selected == 0) {
				titleView.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.locate_selected));
			} else if (1 == selected) {
				titleView.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.locate));
			}
		}
		return false;
	}
}
