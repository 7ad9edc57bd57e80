/*
 * Listens to text changes on a search field. On each change it reads and trims the end-point
 * field's text, and the before- and after-change callbacks have empty bodies.
 */
package com.ixdaza.MapInterface;

import android.text.Editable;
import android.text.TextWatcher;

//当输入框中文字改变时触发
final class SearchTextWatcher implements TextWatcher {
	private SearchLineActivity searchLineActivity;

	SearchTextWatcher(SearchLineActivity searchLineActivity) {
		this.searchLineActivity = searchLineActivity;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		SearchLineActivity.endPointText.getText().toString().trim();
	}
	@Override
	public final void afterTextChanged(Editable s) {}
}
