/*
 * Calls the base handler, then shows a short toast on mapIndex.instance when the message's what is
 * 0; any other code shows nothing.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.MapInterface.mapIndex;

final class GpsStatusHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 定位
		case 0:
			Toast.makeText(mapIndex.instance, "获取GPS位置成功   正在 获取偏移量",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
