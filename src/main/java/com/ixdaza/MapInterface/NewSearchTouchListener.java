/*
 * Tells the map overlay about every touch on the search view and leaves the event unconsumed.
 */
package com.ixdaza.MapInterface;

import android.view.MotionEvent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Notifies the map lock when the search view is touched
 * 
 */
final class NewSearchTouchListener implements View.OnTouchListener {
    /**
     * The constructor
     */
    NewSearchTouchListener(NewSearchActivity act) {
        activity = act;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        MapOverlayLayout.notifyMapLock();
        // Returning false lets the view's normal touch handling still run.
        return false;
    }

    private NewSearchActivity activity;
}
