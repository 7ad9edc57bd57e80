/*
 * Closes the bus plan screen and opens the line search screen.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

final class BusLinePlan2BackListener implements
		android.view.View.OnClickListener {

	BusLinePlan2BackListener(BusLinePlanActivity2 act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		// finish only marks the activity as finishing, so startActivity still works on it just
		// after.
		activity.finish();
		Intent intent = new Intent(BusLinePlanActivity2.appContext,
				SearchLineActivity.class);
		activity.startActivity(intent);
	}

	private BusLinePlanActivity2 activity;
}
