/*
 * Dialog button handler that cancels and then dismisses the dialog it was clicked in.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	private mapIndex mapActivity;

	DialogCancelListener(mapIndex activity) {
		this.mapActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
	}
}
