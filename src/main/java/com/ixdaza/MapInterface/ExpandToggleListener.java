/*
 * Toggles a section of SearchBusContentActivity on each click. It flips expandLayout and
 * detailLayout between GONE and VISIBLE and switches the expander icon to match expandLayout.
 */
package com.ixdaza.MapInterface;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class ExpandToggleListener implements View.OnClickListener {
	private SearchBusContentActivity activity;
	private final LinearLayout expandLayout;
	private final LinearLayout detailLayout;
	private final ImageView expandIcon;

	ExpandToggleListener(SearchBusContentActivity activity,
			LinearLayout expandLayout, ImageView expandIcon,
			LinearLayout detailLayout) {
		this.activity = activity;
		this.expandLayout = expandLayout;
		this.expandIcon = expandIcon;
		this.detailLayout = detailLayout;
	}

	@Override
	public final void onClick(View view) {
		// A layout that is INVISIBLE matches neither branch, so it and the icon stay as they are.
		if (expandLayout.getVisibility() == View.GONE) {
			expandLayout.setVisibility(View.VISIBLE);
			expandIcon.setBackgroundResource(R.drawable.ra_expander_maximized);
		} else if (expandLayout.getVisibility() == View.VISIBLE) {
			expandLayout.setVisibility(View.GONE);
			expandIcon.setBackgroundResource(R.drawable.ra_expander_minimized);
		}

		// detailLayout flips on its own state, not expandLayout's. If the two start in different
		// states, for example GONE and VISIBLE, they stay opposite on every click.
		if (detailLayout.getVisibility() == View.GONE) {
			detailLayout.setVisibility(View.VISIBLE);
			return;
		}

		if (detailLayout.getVisibility() == View.VISIBLE) {
			detailLayout.setVisibility(View.GONE);
		}
	}

}
