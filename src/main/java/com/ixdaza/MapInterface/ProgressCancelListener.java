/*
 * Closes the progress dialog and sets lastUpdateTime to lastCheckTime, which meets
 * ProgressThread's stop test whenever lastCheckTime is positive.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
		mapIndex.lastUpdateTime = mapIndex.lastCheckTime;
	}
}
