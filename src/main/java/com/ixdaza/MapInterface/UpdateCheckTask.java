/*
 * Acts on an update check after it finishes. It reads the shared mapIndex state and either asks
 * the user, starts a download with a progress dialog, or reports that the app is current. The
 * cancel and confirm listeners it creates get this task so they can reach its progress counter.
 */
package com.ixdaza.MapInterface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.charge.ChargeData;
import com.ixdaza.helper.AppState;
import com.ixdaza.g.ImageData;

public final class UpdateCheckTask extends AsyncTask {

	int progress;

	protected final Object doInBackground(Object... params) {
		// No background work is done here; the outcome depends only on mapIndex state read in
		// onPostExecute.
		return null;
	}

	/**
	 * updateMode picks the branch: 0 asks the user, 1 starts the download with progress, 2 reports
	 * already current.
	 */
	protected final void onPostExecute(Object result) {
		mapIndex.lastUpdateTime = 0;
		// This test stands apart from the chain below, but updateMode holds one value, so at most
		// one branch runs.
		if (mapIndex.updateMode == 0)
			// 显示更新信息，让用户决定是否进行更新
			new AlertDialog.Builder(mapIndex.instance).setTitle("更新提示")
					.setMessage(mapIndex.updateNotes).setPositiveButton("更新",
							new UpdateConfirmListener(this)).setNegativeButton(
							"取消", new UpdateCancelListener(this)).show();
		if (mapIndex.updateMode == 1) {
			RequestBuilder builder = new RequestBuilder();
			String xml = builder.buildRequest50();
			ImageData update = new ImageData();
			update.name = "##50";
			long time = System.currentTimeMillis(); // 当前系统时间
			// The request is keyed by the current time in milliseconds, turned into text.
			new ResponseReceiverThread().startRequest(time + "", xml);
			mapIndex.progressDialog = new ProgressDialog(mapIndex.instance);
			mapIndex.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mapIndex.progressDialog.setTitle("正在下载最新版本...");
			// Progress is set to 100 before the maximum is set. The task's own progress counter is
			// reset to 0 just before ProgressThread starts.
			mapIndex.progressDialog.setProgress(100);
			mapIndex.progressDialog.setMax(100);
			mapIndex.progressDialog.setIndeterminate(false);
			// The dialog cannot be dismissed with back; the only way out is its cancel button,
			// handled by BreakClickListener.
			mapIndex.progressDialog.setCancelable(false);
			mapIndex.progressDialog.setButton("取消",
					new BreakClickListener(this));
			mapIndex.progressDialog.show();
			progress = 0;
			new ProgressThread(this).start();
		} else if (mapIndex.updateMode == 2) {
			// The up-to-date toast appears only when endAddress equals MoreActivity, so checks
			// started elsewhere stay silent.
			if (AppState.endAddress.equals("MoreActivity"))
				Toast.makeText(mapIndex.instance, "已经是最新版本，无需更新",
						Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Static helper that shows a dialog built from ChargeData's title, content and action text.
	 * Its positive button goes to ReconnectListener.
	 */
	public static void showUpdateDialog() {
		new AlertDialog.Builder(mapIndex.instance).setTitle(ChargeData.title)
				.setMessage(ChargeData.content).setPositiveButton(
						ChargeData.actionText, new ReconnectListener())
				.setNegativeButton("取消", new ChargeCancelListener()).show();

	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
