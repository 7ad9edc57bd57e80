/*
 * Four static ints, so a single exclusion rectangle is shared by all tiles at any one time.
 */
package com.ixdaza.mapview;

/**
 * Tile-local rectangle kept free of labels by TileRenderer.addLabelViews/addScaledLabelViews.
 */
public final class MapState {
	public static int excludeLeft;
	public static int excludeRight;
	public static int excludeTop;
	public static int excludeBottom;
}
