/*
 * Acts as the back button of the transfer plan screen. It finishes BusLinePlanActivity2 and starts
 * SearchLineActivity from the static appContext.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

/**
 * 公交换乘导航返回按钮
 */
final class BusLinePlanBackListener implements View.OnClickListener {
	private BusLinePlanActivity2 activity;

	BusLinePlanBackListener(BusLinePlanActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// finish() only schedules the close, so startActivity below still runs.
		activity.finish();
		Intent intent = new Intent(BusLinePlanActivity2.appContext,
				SearchLineActivity.class);
		activity.startActivity(intent);
	}

}
