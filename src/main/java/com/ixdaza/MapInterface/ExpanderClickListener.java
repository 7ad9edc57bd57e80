/*
 * Opens or closes a bus plan result section on each tap. expandableLayout flips between GONE and
 * VISIBLE with a matching expander icon, and detailLayout flips the same way.
 */
package com.ixdaza.MapInterface;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Using bus plan result node control button event handler, when the user
 * selects a category, the expand / collapse the corresponding category. 
 */
final class ExpanderClickListener 
	implements View.OnClickListener {
	private SearchBusContentActivity activity;
	
	private final LinearLayout expandableLayout;
	private final ImageView expanderIcon;
	private final LinearLayout detailLayout;
	
	ExpanderClickListener(SearchBusContentActivity activity, LinearLayout expandableLayout, ImageView expanderIcon, LinearLayout detailLayout){
		this.activity = activity;
		this.expandableLayout = expandableLayout;
		this.expanderIcon = expanderIcon;
		this.detailLayout = detailLayout;
	}

	@Override
	public final void onClick(View v) {
		// An INVISIBLE layout matches neither branch and is left as is.
		if (expandableLayout.getVisibility() == View.GONE) {
			expandableLayout.setVisibility(View.VISIBLE);
			expanderIcon.setBackgroundResource(R.drawable.ra_expander_maximized);
		} else if (expandableLayout.getVisibility() == View.VISIBLE) {
			expandableLayout.setVisibility(View.GONE);
			expanderIcon.setBackgroundResource(R.drawable.ra_expander_minimized);
		}
		// detailLayout toggles on its own state, not on expandableLayout's, so the two stay in
		// step only if they start with the same visibility.
		if (detailLayout.getVisibility() == View.GONE)
			detailLayout.setVisibility(View.VISIBLE);
		else if (detailLayout.getVisibility() == View.VISIBLE) {
			detailLayout.setVisibility(View.GONE);
		}
	}
}
