/*
 * Runs a new search from the search screen and records its key. The map is locked, the history is
 * hidden, endName is set to the search kind and zoom is reset to 1 before NewSearchActivity.search
 * runs. The typed key is then written to the history file, which is read back to rebuild the
 * history list.
 */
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
	private NewSearchActivity activity;
	
	SearchButtonClickListener(NewSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		MapOverlayLayout.notifyMapLock();
		activity.historyLayout.setVisibility(View.INVISIBLE);
		AppState.endName = AppConstants.searchKind;
		AppState.zoomLevel = 1;
		NewSearchActivity.search(activity);
		
		// Storing a search key
		String searchKey=activity.searchEdit.getText().toString();
		String historyDir = new String("/sdcard/ixdaza/favorites/");
		// Each click writes one key, passed as a single-element array.
		String[] paths = new String[] { searchKey};
		TextFiles.writeLines(paths, historyDir, "history_seachKey.txt");
		activity.historyKeys.clear();
		// The same path as historyDir plus the file name passed to writeLines.
		activity.historyKeys=activity.historyKeys = TextFiles.readLines("/sdcard/ixdaza/favorites/history_seachKey.txt");
		// The list just read back is shown, so it includes the key written above.
		activity.loadHistory(activity.historyKeys);
	}
}
