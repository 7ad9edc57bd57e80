/*
 * Shows the Help screen: HELP_TEXT, a fixed guide to the map, search, route, city switching,
 * favourites, offline maps and the More menu, in a padded text view inside a ScrollView so the
 * long text can scroll.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 帮助: a short text on the app's screens.
 */
public class HelpActivity extends Activity {
	/**
	 * Package-private and static, so other classes in the package can read the same text.
	 */
	static final String HELP_TEXT = "地图：拖动平移，点击放大、缩小按钮或音量键缩放，点击定位按钮显示当前位置。\n\n"
			+ "搜索：输入关键字查找当前位置附近或本城市的地点，结果列表和地图标注可以互相切换。\n\n"
			+ "路线：选择起点和终点（我的位置、地图上的点、收藏夹或历史记录），查询公交换乘或驾车路线。\n\n"
			+ "切换城市：在菜单中选择省份和城市，地图移到该城市。\n\n"
			+ "收藏：在地点详情中点“更多”加入收藏夹；在菜单“收藏”中可在地图上查看或删除。\n\n"
			+ "离线地图：在菜单中按省份下载离线地图包，可暂停和继续；也可把地图包复制到存储卡的 mapdata/zip 目录导入。\n\n"
			+ "更多：系统信息、清空历史记录、检查更新、关于和帮助。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("帮助");
		TextView textView = new TextView(this);
		textView.setPadding(20, 20, 20, 20);
		textView.setTextSize(16);
		textView.setText(HELP_TEXT);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
