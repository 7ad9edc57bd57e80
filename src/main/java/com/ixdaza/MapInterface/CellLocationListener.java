/*
 * On each cell location change on a GSM phone, stores the cell id and location area code as
 * decimal strings in RequestBuilder's static cid and lac fields.
 */
package com.ixdaza.MapInterface;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.ixdaza.ToIxdaza.RequestBuilder;

/**
 * Stores the GSM cell id and location area code whenever the cell location changes.
 */
final class CellLocationListener
	extends PhoneStateListener {
	private mapIndex mapActivity;
	
	CellLocationListener(mapIndex map){
		this.mapActivity = map;
	}

	@Override
	public final void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
		// The phone type is checked first because only a GSM phone's location can be cast to
		// GsmCellLocation; other phone types leave cid and lac unchanged.
		if (mapActivity.mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation gsmLocation = (GsmCellLocation) location;
			RequestBuilder.cid = new StringBuilder(String.valueOf(gsmLocation.getCid())).toString();
			RequestBuilder.lac = new StringBuilder(String.valueOf(gsmLocation.getLac())).toString();
		}
	}
}
