/*
 * Drives the map screen's options menu under Robolectric and follows each entry into the screen it
 * starts. Every test starts from an emptied card and a freshly launched mapIndex. pick builds the
 * menu, selects an entry by its shown title and returns the intent the map started, and each
 * screen is then built from that same intent. Many checks read static state shared across the app
 * (mapIndex, AppState, RequestBuilder, MapOverlayLayout), so a test sets that state before acting
 * and reads it only after AppHarness.settle has let queued work run.
 */
package com.ixdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixdaza.MapInterface.AboutActivity;
import com.ixdaza.MapInterface.ChangeCityActivity;
import com.ixdaza.MapInterface.DownLoadActivity;
import com.ixdaza.MapInterface.FavoriteActivity;
import com.ixdaza.MapInterface.HelpActivity;
import com.ixdaza.MapInterface.MoreActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SysInfoActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.g.CityItem;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the map screen's options menu and its screens (city, favourites, More, share). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MenuScreensTest {
	/**
	 * Folder holding the favourites and history files, which the tests write before a screen reads
	 * them and read back after it writes.
	 */
	private static final String DIR = "/sdcard/ixdaza/favorites/";
	/**
	 * One favourite record: name, address, longitude, latitude and two further fields, each ended
	 * by ^.
	 */
	private static final String PEARL = "东方明珠^世纪大道1号^121.499717^31.239702^021-58791888 ^2011年10月20日 10:00:00 ^";
	/**
	 * Written before PEARL, so it becomes row 0 of the favourites list.
	 */
	private static final String BUND = "外滩^中山东一路^121.490317^31.241701^ ^2011年10月21日 11:00:00 ^";
	/**
	 * The launched map, on which onCreateOptionsMenu and onOptionsItemSelected are called
	 * directly.
	 */
	private mapIndex map;

	@Before
	public void start() throws Exception {
		// Clears the card so favourites, history and config left by an earlier test cannot reach
		// this launch.
		AppHarness.clearCard();
		map = AppHarness.launch();
	}

	@Test
	public void menuItemsAndOrderFollowMemory() {
		// memoryMb is read each time the menu is built, so setting it before titles() decides the
		// entries. At 512 the offline-map entry is fourth; at 128 it is gone and the sixth slot
		// has an empty title.
		mapIndex.memoryMb = 512;
		assertEquals("[切换城市, 清空, 收藏, 离线地图, 软件共享, 更多]", titles().toString());
		assertEquals(DownLoadActivity.class.getName(), pick("离线地图").getComponent().getClassName());
		assertShare(pick("软件共享"));
		assertEquals(MoreActivity.class.getName(), pick("更多").getComponent().getClassName());
		// The same map rebuilds its menu from the new value, so no relaunch is needed.
		mapIndex.memoryMb = 128;
		assertEquals("[切换城市, 清空, 收藏, 软件共享, 更多, ]", titles().toString());
		assertShare(pick("软件共享"));
		assertEquals(MoreActivity.class.getName(), pick("更多").getComponent().getClassName());
	}

	@Test
	public void changeCityRecentresResetsAndClearsRouteForm() {
		// Route-form state that a city change must reset, set beforehand so the reset can be seen.
		AppState.startCity = "人民广场";
		MapOverlayLayout.searchActive = true;
		// Built from the intent the menu started, so any extras the map put on it reach
		// ChangeCityActivity.
		ChangeCityActivity screen = Robolectric.buildActivity(ChangeCityActivity.class, pick("切换城市")).setup().get();
		AppHarness.settle(300);
		assertTrue(AppHarness.texts(screen.getWindow().getDecorView()).startsWith("当前城市：上海\n直辖市\n上海\n北京\n天津\n重庆\n"));
		Spinner provinces = screen.findViewById(R.id.switch_pro);
		// Position 1 is the first province after the 直辖市 group, which is listed first.
		assertEquals("广东", provinces.getItemAtPosition(1));
		provinces.setSelection(1);
		AppHarness.settle(300);
		ListView cities = screen.findViewById(R.id.cityList);
		assertEquals("广州", ((CityItem) cities.getItemAtPosition(0)).name);
		// Row 1 of 广东's cities, which must become city code 440300 with cityIndex 1.
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		AppHarness.settle(500);
		assertTrue(screen.isFinishing());
		assertEquals("440300 深圳 1", mapIndex.cityCode + " " + mapIndex.cityName + " " + mapIndex.cityIndex);
		// RequestBuilder's longitude and latitude are only refreshed by updateCenter, so it runs
		// before they are read; the tolerance is 0.01 degree.
		TileMath.updateCenter();
		assertEquals(114.057868, RequestBuilder.longitude, 0.01);
		assertEquals(22.543099, RequestBuilder.latitude, 0.01);
		assertEquals("", AppState.startCity);
		assertTrue(!MapOverlayLayout.searchActive);
	}

	@Test
	public void favouriteOpensOnMapWithItsMarkerThere() throws Exception {
		AppHarness.write(DIR + "favorite.txt", BUND + "\n" + PEARL + "\n");
		FavoriteActivity screen = openFavourites();
		ListView list = screen.findViewById(R.id.favorite_List);
		// Each row shows the name, the address and its 地图 and 删除 buttons, in file order.
		assertEquals("外滩\n中山东一路\n地图\n删除\n东方明珠\n世纪大道1号\n地图\n删除\n", AppHarness.texts(list));
		// Child 1 is PEARL's row, so PEARL's coordinates must become the map centre.
		list.getChildAt(1).findViewById(R.id.mapBtn).performClick();
		AppHarness.settle(500);
		assertTrue(screen.isFinishing());
		TileMath.updateCenter();
		assertEquals(121.499717, RequestBuilder.longitude, 0.0001);
		assertEquals(31.239702, RequestBuilder.latitude, 0.0001);
		View marker = MapOverlayLayout.stationList.get(0).getIcon();
		int[] at = new int[2];
		int[] origin = new int[2];
		marker.getLocationOnScreen(at);
		mapIndex.mapView.getLocationOnScreen(origin);
		// The marker's horizontal middle must sit within 2 px of the map view's centre column.
		assertEquals(origin[0] + mapIndex.screenWidth / 2, at[0] + marker.getWidth() / 2, 2);
		// Its bottom edge, not its middle, sits on the centre row, so the icon's tip marks the
		// point.
		assertEquals(origin[1] + mapIndex.screenHeight / 2, at[1] + marker.getHeight(), 2);
	}

	@Test
	public void favouriteDeleteAsksThenRemovesOnlyThatLine() throws Exception {
		AppHarness.write(DIR + "favorite.txt", BUND + "\n" + PEARL + "\n");
		FavoriteActivity screen = openFavourites();
		ListView list = screen.findViewById(R.id.favorite_List);
		// Row 0 is BUND, the only line that may go.
		list.getChildAt(0).findViewById(R.id.clearBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要删除该记录吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(100);
		// The file keeps PEARL's line with its newline, and the adapter drops to one row, so the
		// file and the list change together.
		assertEquals(PEARL + "\n", AppHarness.read(DIR + "favorite.txt"));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void moreClearsHistoryAfterAsking() throws Exception {
		// Both history files are filled so the test can show that the one confirmation empties
		// both.
		AppHarness.write(DIR + "history.txt", "人民广场\n");
		AppHarness.write(DIR + "history_seachKey.txt", "咖啡\n");
		MoreActivity more = openMore();
		// Opening More has placed the overlay text in the map view; the tap-outside test checks
		// that it is removed again.
		assertTrue(mapIndex.mapView.indexOfChild(mapIndex.mapView.overlayText) != -1);
		tap(more, "清空历史记录");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要清空历史记录吗？", shadowOf(ask).getMessage().toString());
		// The question alone changes nothing; the history stays until the positive button is
		// pressed.
		assertEquals("人民广场\n", AppHarness.read(DIR + "history.txt"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(100);
		// Concatenating the two reads checks that both files are empty in one assertion.
		assertEquals("", AppHarness.read(DIR + "history.txt") + AppHarness.read(DIR + "history_seachKey.txt"));
		assertEquals("历史数据已清空", ShadowToast.getTextOfLatestToast());
		assertTrue(more.isFinishing());
	}

	@Test
	public void moreSystemInfoShowsTheFigures() {
		tap(openMore(), "系统信息");
		Activity info = build(SysInfoActivity.class);
		String texts = AppHarness.texts(info.getWindow().getDecorView());
		// The launch has already talked to the server, so both counters are positive. The screen
		// shows them in whole KB by integer division, for example 5000 bytes shows as 4KB.
		assertTrue(AppState.sentBytes > 0 && AppState.receivedBytes > 0);
		// DPI：160 follows from the mdpi qualifier in @Config.
		for (String line : new String[] { "平台：android：", "发送：" + AppState.sentBytes / 1024 + "KB", "接收：" + AppState.receivedBytes / 1024 + "KB",
				"可用内存：", "中点：121.47", "缩放：" + mapIndex.zoomLevel, "位置区域码：", "DPI：160" }) {
			assertTrue(line + " in " + texts, texts.contains(line));
		}
	}

	@Test
	public void moreCheckUpdateSendsOnceAndRefusesARepeat() {
		AppHarness.waitUntil(10000, () -> "更新提示".equals(title())); // the start's daily check
		// Kept so the reply to the manual check can be told apart from the daily dialog by
		// identity.
		Dialog daily = ShadowAlertDialog.getLatestDialog();
		MoreActivity more = openMore();
		tap(more, "检查更新");
		assertEquals("正在检查更新，请稍候...", ShadowToast.getTextOfLatestToast());
		assertTrue(more.isFinishing());
		// A second tap on the same, already finishing, screen is refused with a different toast
		// while the first check is still pending.
		tap(more, "检查更新");
		assertEquals("请不要重复点更新!", ShadowToast.getTextOfLatestToast());
		// A new dialog, distinct from daily, must then arrive with the same title.
		AppHarness.waitUntil(10000, () -> ShadowAlertDialog.getLatestDialog() != daily);
		assertEquals("更新提示", title());
	}

	/**
	 * Returns an empty string before any dialog has been shown, so waitUntil can poll it from the
	 * start.
	 */
	private static String title() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void moreAboutHelpAndTapOutside() {
		MoreActivity more = openMore();
		tap(more, "关于");
		assertTrue(more.isFinishing());
		assertTrue(AppHarness.texts(build(AboutActivity.class).getWindow().getDecorView()).contains("2.0"));
		tap(openMore(), "帮助");
		assertTrue(AppHarness.texts(build(HelpActivity.class).getWindow().getDecorView()).contains("切换城市"));
		more = openMore();
		// transparent_tv lies outside the More list; tapping it closes More and removes the
		// overlay text, so indexOfChild returns -1.
		more.findViewById(R.id.transparent_tv).performClick();
		assertTrue(more.isFinishing());
		assertEquals(-1, mapIndex.mapView.indexOfChild(mapIndex.mapView.overlayText));
	}

	/**
	 * A fresh RoboMenu on every call, so the titles reflect memoryMb at that moment, in menu
	 * order.
	 */
	private List<String> titles() {
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/** Picks the menu item shown with this label; returns what it started. */
	private Intent pick(String label) {
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		// The index comes from the separate menu that titles() builds; both menus come from the
		// same onCreateOptionsMenu, so positions match as long as memoryMb does not change in
		// between.
		MenuItem item = menu.getItem(titles().indexOf(label));
		assertTrue(map.onOptionsItemSelected(item));
		// Null if the item started nothing.
		return shadowOf(map).getNextStartedActivity();
	}

	/**
	 * The share entry wraps an ACTION_SEND text/plain intent in a chooser, and the inner intent is
	 * read from EXTRA_INTENT.
	 */
	private static void assertShare(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我正在使用掌中地图"));
	}

	private FavoriteActivity openFavourites() {
		FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, pick("收藏")).setup().get();
		// Lets the screen's queued loading finish before the caller reads its views.
		AppHarness.settle(300);
		return screen;
	}

	private MoreActivity openMore() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, pick("更多")).setup().get();
		AppHarness.settle(300);
		return more;
	}

	/** Taps the More row with this label. */
	private static void tap(MoreActivity more, String label) {
		ListView list = more.findViewById(R.id.moreList);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are maps with a name key. Matching by that key keeps callers independent of row
			// order, and an unknown label fails with an AssertionError that names it.
			if (label.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) {
				list.performItemClick(list.getChildAt(i), i, i);
				AppHarness.settle(200);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Builds the screen the last activity started, which must be of this class. */
	private static Activity build(Class<? extends Activity> type) {
		// Reads the application's queue of started activities rather than the map's, because the
		// screen was started from another screen.
		Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
