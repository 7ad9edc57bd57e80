/*
 * Turns the shared download counters into UI messages for one list item. msg.obj is a region code,
 * which selects the item and its file size through the parallel arrays cityCodes, items and
 * cityFileSizes. Three independent checks then run in order. An in-progress transfer sends a
 * progress list to stopHandler and a count of 1 to updateHandler. A complete transfer sends a 100%
 * list, records the region and may notify completeHandler. A finished downloader flag sends a
 * failure message and resets every shared counter.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdaza.ToIxdaza.ZipDownloader;

import java.util.ArrayList;
import java.util.List;

final class DownloadStatusHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		String downloadId = (String) msg.obj;
		String fileSize = "";
		// 找到对应item
		for (int i = 0, n = DownLoadActivity.cityCodes.length; i < n; i++) {
			// If no code matches, layoutHolder keeps whatever item it held before and fileSize
			// stays "". The checks below then act on that earlier item.
			if (downloadId.equals(DownLoadActivity.cityCodes[i])) {
				DownLoadActivity.layoutHolder = DownLoadActivity.items[i];
				fileSize = DownLoadActivity.cityFileSizes[i];
				break;
			}
		}
		if (DownLoadActivity.layoutHolder != null) {
			// 取得目标item中的各个控件
			LinearLayout itemBaseLayout = (LinearLayout) DownLoadActivity.layoutHolder
					.getChildAt(0);
			// Item layout assumed here: the holder's child 0 holds an info row (child 0) and a
			// control row (child 1), and child 1 holds the progress bar.
			LinearLayout itemInfoLayout = (LinearLayout) itemBaseLayout
					.getChildAt(0);
			LinearLayout barLayout = (LinearLayout) DownLoadActivity.layoutHolder
					.getChildAt(1);
			// 文字内容信息的获得
			TextView downloadStatus = (TextView) itemInfoLayout
					.getChildAt(1);
			// In the control row, index 0 is the size text, index 1 the ready text and index 2 the
			// button.
			TextView readyText = (TextView) ((LinearLayout) itemBaseLayout
					.getChildAt(1)).getChildAt(1);
			TextView sizeInfo = (TextView) ((LinearLayout) itemBaseLayout
					.getChildAt(1)).getChildAt(0);
			Button button = (Button) ((LinearLayout) itemBaseLayout.getChildAt(1))
					.getChildAt(2);
			ProgressBar bar = (ProgressBar) barLayout.getChildAt(0);

			// The in-progress window is 0 < downloadedBytes < downloadTotal - 1. After a reset
			// downloadTotal is 1, so the upper bound is 0 and the window is empty.
			if (DownLoadActivity.downloadedBytes > 0
					&& DownLoadActivity.downloadedBytes < DownLoadActivity.downloadTotal - 1
					&& DownLoadActivity.downloadedBytes != 0) {
				// Worked example: downloadTotal 1001 and downloadedBytes 500 give 500 * 100 / 1000
				// = 50. The multiplication stays in long arithmetic before the cast to int.
				int progress = (int) (DownLoadActivity.downloadedBytes * 100 / (DownLoadActivity.downloadTotal - 1));
				DownLoadActivity.currentCode = "downloading";// 当前正在下载
				button.setText("暂停");
				// Element order must match the indices DownloadProgressHandler reads: widgets 0 to
				// 4, then progress, ready flag, button flag, state code, file size and region
				// code.
				Message progressMsg = Message.obtain();
				List<Object> list = new ArrayList<Object>();
				list.add(bar);
				list.add(downloadStatus);
				list.add(readyText);
				list.add(button);
				list.add(sizeInfo);
				list.add(progress);
				list.add("否");// 不显示readyText
				list.add("是");// 保留按钮显示
				list.add("downloading");// 设置当前状态为下载状态
				list.add(fileSize);
				list.add(downloadId);
				progressMsg.obj = list;
				DownLoadActivity.stopHandler.sendMessage(progressMsg);
				Message countMsg = Message.obtain();
				countMsg.what = 1;
				DownLoadActivity.updateHandler.sendMessage(countMsg);
			}
			// Completion uses the same downloadTotal - 1 threshold. Progress is therefore fixed at
			// 100 rather than computed.
			if (DownLoadActivity.downloadedBytes > 0
					&& DownLoadActivity.downloadedBytes >= DownLoadActivity.downloadTotal - 1) {

				// 设置最终的下载进度
				DownLoadActivity.currentCode = "ready";
				Message doneMsg = Message.obtain();
				List<Object> doneList = new ArrayList<Object>();
				doneList.add(bar);
				doneList.add(downloadStatus);
				doneList.add(readyText);
				doneList.add(button);
				doneList.add(sizeInfo);
				doneList.add(100);
				doneList.add("是");// 显示readyText
				doneList.add("否");// 隐藏按钮
				doneList.add("ready");// 设置当前状态为下载完成状态
				doneList.add(fileSize);
				doneList.add(downloadId);
				doneMsg.obj = doneList;
				DownLoadActivity.stopHandler.sendMessage(doneMsg);
				// 记录本次下载成功的地区
				DownLoadActivity.recordDownload(downloadId);
				// 如果空闲时，给出下载完成提示
				if (DownLoadActivity.downloadIdle) {
					// The completion notice is sent only when downloadIdle is already true at this
					// point.
					Message completeMsg = Message.obtain();
					DownLoadActivity.completeHandler.sendMessage(completeMsg);
				}
			}
			// 判断下载线程是否终止,下载出现问题，及时显示提醒退出
			if (ZipDownloader.finished) {
				// The button is wrapped in a list for failHandler, which re-locates the button
				// itself through layoutHolder.
				Message failMsg = Message.obtain();
				List<Object> failList = new ArrayList<Object>();
				failList.add(button);
				failMsg.obj = failList;
				DownLoadActivity.failHandler.sendMessage(failMsg);// 下载失败并继续的handler
				// 恢复变量初值
				DownLoadActivity.downloadIdle = true;
				// These are the initial values. With downloadTotal = 1 and downloadedBytes = 0,
				// neither branch above fires on later messages until a new download sets them
				// again.
				DownLoadActivity.downloadedBytes = 0l;
				DownLoadActivity.downloadTotal = 1l;
				DownLoadActivity.downloadingIndex = -1;
				DownLoadActivity.downloadingCode = null;
				DownLoadActivity.downloading = false;// 重置正在下载标志
				// Clearing the flag last keeps the failure branch from running again for the same
				// stop.
				ZipDownloader.finished = false;// 重置下载结束标志
			}

		}
	}
}
