package com.ixdaza.mapview;

final class LongClickRunnable implements Runnable {
    private MapOverlayLayout owner;

    LongClickRunnable(MapOverlayLayout layout) {
        super();
        this.owner = layout;
    }

    @Override
    public final void run() {
        --this.owner.pressCountdown;
        if(this.owner.pressCountdown <= 0 && !this.owner.dragging && !this.owner.cancelled) {
            MapOverlayLayout.tileMapView.removeAllViews();
            this.owner.performLongClick();
        }
    }
}
