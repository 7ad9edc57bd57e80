/*
 * Dialog listener for declining an update: it closes the dialog and restores the update timestamp.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {

	private UpdateCheckTask task;

	UpdateCancelListener(UpdateCheckTask task) {
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
		// Puts back the last check time, because onPostExecute cleared lastUpdateTime to 0.
		mapIndex.lastUpdateTime = mapIndex.lastCheckTime;
		// 取消操作
	}
}
