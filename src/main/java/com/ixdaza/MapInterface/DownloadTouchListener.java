/*
 * Handles touches on one download item's button as a start/pause toggle keyed by the item's state
 * text. ACTION_DOWN is the only action acted on. If the downloader is idle and the item is not
 * "ready", it checks SD card space against the item's size and, if no download is running, starts
 * a SendRequestThread for the region code. If the downloader is busy and the item shows
 * "downloading", it sets the cancel flag, closes the streams, reports zero active downloads and
 * resets the shared counters.
 */
package com.ixdaza.MapInterface;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaza.ToIxdaza.ZipDownloader;
import com.ixdaza.mapview.MapOverlayLayout;

// 设置监听按钮
final class DownloadTouchListener implements View.OnTouchListener {
	private DownLoadActivity activity;
	private final Button button;
	private final int index;
	private final LinearLayout layout;
	private final TextView textView;

	DownloadTouchListener(DownLoadActivity activity,
			LinearLayout layout, TextView textView, Button button,
			int index) {
		this.activity = activity;
		this.layout = layout;
		this.textView = textView;
		this.button = button;
		this.index = index;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The map is notified for every touch action, before the ACTION_DOWN filter.
		MapOverlayLayout.notifyMapLock();
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		// layoutHolder is pointed at this item first, so the status and failure handlers find this
		// item's widgets.
		DownLoadActivity.layoutHolder = this.layout;
		// The item's state text is "ready" once downloaded and "downloading" while active, as
		// written by DownloadStatusHandler.
		String currentCode = textView.getText()
				.toString();
		// 当前状态下允许新建下载任务
		if (DownLoadActivity.downloadIdle) {
			// 判断该项是否尚未下载完成
			if (!currentCode.equals("ready")) {
				// Marking the downloader busy before the space check makes a second tap go to the
				// pause branch. The space check sets it back to idle when it fails.
				DownLoadActivity.downloadIdle = false;
				// 还原名为cancelRequested的关闭流标志
				ZipDownloader.cancelRequested = false;
				button.setText("暂停");
				Toast.makeText(DownLoadActivity.appContext,
						"正在连接地图服务器，请稍候...",
						Toast.LENGTH_LONG).show();
				// 得到正在下载的code,文件名
				DownLoadActivity.downloadingCode = DownLoadActivity.cityCodes[index];
				// index must be a valid position in cityCodes and cityFileSizes, which are
				// parallel arrays.
				DownLoadActivity.downloadingIndex = index;
				String code = DownLoadActivity.downloadingCode;
				// Each cityFileSizes entry must contain a '.'; only the whole part before it is
				// parsed. For example "35.6" becomes 35, which is compared with the available SD
				// card megabytes.
				String sizeStr = DownLoadActivity.cityFileSizes[index]
						.subSequence(
								0,
								DownLoadActivity.cityFileSizes[index]
										.indexOf(".")).toString();
				try {
					long fileSize = Long.parseLong(sizeStr);
					if (mapIndex.getAvailableSdcardMb() < fileSize) {
						button.setText("点击下载");
						Toast.makeText(
								DownLoadActivity.appContext,
								"SDcard存储空间不足,请删除部分文件后再下载!",
								Toast.LENGTH_LONG).show();
						DownLoadActivity.downloadIdle = true;
					} else if(!DownLoadActivity.downloading){
						// 向服务器发送请求
						SendRequestThread request = new SendRequestThread(this, code);
						// A request starts only while the downloading flag is false, so an active
						// transfer is not doubled.
						request.start();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		// download busy now. pause operation need to be done.
		else {
			// 判断点击的是否是"暂停"状态
			if (currentCode.equals("downloading")) {
				// 设置服务器请求中断标志为true
				ZipDownloader.cancelRequested = true;
				// The cancel flag is set before the streams are closed so the download thread can
				// tell the stop was requested.
				ZipDownloader.closeStreams();
				Message countMsg = Message.obtain();
				countMsg.what = 0;
				button.setText("继续下载");
				DownLoadActivity.updateHandler.sendMessage(countMsg);
				// These resets match the ones in DownloadStatusHandler's failure branch, returning
				// the shared state to idle.
				DownLoadActivity.downloadIdle = true;
				DownLoadActivity.downloadedBytes = 0;
				DownLoadActivity.downloadTotal = 1;
				DownLoadActivity.downloadingIndex = -1;
				DownLoadActivity.downloadingCode = null;
				DownLoadActivity.downloading = false;
			}
		}
		// The touch is never consumed, so the button's own click handling still runs.
		return false;
	}
}
