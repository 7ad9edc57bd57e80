/*
 * Rewrites DownLoadActivity.finishedText from msg.what: 0 reports no active download and 1 reports
 * one, each followed by DownLoadActivity.finishedCount. Any other what value leaves the text
 * unchanged.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

// 根据是否正在下载更新下载数量提示
final class DownloadCountHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		String downloadedInfo = "已下载 " + DownLoadActivity.finishedCount + " 个";
		switch (msg.what) {
		case 0:
			DownLoadActivity.finishedText.setText("当前正在下载0个，" + downloadedInfo);
			break;
		case 1:
			DownLoadActivity.finishedText.setText("当前正在下载1个，" + downloadedInfo);
			break;
		default:
			break;
		}
	}
}
