package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

/**
 * Search Item TouchListener, set icons background. 
 */
final class SearchItemTouchListener 
	implements View.OnTouchListener {
	private NewSearchActivity _this;
	
	SearchItemTouchListener(NewSearchActivity _this){
		this._this = _this;
	}

	/**
	 * A press swaps a category icon for its matching entry in iconRes, and a release swaps it
	 * back. Both arrays must be index-matched. The event is never consumed.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			for (int i = 0; i < _this.categoryIcons.length; i++) {
				if (v.getBackground() != null && v.getBackground().getConstantState() == _this.getResources().getDrawable(_this.categoryIcons[i]).getConstantState()) {
					v.setBackgroundResource(_this.iconRes[i]);
					break;
				}
			}
		}

		// 1 is MotionEvent.ACTION_UP.
		if (1 == event.getAction()) {
			for (int i = 0; i < _this.categoryIcons.length; i++) {
				if (v.getBackground() != null && v.getBackground().getConstantState() == _this.getResources().getDrawable(_this.iconRes[i]).getConstantState()) {
					v.setBackgroundResource(_this.categoryIcons[i]);
					return false;
				}
			}
			return false;
		}

		return false;
	}
}
