package com.ixdaza.MapInterface;

import android.view.View;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextFiles;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Search Button ClickListener, Change endName，save searchKey。 
 */
final class SearchButtonClickListener 
	implements View.OnClickListener {
	private NewSearchActivity _this;
	
	SearchButtonClickListener(NewSearchActivity _this){
		this._this = _this;
	}

	/**
	 * The history file is reread after the write so the key just searched shows in the list.
	 */
	@Override
	public final void onClick(View v) {
		MapOverlayLayout.notifyMapLock();
		_this.historyLayout.setVisibility(View.INVISIBLE);
		AppState.endName = AppConstants.searchKind;
		AppState.zoomLevel = 1;
		NewSearchActivity.search(_this);
		
		// Storing a search key
		String wirteKey=_this.searchEdit.getText().toString();
		String equipPath = new String("/sdcard/ixdaza/favorites/");
		// The text is stored as typed, so an empty search key is written too.
		String[] paths = new String[] { wirteKey};
		TextFiles.writeLines(paths, equipPath, "history_seachKey.txt");
		_this.historyKeys.clear();
		// The same path as equipPath plus the file name passed to writeLines.
		_this.historyKeys=_this.historyKeys = TextFiles.readLines("/sdcard/ixdaza/favorites/history_seachKey.txt");
		_this.loadHistory(_this.historyKeys);
	}
}
