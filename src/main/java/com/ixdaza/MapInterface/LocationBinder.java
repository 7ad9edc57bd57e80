/*
 * Binder type for LacationService that also implements SearchCallback.
 */
package com.ixdaza.MapInterface;

import android.os.Binder;

public final class LocationBinder extends Binder implements SearchCallback {

	private LacationService service;

	public LocationBinder(LacationService service) {
		service = service;
	}
	
}
