/*
 * Search closes the bus plan screen and opens the line search screen, the same as retry.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

final class BusLinePlanSearchClickListener implements View.OnClickListener {
	/**
	 * The constructor
	 */
	BusLinePlanSearchClickListener(BusLinePlanActivity act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		// finish only marks the activity as finishing, so startActivity still works on it just
		// after.
		activity.finish();
		Intent intent = new Intent(activity, SearchLineActivity.class);
		activity.startActivity(intent);
	}

	private BusLinePlanActivity activity;
}
