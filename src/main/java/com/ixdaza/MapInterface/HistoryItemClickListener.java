package com.ixdaza.MapInterface;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

//点击历史记录项时将其名称发回搜索界面并关闭
final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	// 使用该对象的主要目的是用来调用HistoryActivity类中的方法
	private HistoryActivity historyActivity;

	HistoryItemClickListener(
			HistoryActivity historyActivity) {
		this.historyActivity = historyActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each history row map must hold a "name" entry. The name is sent through searchTextSetHandler
		// before this screen closes.
		String historyName = ((java.util.Map) historyActivity.historyData.get(position)).get("name")
				.toString();
		Message msg = Message.obtain();
		msg.obj = historyName;
		SearchLineActivity.searchTextSetHandler.sendMessage(msg);
		historyActivity.finish();
	}
}
