/*
 * Logs and toasts that extraction has finished. Toast.makeText needs a thread with a Looper, so
 * this must run on such a thread, for example by being posted to the main one.
 */
package com.ixdaza.MapInterface;

import android.util.Log;
import android.widget.Toast;

final class UnzipDoneRunnable implements Runnable {
	@Override
	public final void run() {
		Log.d("JJJ", "解压完成");
		Toast.makeText(DownLoadActivity.appContext, "解压完成，该离线地图已可以使用",
				Toast.LENGTH_LONG).show();
	}
}
