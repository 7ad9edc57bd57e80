/*
 * Starts a category search from a grid click, using the entered keyword and the clicked category.
 * It resets the shared search state in AppState, clears the map overlay, builds a request for the
 * current search mode and starts it in a receiver thread. It then opens the wait screen and saves
 * the keyword to the history file, then reloads the history list.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextFiles;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Starts a category search for the entered keyword
 * 
 */

final class NewSearchItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The constructor
     */
    NewSearchItemClickListener(NewSearchActivity act) {
        activity = act;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag, name, code and icon arrays are all indexed by the clicked position, so they
        // must have the same length and order as the grid items.
        FindActivity.keyword = activity.categoryTags[position];
        activity.historyLayout.setVisibility(View.INVISIBLE);
        activity.clickedPosition = position;

        LinearLayout layout = (LinearLayout) view;
        // Expects each item view to be a LinearLayout whose first child is an ImageView; any other
        // layout makes these casts throw.
        ImageView image = (ImageView) layout.getChildAt(0);
        image.setBackgroundResource(activity.iconRes[position]);
        String cate = activity.categoryNames[position];
        String key = activity.searchEdit.getText().toString();

        NewSearchActivity.lastKeyword = activity.categoryNames[position];

        AppState.walkingMode = false;
        // Clears every overlay view so markers from an earlier search do not stay on the map.
        MapOverlayLayout.overlayTileView.removeAllViews();
        AppState.startName = AppConstants.searchAction;
        AppState.endName = AppConstants.searchKind;
        AppState.startAddress = "";
        AppState.stationName = "";
        AppState.isSearchOpen = false;
        AppState.keyword = key;
        AppState.category = activity.categoryCodes[position];
        // clickedPosition was just set to position, so this is the clicked category's name.
        AppState.city = activity.categoryNames[activity.clickedPosition];
        AppState.zoomLevel = 1;
        RequestBuilder rb = new RequestBuilder();
        String requestString = "";
        // Modes 0 and 1 both use buildRequest14, passing the mode as its last argument, and mode 2
        // uses buildRequest15. Any other mode leaves the request string empty, and the thread
        // below is still started.
        switch (activity.searchMode) {
            case 0:
                requestString = rb.buildRequest14(key, activity.categoryNames[activity.clickedPosition], 0);
                break;
            case 1:
                requestString = rb.buildRequest14(key, activity.categoryNames[activity.clickedPosition], 1);
                break;
            case 2:
                requestString = rb.buildRequest15(key, activity.categoryNames[activity.clickedPosition]);
                break;
            default:
                break;
        }

        // The current time in milliseconds, as a decimal string, is passed as the first argument
        // of startRequest.
        long timeOfDay = System.currentTimeMillis();
        ResponseReceiverThread receiver = new ResponseReceiverThread();
        receiver.startRequest(new StringBuilder().append(timeOfDay).toString(), requestString);

        Intent searchWaitIntent = new Intent(activity, WaitActivity.class);
        // The wait screen reads the "key" extra as its progress message: the searching text, a
        // line break and the category name.
        searchWaitIntent.putExtra("key", activity.getResources().getString(R.string.search_now) + "\n" + cate);
        activity.startActivity(searchWaitIntent);
        
        // The keyword is written to the history file before it is read back, so the reload below
        // already includes this search.
        TextFiles.writeLines(new String[]{activity.searchEdit.getText().toString()}, new String(
                "/sdcard/ixdaza/favorites/"), "history_seachKey.txt");
        activity.historyKeys.clear();
        // The cleared list is replaced by a fresh read of the file, then passed to loadHistory to
        // refresh the shown history.
        activity.historyKeys = activity.historyKeys = TextFiles
                .readLines("/sdcard/ixdaza/favorites/history_seachKey.txt");

        activity.loadHistory(activity.historyKeys);
    }

    private NewSearchActivity activity;
}
