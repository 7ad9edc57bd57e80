/*
 * Closes the dialog and restarts the NetClient connection by stopping it and then starting it.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

import com.ixdaza.charge.NetClient;

final class ReconnectListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		NetClient.stop();
		NetClient.start();
	}
}
