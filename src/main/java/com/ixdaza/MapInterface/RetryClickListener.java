package com.ixdaza.MapInterface;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private mapIndex mapActivity;

	RetryClickListener(mapIndex activity) {
		this.mapActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Whatever the button, this only calls openNetworkSettings (the GPS toggle).
		mapIndex.openNetworkSettings();
	}
}
