/*
 * Updates DownLoadActivity's status line each time a download finishes. It increments the shared
 * static finishedCount and writes the new total into finishedText, so it must run on the main
 * thread.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

/**
 * This handler handles text of the number of downloaded file . 
 */
final class DownloadCompleteHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		// Each message counts one finished file, and its content is ignored.
		DownLoadActivity.finishedCount++;
		String downloadedInfo = "已下载 " + DownLoadActivity.finishedCount + " 个";
		// The in-progress count is always shown as 0.
		String statusText = "当前正在下载" + 0 + "个，" + downloadedInfo;
		DownLoadActivity.finishedText.setText(statusText);
	}
}
