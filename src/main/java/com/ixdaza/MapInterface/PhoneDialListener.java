/*
 * Dials the number chosen in a dialog list. The clicked position indexes phones, and an
 * ACTION_DIAL intent with a tel: URI opens the dialer from the host's activity.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PhoneDialListener implements DialogInterface.OnClickListener {

	private CallPhoneListener host;
	private final String[] phones;

	PhoneDialListener(CallPhoneListener host, final String[] phones) {
		this.host = host;
		this.phones = phones;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int position) {
		// position must lie inside phones, so the dialog items and this array must share order and
		// length.
		String msg = phones[position];

		// ACTION_DIAL only fills in the dialer; it does not place the call.
		Intent itt = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg));
		host.activity.startActivity(itt);
	}

}
