/*
 * Dialog button listener that does nothing, so pressing the button only dismisses the dialog.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

/**
 * Defines a listener that is notified when an dialog is confirmed
 * 
 * 
 */
final class MoreNoOpDialogListener implements
		android.content.DialogInterface.OnClickListener {
	/**
	 * The constructor
	 */
	MoreNoOpDialogListener(MoreActivity act) {
		activity = act;
	}

	/**
	 * Ignores which button was pressed, and the activity field is not read here.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}

	private MoreActivity activity;
}
