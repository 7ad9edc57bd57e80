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
	private NewSearchActivity activity;
	
	SearchSuggestionClickListener(NewSearchActivity activity){
		this.activity = activity;
	}

	/**
	 * position indexes suggestData. Each entry must be a map holding a "name" key, or the toString
	 * call throws.
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		String name = ((HashMap<?, ?>)activity.suggestData.get(position)).get("name").toString();
		activity.searchEdit.setText(name);
		activity.historyLayout.setVisibility(View.INVISIBLE);
	}
}
