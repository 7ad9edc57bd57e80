/*
 * Keeps NewSearchActivity's suggestion list in step with the search box. On every change it has
 * the activity filter suggestions for the trimmed text, then shows or hides historyLayout
 * depending on whether suggestData ended up empty.
 */
package com.ixdaza.MapInterface;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * TextWatcher, monitoring search text changes, and automatic response. Automatic
 * display and fill type of suggestion search. 
 */
final class SuggestionTextWatcher 
	implements TextWatcher {
	private NewSearchActivity activity;
	
	SuggestionTextWatcher(NewSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Reads the edit box rather than s. A blank key hides the list, and a key with no suggestions
	 * hides it too.
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		String key = activity.searchEdit.getText().toString().trim();
		// Text made only of whitespace trims to the empty string, so it also hides the list.
		if (key.equals("") || key == "") {
			activity.historyLayout.setVisibility(View.GONE);
		} else {
			activity.historyLayout.setVisibility(View.VISIBLE);
			// key is already trimmed, so the second trim leaves it as it is.
			activity.filterSuggestions(key.trim());
			// filterSuggestions must fill suggestData before this check.
			if (activity.suggestData.isEmpty()) {
				activity.historyLayout.setVisibility(View.GONE);
			} else {
				activity.fillList(activity.suggestList, activity.suggestData);
			}
		}
	}
}
