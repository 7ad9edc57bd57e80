package com.ixdaza.MapInterface;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Be moved according to the location update listener, the listener to re-use
 * the location information. 
 */
final class MapLocationListener 
	implements LocationListener {
	private mapIndex mapActivity;
	
	MapLocationListener(mapIndex map){
		this.mapActivity = map;
	}

	/**
	 * Null locations are ignored. updateLocation runs before lastLocation is replaced, so during
	 * the update it still holds the previous fix.
	 */
	@Override
	public final void onLocationChanged(Location arg0) {
		if (arg0 != null) {
			mapIndex.updateLocation(arg0);
			mapIndex.lastLocation = arg0;
		}
	}

	/**
	 * Provider and status changes are ignored.
	 */
	@Override
	public final void onProviderDisabled(String arg0) {
		
	}

	@Override
	public final void onProviderEnabled(String arg0) {
		
	}

	@Override
	public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

}
