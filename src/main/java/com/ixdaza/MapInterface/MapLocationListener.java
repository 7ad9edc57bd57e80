/*
 * Forwards each non-null location fix to mapIndex.updateLocation and keeps it as
 * mapIndex.lastLocation. The provider and status callbacks do nothing.
 */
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

	@Override
	public final void onLocationChanged(Location location) {
		if (location != null) {
			// updateLocation runs while lastLocation still holds the previous fix.
			mapIndex.updateLocation(location);
			mapIndex.lastLocation = location;
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		
	}

	@Override
	public final void onProviderEnabled(String provider) {
		
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
