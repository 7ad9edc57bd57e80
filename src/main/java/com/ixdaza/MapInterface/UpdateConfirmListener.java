/*
 * Accepts an update: it starts a cleanup thread, then shows a progress dialog that cannot be
 * cancelled with back, and starts a progress thread.
 */
package com.ixdaza.MapInterface;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {

	private UpdateCheckTask task;

	UpdateConfirmListener(UpdateCheckTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The cleanup thread starts before the dialog is built and runs alongside it.
		new ApkCleanupThread(this).start();
		mapIndex.progressDialog = new ProgressDialog(mapIndex.instance);
		mapIndex.progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mapIndex.progressDialog.setTitle("正在下载最新版本...");
		mapIndex.progressDialog.setProgress(100);
		mapIndex.progressDialog.setMax(100);
		mapIndex.progressDialog.setIndeterminate(false);
		mapIndex.progressDialog.setCancelable(false);
		mapIndex.progressDialog.setButton("取消", new CancelBreakListener(this));
		mapIndex.progressDialog.show();
		// The shared task's counter is reset to 0 before ProgressThread2 starts.
		task.progress = 0;
		new ProgressThread2(this).start();
	}
}
