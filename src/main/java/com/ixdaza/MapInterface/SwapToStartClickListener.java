package com.ixdaza.MapInterface;

import android.view.View;

import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;

final class SwapToStartClickListener implements View.OnClickListener {

	private SearchLineActivity activity;

	SwapToStartClickListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	/**
	 * Marks start as being chosen, stores the end text as endCity, disables buttons, then shows
	 * the chooser.
	 */
	public final void onClick(View v) {
		SearchLineActivity.currentPoint = "START";
		SearchLineActivity.middlePointLabel = "START";
		AppState.endCity = SearchLineActivity.endPointText.getText().toString();
		ViewHelper.setViewsEnabled(activity.buttonList, false);
		SearchLineActivity.createButtonListDialog(activity).show();
	}
}
