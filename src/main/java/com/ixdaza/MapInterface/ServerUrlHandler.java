package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

/**
 * Selects the map service address by the message code.
 */
final class ServerUrlHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Codes 0 and 1 each select one of two service addresses. Any other code keeps the current
		// url.
		switch (msg.what) {
		case 0:
			mapIndex.url = "http://mapserver.example:8080/MapService";
			break;
		case 1:
			mapIndex.url = "http://mapmirror.example:8880/MapService";
		default:
			break;
		}
	}
}
