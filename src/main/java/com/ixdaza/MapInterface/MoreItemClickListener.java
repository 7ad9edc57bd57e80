/*
 * Sends each row of the More list to its action, chosen only by the row position 0 to 4.
 */
package com.ixdaza.MapInterface;

import android.view.View;
import android.widget.AdapterView;

/**
 * Defines a listener that is notified when an item in a list view is clicked
 * 
 */
final class MoreItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The constructor
	 */
	MoreItemClickListener(MoreActivity act) {
		activity = act;
	}

	@Override
	public final void onItemClick(AdapterView av, View v, int pos, long idt) {
		switch (pos) {
		case 0:// 系统信息
			activity.openSysInfo();
			break;
		case 1:// 清空历史记录
			MoreActivity.confirmClearHistory(activity);
			break;
		case 2:// 检查更新
			MoreActivity.checkUpdate(activity);
			break;
		case 3:// 关于
			MoreActivity.openAbout(activity);
			break;
		case 4:// 帮助
			MoreActivity.openHelp(activity);
			break;
		// Positions above 4 do nothing, so extra rows need a matching case here.
		default:
			break;
		}
	}

	private MoreActivity activity;
}
