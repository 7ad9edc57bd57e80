/*
 * Closes the More activity's panel on any click.
 */
package com.ixdaza.MapInterface;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {
	/**
	 * The constructor
	 */
	MoreClickListener(MoreActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		activity.dismissPanel();
	}

	private MoreActivity activity;
}
