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
	 * Shows the chooser first, then marks start as being chosen, stores the end text as endCity
	 * and disables buttons.
	 */
	public final void onClick(View v) {
		SearchLineActivity.access$200(activity).show();
		SearchLineActivity.currentPoint = "START";
		SearchLineActivity.middlePointLabel = "START";
		AppState.endCity = SearchLineActivity.endPointText.getText().toString();
		ViewHelper.setViewsEnabled(activity.buttonList, false);
	}
}
