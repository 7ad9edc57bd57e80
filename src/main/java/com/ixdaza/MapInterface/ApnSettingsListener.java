/*
 * Dialog button handler that opens the system APN settings screen through the shared
 * mapIndex.instance activity, with request code 0, and then closes the dialog.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;
import android.content.Intent;

final class ApnSettingsListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.settings.APN_SETTINGS");
		mapIndex.instance.startActivityForResult(intent, 0);
		dialog.cancel();
	}
}
