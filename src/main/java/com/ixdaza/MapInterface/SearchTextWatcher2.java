package com.ixdaza.MapInterface;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * TextWatcher, monitoring search text changes, and automatic response. Automatic
 * display and fill type of suggestion search. 
 */
final class SearchTextWatcher2 
	implements TextWatcher {
	private NewSearchActivity _this;
	
	SearchTextWatcher2(NewSearchActivity _this){
		this._this = _this;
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
		String key = _this.searchEdit.getText().toString().trim();
		if (key.equals("") || key == "") {
			_this.historyLayout.setVisibility(View.GONE);
		} else {
			_this.historyLayout.setVisibility(View.VISIBLE);
			_this.filterSuggestions(key.trim());
			// filterSuggestions must fill suggestData before this check.
			if (_this.suggestData.isEmpty()) {
				_this.historyLayout.setVisibility(View.GONE);
			} else {
				_this.fillList(_this.suggestList, _this.suggestData);
			}
		}
	}
}
