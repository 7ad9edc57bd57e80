/*
 * Positive-button handler for the delete prompt: it deletes the favorite at the row position its
 * ItemActionListener captured.
 */
package com.ixdaza.adapter;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private ItemActionListener parent;

	DeleteConfirmListener(ItemActionListener parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		parent.owner.deleteFavorite(parent.position);
	}
}
