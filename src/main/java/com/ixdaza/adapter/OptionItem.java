/*
 * One fixed option row, whose label is resolved from a string resource once, at construction.
 */
package com.ixdaza.adapter;

import android.content.res.Resources;

/***
 * 选项列表里显示的对象
 * 
 */
public final class OptionItem {
	public final CharSequence label;
	private OptionListAdapter owner;

	public OptionItem(OptionListAdapter owner, Resources resources, int nameId) {
		this.owner = owner;
		label = resources.getString(nameId);
	}
}
