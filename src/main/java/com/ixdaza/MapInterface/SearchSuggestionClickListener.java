package com.ixdaza.MapInterface;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Search suggested drop-down list ItemClickListener, Search terms and hide the
 * suggested drop-down list. 
 */
final class SearchSuggestionClickListener 
	implements AdapterView.OnItemClickListener {
	private NewSearchActivity _this;
	
	SearchSuggestionClickListener(NewSearchActivity _this){
		this._this = _this;
	}

	/**
	 * arg2 indexes suggestData. Each entry must be a map holding a "name" key, or the toString
	 * call throws.
	 */
	@Override
	public final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		String name = ((HashMap<?, ?>)_this.suggestData.get(arg2)).get("name").toString();
		_this.searchEdit.setText(name);
		_this.historyLayout.setVisibility(View.INVISIBLE);
	}
}
