/*
 * Handles a tap on a point's phone entry. When activity.phoneNumber holds several numbers
 * separated by spaces, it shows a choice dialog whose PhoneDialListener handles the picked number.
 * When it holds one number after a colon, it opens the dialer directly. The activity's views are
 * disabled while this runs and enabled again at the end.
 */
package com.ixdaza.MapInterface;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixdaza.helper.ViewHelper;

final class CallPhoneListener implements View.OnClickListener {
	final SelectPoiActivity2 activity;

	CallPhoneListener(final SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// A null or empty number does nothing and leaves the views as they are.
		if (activity.phoneNumber != null && !activity.phoneNumber.equals("")) {

			ViewHelper.setViewsEnabled(activity.viewsList, false);
			// The space test comes before the colon test, and only the text after the first colon
			// is kept. For example, "Tel:123 456" becomes "123 456" and then ["123", "456"]. The
			// stripped value is written back to activity.phoneNumber, so on a later tap "123 456"
			// has no colon, indexOf gives -1, and the substring starts at 0.
			if (activity.phoneNumber.indexOf(" ") != -1) {
				activity.phoneNumber = activity.phoneNumber.substring(
						activity.phoneNumber.indexOf(":") + 1,
						activity.phoneNumber.length());
				final String[] phoneNumbers = activity.phoneNumber.split(" ");

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						SelectPoiActivity2.instance);
				builder.setTitle("请选择号码")
						.setItems(phoneNumbers,
								new PhoneDialListener(this, phoneNumbers));
				builder.create().show();
			} else if (activity.phoneNumber.indexOf(":") != -1) {
				final String phoneNumber = activity.phoneNumber.substring(
						activity.phoneNumber.indexOf(":") + 1,
						activity.phoneNumber.length());
				final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phoneNumber));
				activity.startActivity(dialIntent);
			}
			// This runs as soon as show() returns, not when the dialog is dismissed, because an
			// AlertDialog's show does not block.
			ViewHelper.setViewsEnabled(activity.viewsList, true);
		}

	}
}
