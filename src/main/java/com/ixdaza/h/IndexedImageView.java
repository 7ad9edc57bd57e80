/*
 * An ImageView that carries a public, mutable integer index given at construction.
 */
package com.ixdaza.h;

import android.content.Context;
import android.widget.ImageView;

public final class IndexedImageView extends ImageView {
	public int index;

	public IndexedImageView(Context context, int index) {
		super(context);
		this.index = index;
	}
}
