/*
 * Handler that redraws the map on each message through refreshMapView, printing any exception
 * instead of letting it propagate.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新地图
 */
final class RedrawHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		try{
			refreshMapView();
		}catch (Exception e){
			e.printStackTrace();
		}		
	}
}
