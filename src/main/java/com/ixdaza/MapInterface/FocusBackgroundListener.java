/*
 * Swaps a view's background between two drawables when focus changes: search_list_choose while
 * focused and search_list_normal otherwise. The activity supplies the resources the drawables come
 * from.
 */
package com.ixdaza.MapInterface;

import android.view.View;

//为搜索框添加背景,获得焦点时切换背景
final class FocusBackgroundListener implements View.OnFocusChangeListener {
	// 用于获取背景资源
	private NewSearchActivity activity;

	FocusBackgroundListener(
			NewSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			v.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.search_list_normal));
		} else {
			v.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.search_list_choose));
		}
	}
}
