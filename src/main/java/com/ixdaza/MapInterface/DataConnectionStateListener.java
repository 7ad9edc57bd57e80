/*
 * Shows a toast while mobile data is connecting. On connection, it starts a PlaceholderThread only
 * when AppState.isLoaded is set.
 */
package com.ixdaza.MapInterface;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ixdaza.ToIxdaza.PlaceholderThread;
import com.ixdaza.helper.AppState;

/**
 * Network connection status monitoring: shows the connection state and starts
 * the connection thread once the network is connected. 
 */
final class DataConnectionStateListener 
	extends PhoneStateListener {
	private mapIndex mapActivity;
	
	DataConnectionStateListener(mapIndex map){
		this.mapActivity = map;
	}

	@Override
	public final void onDataConnectionStateChanged(int stateType) {
		switch (stateType) {
		case TelephonyManager.DATA_CONNECTING:
			Toast.makeText(mapActivity.getBaseContext(), "网络正在连接...", Toast.LENGTH_SHORT).show();
			break;
		case TelephonyManager.DATA_CONNECTED:
			// isLoaded is cleared before the thread starts, so later CONNECTED events show nothing
			// and start no thread until the flag is set again.
			if(AppState.isLoaded){
			Toast.makeText(mapActivity.getBaseContext(), "网络已连接", Toast.LENGTH_SHORT).show();
			AppState.isLoaded = false;
			new PlaceholderThread().start();
			}
			break;
		default:
			break;
		}
	}
}
