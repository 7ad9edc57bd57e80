/*
 * Plain data holder. CacheStore.addLabels writes every field except subType into one label record.
 */
package com.ixdaza.g;

import android.graphics.Bitmap;

/**
 * A map label laid out by TileRenderer: its rendered text bitmap, size and tile-local position,
 * the name, the info string (level, or "2,dx,dy," offsets for road names) and the feature type.
 */
public final class LabelItem {
	public Bitmap bitmap;
	public int width;
	public int height;
	public int x;
	public int y;
	public String name;
	public String info;
	public int type;
	public int subType;
}
