/*
 * Opens a location-mode dialog on click. It first hides the activity's history list, then fills
 * the shared builder with a title and the items array, using a LocationModeListener built from
 * this object. The builder is reused, so each click overwrites its title and items before creating
 * a new dialog. activity is package-visible and final, so code in the package that holds this
 * listener can reach the activity.
 */
package com.ixdaza.MapInterface;

import android.app.AlertDialog;
import android.view.View;

// 设置监听器
final class SearchTypeClickListener implements View.OnClickListener {
	final NewSearchActivity activity;
	// (Builder用来创建复杂的AlertDialog对象)
	private final AlertDialog.Builder builder;
	private final String[] items;
	
	// 构造函数，对Builder，String数组进行初始化
	SearchTypeClickListener(NewSearchActivity activity,
			AlertDialog.Builder builder,
			String[] items) {
		this.activity = activity;
		this.builder = builder;
		this.items = items;
	}

	// 点击时弹出搜索位置选择对话框
	@Override
	public final void onClick(View v) {
		activity.historyLayout.setVisibility(View.GONE);

		// 设置按钮Dialog的标题
		builder.setTitle("请选择搜索位置").setItems(items,
				new LocationModeListener(this));
		builder.create().show();
	}
}
