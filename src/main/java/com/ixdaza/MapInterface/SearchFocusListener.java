package com.ixdaza.MapInterface;

import android.view.View;

/**
 * Switches the background of a search box when its focus changes. 
 */
final class SearchFocusListener 
	implements View.OnFocusChangeListener {
	private NewSearchActivity activity;
	
	SearchFocusListener(NewSearchActivity activity){
		this.activity = activity;
	}

	/**
	 * Focused boxes get the chosen background, and unfocused ones the normal background.
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (false == hasFocus) {
			v.setBackgroundResource(R.drawable.search_list_normal);
		}else {
			v.setBackgroundResource(R.drawable.search_list_choose);
		}
	}
}
