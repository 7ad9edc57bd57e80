/*
 * Handles a download failure: msg.obj must be a List whose first item is a Button. That button is
 * relabelled to resume the download, and a try-later toast is shown.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

/**
 * This event handler handles the error message. 
 */
final class DownloadErrorHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {

		List<?> downloadList = (List<?>) msg.obj;
		((Button) downloadList.get(0)).setText("继续下载");
		Toast.makeText(DownLoadActivity.appContext, "下载中出错，请稍候再试",
				Toast.LENGTH_SHORT).show();
	}
}
