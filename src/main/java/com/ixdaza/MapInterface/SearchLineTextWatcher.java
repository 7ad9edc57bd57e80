/*
 * TextWatcher for SearchLineActivity. Only onTextChanged has a body; the before and after
 * callbacks do nothing.
 */
package com.ixdaza.MapInterface;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchLineTextWatcher implements TextWatcher{
	private SearchLineActivity activity;
	
	SearchLineTextWatcher(SearchLineActivity activity) {
		this.activity=activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the static startPointText, not the edited text s, whichever field this watcher is
		// attached to.
		SearchLineActivity.startPointText.getText().toString().trim();
	}

	}
