/*
 * Reacts to a failed download by logging, showing a short toast, and setting the button text back
 * to the start-download label. The message content is not read.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

final class DownloadFailedHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		// The button is found by walking DownLoadActivity.layoutHolder: its child 0, then that
		// child's child 1, then child 2. This is the same path DownloadStatusHandler uses for an
		// item's button.
		Log.e("err", "DownLoad failed!");
		Toast.makeText(DownLoadActivity.appContext, "下载失败，请稍候再试", Toast.LENGTH_SHORT).show();
		((Button) ((LinearLayout) ((LinearLayout) DownLoadActivity.layoutHolder
				.getChildAt(0)).getChildAt(1)).getChildAt(2)).setText("开始下载");
	}
}
