package com.ixdaza.MapInterface;

import android.view.View;
import android.widget.AdapterView;

import com.ixdaza.mapview.MapOverlayLayout;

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
		case 1:// 检查更新
			activity.openCheckUpdate();
			break;
		case 2:// 地图锁定
			MapOverlayLayout.notifyMapLock();
			activity.openMapLock();
			break;
		case 3:// 帮助
			activity.helpInfo();
			break;
		case 4:// 关于
			activity.about();
			break;
		default:
			break;
		}
	}

	private MoreActivity activity;
}
