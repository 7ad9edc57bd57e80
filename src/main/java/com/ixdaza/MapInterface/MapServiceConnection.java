package com.ixdaza.MapInterface;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This listener handles connecting with the service. It set a SearchCallback
 * instance to pendingTask when connecting with the service, and set the
 * pendingTask as null when the service is disconnected. 
 */
final class MapServiceConnection
	implements ServiceConnection {
	private mapIndex mapActivity;

	MapServiceConnection(mapIndex map) {
		this.mapActivity = map;
	}

	/**
	 * The binder must be a SearchCallback, so only a service in this process returning that type
	 * works. Any other binder makes the cast throw.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		mapActivity.pendingTask = (SearchCallback) service;
	}

	/**
	 * pendingTask is null again after a disconnect, so users must check it before calling.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		mapActivity.pendingTask = null;
	}
}
