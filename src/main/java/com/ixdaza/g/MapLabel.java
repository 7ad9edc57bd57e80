/*
 * Pairs label text with an optional bitmap icon, which is null by default.
 */
package com.ixdaza.g;

import android.graphics.Bitmap;

public final class MapLabel {
	public String text = "";
	public Bitmap icon = null;
}
