package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

//触摸时通知地图，事件继续向下传递
final class MapTouchListener implements View.OnTouchListener {
	private DownLoadActivity activity;

	MapTouchListener(DownLoadActivity activity) {
		this.activity = activity;
	}

	/** For SearchLineActivity's drive-step list; onTouch does not use the activity. */
	MapTouchListener(SearchLineActivity activity) {
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Notifies the map of every touch; returning false lets the view handle it as well.
		MapOverlayLayout.notifyMapLock();
		return false;
	}
}
