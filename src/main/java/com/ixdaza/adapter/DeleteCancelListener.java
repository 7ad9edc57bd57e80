/*
 * Negative-button handler for the delete prompt: it does nothing, so cancelling leaves the
 * favorite untouched.
 */
package com.ixdaza.adapter;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
	private ItemActionListener parent;

	DeleteCancelListener(ItemActionListener parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
