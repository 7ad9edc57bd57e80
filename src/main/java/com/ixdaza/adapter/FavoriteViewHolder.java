/*
 * Holds one favorite row's date, name, delete and ok views, cached at inflation and reused when
 * the row is recycled.
 */
package com.ixdaza.adapter;

import android.widget.Button;
import android.widget.TextView;

final class FavoriteViewHolder {
	/***
	 * 显示收藏记录创建时间
	 */
	TextView dateView;
	/***
	 * 显示收藏记录名称
	 */
	TextView nameView;
	/***
	 * 删除收藏记录
	 */
	Button deleteButton;
	/***
	 * 确认前往收藏记录
	 */
	Button okButton;
	
	private FavoriteAdapter adapter;
	
	
	FavoriteViewHolder(FavoriteAdapter adapter) {
		this.adapter = adapter;
	}
}
