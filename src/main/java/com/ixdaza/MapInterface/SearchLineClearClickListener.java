package com.ixdaza.MapInterface;

import android.view.View;

import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextFiles;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Search bus line button Click Listener: cleans up overlay info, starts the
 * search and stores the start and end points in the history. 
 */
final class SearchLineClearClickListener 
	implements View.OnClickListener {
	private SearchLineActivity searchLineActivity;
	
	SearchLineClearClickListener(SearchLineActivity searchLine){
		this.searchLineActivity = searchLine;
	}

	/**
	 * The previous line's overlay and stations are cleared before the new search starts. Start and
	 * end texts are then stored together in the history file that HistoryActivity reads.
	 */
	@Override
	public final void onClick(View v) {
		MapOverlayLayout.busOverlay=null;
		MapOverlayLayout.stationList=null;
		AppState.stationName = "";
		AppState.pathName = "";
		searchLineActivity.startSearch();
		String historyDir = new String("/sdcard/ixdaza/favorites/");
		String[] paths = new String[] { SearchLineActivity.startPointText.getText().toString(),
				SearchLineActivity.endPointText.getText().toString() };
		TextFiles.writeLines(paths, historyDir, "history.txt");
	}
}
