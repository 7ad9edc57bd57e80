/*
 * Exits the app from a dialog button. It calls saveConfigAndFlow and switchApnIfSet, runs the GPS
 * toggle while GPS is on, finishes the activity and kills its own process.
 */
package com.ixdaza.MapInterface;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	private mapIndex mapActivity;

	ExitClickListener(mapIndex activity) {
		this.mapActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Saving comes before killProcess below, because that call ends this process.
		this.mapActivity.saveConfigAndFlow();
		mapIndex.switchApnIfSet(this.mapActivity);
		// openNetworkSettings (the GPS toggle) is called only while the gps provider is enabled.
		if (mapIndex.locationManager.isProviderEnabled("gps")) {
			mapIndex.openNetworkSettings();
		}

		this.mapActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		((ActivityManager) this.mapActivity.getSystemService(Context.ACTIVITY_SERVICE))
				.restartPackage(this.mapActivity.getPackageName());
	}
}
