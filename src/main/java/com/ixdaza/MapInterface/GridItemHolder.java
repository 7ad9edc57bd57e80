/*
 * Holds the icon and label views of one search grid cell, which NewSearchGridAdapter fills.
 */
package com.ixdaza.MapInterface;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * SearchGrid 子项辅助类
 */
final class GridItemHolder {

	private NewSearchActivity activity;

	ImageView icon;
	TextView label;

	GridItemHolder(NewSearchActivity activity) {
		this.activity = activity;
	}
}
