/*
 * Handler that reinitializes the shared mapView with initialize(true) on each message, whatever
 * the message holds.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新地图
 */
final class RefreshHandler2 extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		mapView.initialize(true);
	}
}
