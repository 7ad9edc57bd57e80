/*
 * Each tap titles the shared builder "更多", lists the given items and shows a new dialog. A
 * FavoriteSaveDialogListener, which receives this listener, handles the chosen item.
 */
package com.ixdaza.MapInterface;

import android.app.AlertDialog;
import android.view.View;

final class MoreOptionsListener implements View.OnClickListener {
	private final AlertDialog.Builder builder;
	final SelectPoiActivity2 activity;
	private final String[] items;

	MoreOptionsListener(final SelectPoiActivity2 activity, final AlertDialog.Builder builder,
			final String[] items) {
		this.activity = activity;
		this.builder = builder;
		this.items = items;
	}

	@Override
	public final void onClick(final View v) {
		builder.setTitle("更多")
				.setItems(items, new FavoriteSaveDialogListener(this));
		builder.create().show();
	}
}
