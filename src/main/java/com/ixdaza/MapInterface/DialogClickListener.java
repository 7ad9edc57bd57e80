/*
 * Keeps a mapIndex reference, but onClick has an empty body, so a dialog button press triggers no
 * action of its own.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

/**
 * Dialog click listener that ignores the click. 
 */
final class DialogClickListener 
	implements DialogInterface.OnClickListener {
	private mapIndex mapActivity;
	
	DialogClickListener(mapIndex map){
		this.mapActivity = map;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
