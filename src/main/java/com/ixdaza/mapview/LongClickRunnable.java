/*
 * Delayed press check: decrements the owner's clickCount and, at zero or below with no far move or
 * handled click, clears the overlay views and fires a long click.
 */
package com.ixdaza.mapview;

final class LongClickRunnable implements Runnable {
    private MapOverlayLayout owner;

    LongClickRunnable(MapOverlayLayout layout) {
        super();
        this.owner = layout;
    }

    @Override
    public final void run() {
        --this.owner.clickCount;
        if(this.owner.clickCount <= 0 && !this.owner.movedFar && !this.owner.clickHandled) {
            MapOverlayLayout.overlayTileView.removeAllViews();
            this.owner.performLongClick();
        }
    }
}
