/*
 * Click handler for a favorite row's buttons. A click whose view id matches the delete button
 * opens a yes/no prompt wired to the confirm and cancel listeners. A click matching the ok button
 * opens the favorite at the stored position and finishes the hosting activity, which requires
 * context to be an Activity.
 */
package com.ixdaza.adapter;

import android.app.Activity;
import android.view.View;

final class ItemActionListener implements View.OnClickListener {

	FavoriteAdapter owner;
	// 位置标识
	int position;

	ItemActionListener(FavoriteAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	public final void onClick(View v) {
		int id = v.getId();

		// 删除收藏夹
		if (id == owner.holder.deleteButton.getId()) {

			owner.dialogBuilder
					.setMessage("真的要删除该记录吗？")
					.setPositiveButton("是", new DeleteConfirmListener(this))
					.setNegativeButton("否", new DeleteCancelListener(this));

			owner.dialogBuilder.create().show();
		}
		// 确定前往
		if (id == owner.holder.okButton.getId()) {
			owner.openFavorite(position);
			((Activity) owner.context).finish();
		}
	}
}
