/*
 * Swaps a category icon between its normal and pressed images while it is touched. The view's
 * background is matched by constant state against the parallel arrays categoryIcons and iconRes.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

/**
 * Search Item TouchListener, set icons background. 
 */
final class SearchItemTouchListener 
	implements View.OnTouchListener {
	private NewSearchActivity activity;
	
	SearchItemTouchListener(NewSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// On press, the first index whose categoryIcons drawable matches the background picks the
		// iconRes image at the same index.
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			for (int i = 0; i < activity.categoryIcons.length; i++) {
				if (v.getBackground() != null && v.getBackground().getConstantState() == activity.getResources().getDrawable(activity.categoryIcons[i]).getConstantState()) {
					v.setBackgroundResource(activity.iconRes[i]);
					break;
				}
			}
		}

		// Action 1 is ACTION_UP, which restores the normal icon. Every path returns false, so the
		// touch is not consumed and click handling still runs.
		if (1 == event.getAction()) {
			for (int i = 0; i < activity.categoryIcons.length; i++) {
				if (v.getBackground() != null && v.getBackground().getConstantState() == activity.getResources().getDrawable(activity.iconRes[i]).getConstantState()) {
					v.setBackgroundResource(activity.categoryIcons[i]);
					return false;
				}
			}
			return false;
		}

		return false;
	}
}
