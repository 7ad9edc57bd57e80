/*
 * Dialog button handler that only cancels its dialog.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
