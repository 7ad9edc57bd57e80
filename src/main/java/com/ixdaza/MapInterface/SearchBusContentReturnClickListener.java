/*
 * Closes the route screen, the plan screen if it is open, and this screen, then starts a new
 * SearchLineActivity.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

/**
 * 公交返回按钮事件监听类. 当点击后,结束当前Activity,进入查询公交界面.
 */
final class SearchBusContentReturnClickListener implements
		View.OnClickListener {

	private SearchBusContentActivity activity;

	SearchBusContentReturnClickListener(SearchBusContentActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// activeInstance must be non-null here. Only the plan activity instance is null-checked.
		SearchLineActivity.activeInstance.finish();
		if (BusLinePlanActivity2.instance != null)
			BusLinePlanActivity2.instance.finish();
		activity.finish();
		// The new route screen is started after all the old screens have been finished.
		Intent intent = new Intent(activity.context, SearchLineActivity.class);
		activity.startActivity(intent);
	}
}
