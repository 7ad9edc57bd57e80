/*
 * Click listener that passes the click straight to the activity's closeSearchPanel.
 */
package com.ixdaza.MapInterface;

import android.view.View;

final class SearchLineRunClickListener implements View.OnClickListener {

	private SearchLineActivity activity;

	SearchLineRunClickListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.closeSearchPanel();
	}
}
