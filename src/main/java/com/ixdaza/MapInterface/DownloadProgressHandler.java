/*
 * Applies one progress update to a download item's widgets. msg.obj must be an 11-element list in
 * a fixed order, as built by DownloadStatusHandler: progress bar, status text, ready text, button,
 * size text, Integer progress, two flag strings, state code, file size and region code. At 100 the
 * item shows as finished and extraction starts on a new thread. Below 100 the status shows
 * downloaded and total kilobytes.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaza.helper.TextUtils2;

import java.util.List;

final class DownloadProgressHandler extends Handler {
	// 根据下载的进度设定不同的ui效果
	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		// A list that is too short or has a wrong element type throws. The catch below then prints
		// the trace, and any widgets already changed stay changed.
		List<Object> componentList = (List<Object>) msg.obj;
		try {
			ProgressBar bar = (ProgressBar) componentList.get(0);
			// 新任务的进度条显示
			bar.setVisibility(View.VISIBLE);
			TextView downloadStatus = (TextView) componentList
					.get(1);
			TextView readyText = (TextView) componentList
					.get(2);
			Button button = (Button) componentList.get(3);
			TextView sizeInfo = (TextView) componentList.get(4);
			// 当前下载进度
			Integer progress = (Integer) componentList.get(5);
			// 判断是否需要重置ui控件显示
			String setReady = (String) componentList.get(6);
			String setBarVisible = (String) componentList.get(7);
			String currentCode = (String) componentList.get(8);
			String fileSize = (String) componentList.get(9);
			String referCode = (String) componentList.get(10);
			// The two flags are literal strings. "是" in element 6 shows the ready text, and "否" in
			// element 7 hides the button.
			if (setReady.equals("是")) {
				readyText.setVisibility(View.VISIBLE);
			}
			if (setBarVisible.equals("否")) {
				button.setVisibility(View.GONE);
			}
			// set download progress.
			bar.setProgress(progress);
			// Only the exact value 100 counts as finished. DownloadStatusHandler sends 100 once
			// downloadedBytes reaches downloadTotal - 1.
			if (progress == 100) {
				downloadStatus.setText("(" + fileSize + "，"
						+ "已完成" + "下载)");
				downloadStatus.setTextColor(Color.parseColor("#7ab900"));
				bar.setVisibility(View.GONE);
				readyText.setVisibility(View.GONE);
				Toast.makeText(DownLoadActivity.appContext,
						"下载完成，正在解压，请稍候", Toast.LENGTH_LONG).show();
				// Extraction runs on a separate thread, given this handler and the region code, so
				// the message loop is not blocked while the archive unpacks.
				new Thread(new DownloadedZipExtractRunnable(this, referCode)).start();
			} else {
				// 动态显示下载进度，文字信息
				String loadedKb = String
						.valueOf(DownLoadActivity.downloadedBytes / 1024);
				// Worked example: downloadedBytes = 2,048,000 gives 2000 before thousands
				// formatting. The total shown after the slash is DownLoadActivity.downloadingName,
				// used as-is.
				String totalKb = DownLoadActivity.downloadingName;
				downloadStatus.setText("("
						+ TextUtils2.formatThousands(loadedKb)
						+ "K/" + totalKb + "K，已完成"
						+ progress + "%)");
			}
			// 显示当前状态
			sizeInfo.setText(currentCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
