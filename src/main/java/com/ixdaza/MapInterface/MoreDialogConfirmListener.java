/*
 * Clears the history when the dialog's confirm button is pressed.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

/**
 * Defines a listener that is notified when an dialog is confirmed
 * 
 * 
 */
final class MoreDialogConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	/**
	 * The constructor
	 */
	MoreDialogConfirmListener(MoreActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every button routed here clears the history, because which is never checked.
		MoreActivity.clearHistory(activity);
	}

	private MoreActivity activity;
}
