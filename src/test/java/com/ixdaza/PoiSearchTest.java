/*
 * Exercises keyword and category search from the map's search bar, the markers and the step
 * buttons on the map, the paged result list and the POI detail screen, under Robolectric against
 * the harness's map server. Each test starts from an emptied card and a launched map. Every screen
 * is built from the intent the previous one started, collected by started(). Tests that check what
 * the app sent call record() first; it places an HttpServer in front of the current mapIndex.url
 * and keeps every request body in sent. lastSearch then picks the newest search request out of
 * sent by its **14 or **15 prefix. Results are read from MapOverlayLayout's static station list
 * and overlay view.
 */
package com.ixdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaza.MapInterface.ChangeCityActivity;
import com.ixdaza.MapInterface.NewSearchActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.ResponseParser;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.SearchResultActivity;
import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.MapInterface.WaitActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.ImageData;
import com.ixdaza.g.StationInfo;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: POI search from the map's search bar, the results on the map and in the list, and the POI detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PoiSearchTest {
	private mapIndex map;
	private HttpServer recorder;
	/**
	 * Filled on the recorder's threads while the test thread reads it, hence a copy-on-write list.
	 */
	private final List<String> sent = new CopyOnWriteArrayList<>();

	@Before
	public void start() throws Exception {
		AppHarness.clearCard();
		map = AppHarness.launch();
	}

	@After
	public void stop() throws InterruptedException {
		if (recorder != null) {
			// Called before the recorder stops listening.
			AppHarness.endRequests();
			recorder.stop(0);
		}
	}

	@Test
	public void keywordSearchFollowsTheScopeAndOffersTheKeyAgain() throws Exception {
		record();
		// The same intent is used again below to build a second search screen.
		Intent bar = openSearch();
		NewSearchActivity search = build(NewSearchActivity.class, bar);
		search(search, "外滩");
		// The default scope sends a **15 request that carries the keyword between ^ signs.
		assertTrue(lastSearch().startsWith("**15") && lastSearch().contains("^外滩^"));
		assertEquals("外滩", MapOverlayLayout.overlayTileView.currentStation.getName());
		// The searched keyword is also stored in the history file, which is what the second screen
		// offers.
		assertTrue(new String(Files.readAllBytes(new File("/sdcard/ixdaza/favorites/history_seachKey.txt").toPath()),
				StandardCharsets.UTF_8).contains("外滩"));

		NewSearchActivity again = build(NewSearchActivity.class, bar);
		((EditText) again.findViewById(R.id.searchCt_kind)).setText("外");
		ListView keys = again.findViewById(R.id.searchKeyList_kind);
		assertEquals(View.VISIBLE, again.findViewById(R.id.line_his_kind).getVisibility());
		assertEquals("外滩", ((Map<?, ?>) keys.getAdapter().getItem(0)).get("name"));
		keys.performItemClick(keys.getChildAt(0), 0, 0);
		assertEquals("外滩", ((EditText) again.findViewById(R.id.searchCt_kind)).getText().toString());

		// Scope item 2 opens the city change screen instead of searching.
		scope(again, 2);
		assertEquals(ChangeCityActivity.class.getName(), started().getComponent().getClassName());
		// Scope item 1 is 屏幕中心, and a search in it is sent as **14.
		scope(again, 1);
		assertEquals("屏幕中心", ((TextView) again.findViewById(R.id.kind_ct)).getText().toString());
		search(again, "外滩");
		assertTrue(lastSearch().startsWith("**14"));
	}

	@Test
	public void myPositionScopeSearchesNearTheFixOrLocatesFirst() throws Exception {
		record();
		Intent bar = openSearch();
		NewSearchActivity search = build(NewSearchActivity.class, bar);
		// A known fix, so its coordinates can be found in the request.
		MapOverlayLayout.accurateCoords[0] = 121.4906;
		MapOverlayLayout.accurateCoords[1] = 31.2404;
		scope(search, 0);
		assertEquals("当前位置", ((TextView) search.findViewById(R.id.kind_ct)).getText().toString());
		search(search, "银行");
		// The fix's longitude and latitude appear in the request as set above; it ends with 1^25,
		// page 1 of 25, as the second page ends ^2^25.
		assertTrue(lastSearch(), lastSearch().startsWith("**14") && lastSearch().contains("^银行^310000^121.4906^31.2404^银行^1^25"));

		NewSearchActivity unlocated = build(NewSearchActivity.class, bar);
		// An empty address together with a zero latitude counts as having no fix: scope 0 starts
		// WaitActivity and a **20 request goes out.
		MapOverlayLayout.addressText = "";
		MapOverlayLayout.accurateCoords[1] = 0;
		scope(unlocated, 0);
		assertEquals(WaitActivity.class.getName(), started().getComponent().getClassName());
		AppHarness.waitUntil(5000, () -> sent.stream().anyMatch(s -> s.startsWith("**20")));
	}

	@Test
	public void categoryCellSearchesThatCategory() throws Exception {
		record();
		NewSearchActivity search = build(NewSearchActivity.class, openSearch());
		GridView grid = search.findViewById(R.id.imggrid);
		// Cell 0 searches its category at once, 美食, without a typed keyword, and fills the station
		// list.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppHarness.waitUntil(10000, search::isFinishing);
		assertTrue(lastSearch(), lastSearch().startsWith("**15") && lastSearch().endsWith("^美食^1^25"));
		assertEquals(WaitActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(MapOverlayLayout.stationList.size() > 0);
	}

	@Test
	public void resultsStepOnTheMapAndPageInTheList() throws Exception {
		record();
		search(build(NewSearchActivity.class, openSearch()), "路");
		List<StationInfo> found = MapOverlayLayout.stationList;
		TextView bubble = MapOverlayLayout.overlayTileView.poiLabel;
		assertSame(found.get(0), MapOverlayLayout.overlayTileView.currentStation);
		// 下一个 and 上一个 move the current station through the list, and the bubble shows the current
		// name.
		MapOverlayLayout.nextButton.performClick();
		assertSame(found.get(1), MapOverlayLayout.overlayTileView.currentStation);
		assertEquals(found.get(1).getName(), bubble.getText().toString());
		MapOverlayLayout.prevButton.performClick();
		assertSame(found.get(0), MapOverlayLayout.overlayTileView.currentStation);

		// The map is resumed by hand before its list button is used.
		new Instrumentation().callActivityOnResume(map);
		mapIndex.mapView.listButton.performClick();
		SearchResultActivity list = build(SearchResultActivity.class, started());
		String shown = AppHarness.texts(list.getWindow().getDecorView());
		// routeType holds the total number of results, while the first page shows 25.
		assertTrue(shown, shown.contains("共搜索到" + AppState.routeType + "个结果") && shown.contains("当前显示25个"));
		assertTrue(shown.contains(found.get(0).getName()));
		ListView rows = list.findViewById(R.id.resultList);
		// Selecting row 24, the last of the first page, makes the list load the next page, a **15
		// request ending ^2^25.
		rows.setSelection(24);
		AppHarness.waitUntil(15000, () -> AppHarness.texts(list.getWindow().getDecorView()).contains("当前显示" + AppState.routeType + "个"));
		int total = AppState.routeType;
		assertTrue(lastSearch().startsWith("**15") && lastSearch().contains("^路^") && lastSearch().endsWith("^2^25"));

		StationInfo later = (StationInfo) rows.getAdapter().getItem(total - 1);
		// A null view picks the row by position; the map then centres exactly on it, shows its
		// label and closes the list.
		rows.performItemClick(null, total - 1, 0);
		assertSame(later, MapOverlayLayout.overlayTileView.currentStation);
		assertEquals(later.getLongitude(), mapIndex.centerCoords[0], 1e-9);
		assertEquals(later.getLatitude(), mapIndex.centerCoords[1], 1e-9);
		assertEquals(later.getLabel(), bubble.getText().toString());
		assertTrue(MapOverlayLayout.overlayTileView.indexOfChild(bubble) != -1);
		assertTrue(list.isFinishing());
	}

	@Test
	public void aTappedMarkerStepsOnFromItself() throws Exception {
		search(build(NewSearchActivity.class, openSearch()), "南京");
		toTheLastResult();
		// Tapping marker 3 after reaching the last result makes it current, so 下一个 moves to 4.
		touch(MapOverlayLayout.stationList.get(3).getIcon());
		touch(MapOverlayLayout.nextButton);
		assertSame(MapOverlayLayout.stationList.get(4), MapOverlayLayout.overlayTileView.currentStation);
	}

	@Test
	public void aTappedMarkerOfALaterPageStepsOnFromItself() throws Exception {
		search(build(NewSearchActivity.class, openSearch()), "号");
		ListView rows = listAll();
		rows.performItemClick(null, 0, 0);
		new Instrumentation().callActivityOnResume(map); // back on the map
		// Marker 30 belongs to a page that listAll loaded; stepping must continue from it to 31.
		touch(MapOverlayLayout.stationList.get(30).getIcon());
		touch(MapOverlayLayout.nextButton);
		assertSame(MapOverlayLayout.stationList.get(31), MapOverlayLayout.overlayTileView.currentStation);
	}

	@Test
	public void aNewSearchStepsFromItsFirstResult() throws Exception {
		search(build(NewSearchActivity.class, openSearch()), "南京");
		toTheLastResult();
		// A new search starts stepping over, so 下一个 moves to index 1 and not past the old end.
		search(build(NewSearchActivity.class, openSearch()), "东路");
		touch(MapOverlayLayout.nextButton);
		assertSame(MapOverlayLayout.stationList.get(1), MapOverlayLayout.overlayTileView.currentStation);
	}

	@Test
	public void routeEndsAreLookedUpFromTheFirstPageAfterPagingTheList() throws Exception {
		record();
		search(build(NewSearchActivity.class, openSearch()), "号");
		listAll();
		((View) mapIndex.mapView.overlayButtons.get(3)).performClick();
		SearchLineActivity panel = build(SearchLineActivity.class, started());
		SearchLineActivity.startPointText.setText("人民广场");
		SearchLineActivity.endPointText.setText("陆家嘴");
		panel.findViewById(R.id.roadLindBtn).performClick();
		AppHarness.dialogTitled("您是不是要找(起点选项):");
		// The start-point lookup asks for page 1 even though the list was paged further.
		assertTrue(lastSearch(), lastSearch().contains("^人民广场^") && lastSearch().endsWith("^1^25"));
	}

	@Test
	public void pagesOfOneSearchNeitherRepeatNorSkip() throws Exception {
		// Runs once with the default scope and once with 屏幕中心, whose requests differ.
		for (boolean screenCentre : new boolean[] { false, true }) {
			NewSearchActivity search = build(NewSearchActivity.class, openSearch());
			if (screenCentre) {
				scope(search, 1);
			}
			search(search, "号");
			ListView rows = listAll();
			Set<String> ids = new HashSet<>();
			for (int i = 0; i < AppState.routeType; i++) {
				ids.add(((StationInfo) rows.getAdapter().getItem(i)).getImageName());
			}
			// Collecting the image names of all routeType rows into a set; a set as large as the
			// count shows that no row appears twice.
			assertEquals(AppState.routeType, ids.size());
		}
	}

	@Test
	public void laterPagesLeaveTheEarlierRowsAlone() throws Exception {
		search(build(NewSearchActivity.class, openSearch()), "号");
		List<StationInfo> found = MapOverlayLayout.stationList;
		listAll();
		// getRelated of the first result names the second between > and <; loading later pages
		// must leave that text as it was.
		assertTrue(found.get(0).getRelated(), found.get(0).getRelated().contains(">" + found.get(1).getName() + "<"));
	}

	@Test
	public void aOneRowLastPageEndsTheList() throws Exception {
		search(build(NewSearchActivity.class, openSearch()), "站");
		// The total is one more than a multiple of the page size, for example 51 with 25 per page,
		// so the last page has a single row.
		assertEquals(1, AppState.routeType % AppState.searchRadius);
		listAll();
	}

	@Test
	public void anOpenListKeepsItsRowsWhenTheRouteChoicesAreListed() throws Exception {
		search(build(NewSearchActivity.class, openSearch()), "银行");
		ListView rows = listAll();
		// Listing route choices for 南京 must leave the open list's rows in place.
		int shown = rows.getCount();
		((View) mapIndex.mapView.overlayButtons.get(3)).performClick();
		SearchLineActivity panel = build(SearchLineActivity.class, started());
		SearchLineActivity.startPointText.setText("南京");
		SearchLineActivity.endPointText.setText("陆家嘴");
		panel.findViewById(R.id.roadLindBtn).performClick();
		AppHarness.dialogTitled("您是不是要找(起点选项):");
		// A new layout pass makes the list take up any change in its adapter before the count is
		// read.
		rows.requestLayout();
		AppHarness.settle(100);
		assertEquals(shown, rows.getCount());
	}

	@Test
	public void searchBarComesBackOnTheMap() throws Exception {
		openSearch();
		new Instrumentation().callActivityOnResume(map);
		assertTrue(mapIndex.mapView.indexOfChild(searchBar()) != -1);
	}

	@Test
	public void emptyFieldSearchesNothingAndNoMatchSaysSo() throws Exception {
		record();
		NewSearchActivity search = build(NewSearchActivity.class, openSearch());
		// Two spaces count as empty: a tip toast, no activity started, and no search request even
		// after waiting.
		type(search, "  ");
		search.findViewById(R.id.searchBtn_kind).performClick();
		assertEquals(search.getString(R.string.search_key_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
		AppHarness.settle(500);
		assertFalse(sent.stream().anyMatch(s -> s.startsWith("**15") || s.startsWith("**14")));

		type(search, "不存在的地方");
		search.findViewById(R.id.searchBtn_kind).performClick();
		String none = search.getString(R.string.search_null_tips);
		// With no match, the search screen stays open and the search bar stays on the map.
		AppHarness.waitUntil(10000, () -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(search.isFinishing());
		assertTrue(mapIndex.mapView.indexOfChild(searchBar()) != -1);
	}

	@Test
	public void poiDetailShowsThePoiAndItsPhoto() throws Exception {
		SelectPoiActivity2 detail = openDetail("外滩");
		View root = detail.getWindow().getDecorView();
		assertEquals("外滩", text(root, R.id.poiName));
		assertTrue(text(root, R.id.poiAddr).contains("中山东一路"));
		assertEquals("电话:021-63216542", text(root, R.id.poiphone));
		// text3 starts with the name of the second station.
		assertTrue(text(root, R.id.text3).startsWith(MapOverlayLayout.stationList.get(1).getName()));
		ImageView photo = root.findViewById(R.id.poiphoto);
		// The photo counts as shown once the drawable's bitmap is 120 px wide; it is also stored
		// under images/find.
		AppHarness.waitUntil(15000, () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120);
		assertTrue(new File("/sdcard/ixdaza/images/find/T01__外滩.jpg").length() > 0);
	}

	@Test
	public void photoIsShownWhenItCannotBeStored() throws Exception {
		// Storing the photo fails, and it must still be shown.
		AppHarness.write("/sdcard/ixdaza/images/find", ""); // a file where the photo folder goes
		ImageView photo = openDetail("外滩").findViewById(R.id.poiphoto);
		AppHarness.waitUntil(15000, () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120);
	}

	@Test
	public void photoWhoseLastBytesComeApartIsShown() throws Exception {
		search(build(NewSearchActivity.class, openSearch()), "外滩");
		MapOverlayLayout.overlayTileView.poiLabel.performClick();
		Intent detail = started();
		ServerSocket line = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		daemon(() -> { // a line to the map server's port that holds back the photo's last 3 bytes until the app has read the rest
			while (true) {
				// Each app connection gets its own server connection; one thread copies requests
				// across, another forwards replies.
				Socket app = line.accept(), server = new Socket(InetAddress.getLoopbackAddress(), AppHarness.server.port());
				daemon(() -> app.getInputStream().transferTo(server.getOutputStream()));
				daemon(() -> {
					InputStream in = server.getInputStream();
					OutputStream out = app.getOutputStream();
					ByteArrayOutputStream got = new ByteArrayOutputStream();
					byte[] b = new byte[65536];
					for (int n; (n = in.read(b)) != -1;) {
						got.write(b, 0, n);
						// Reads the reply collected so far as ISO-8859-1, one char per byte. Field
						// 0 is the reply code, field 2 the photo length and field 3 the bytes
						// after it.
						String[] head = got.toString("ISO-8859-1").split("\\^", 4);
						boolean photo = head[0].equals("##12");
						if (photo && (head.length < 4 || head[3].length() < Integer.parseInt(head[2]))) {
							continue; // the rest of the photo is still on its way
						}
						byte[] all = got.toByteArray();
						// Holds back 3 bytes of a photo reply; all other replies pass whole.
						int tail = photo ? 3 : 0;
						out.write(all, 0, all.length - tail);
						out.flush();
						// Waits up to 1000 × 10 ms for mapStatus to reach the photo length minus
						// 3, for example 4997 of 5000, before sending the last bytes.
						for (int i = 0; photo && i < 1000 && SelectPoiActivity2.mapStatus < Integer.parseInt(head[2]) - 3; i++) {
							Thread.sleep(10);
						}
						out.write(all, all.length - tail, tail);
						out.flush();
						// Clears the buffer for the next reply on the same connection.
						got.reset();
					}
					// Once the server's side ends, the app's side is closed for output so it sees
					// the end of the stream.
					app.shutdownOutput();
				});
			}
		});
		// Set after the search, so only the detail screen's requests pass through this line.
		mapIndex.url = "http://127.0.0.1:" + line.getLocalPort() + "/MapService";
		ImageView photo = build(SelectPoiActivity2.class, detail).findViewById(R.id.poiphoto);
		AppHarness.waitUntil(15000, () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120);
		line.close();
	}

	/**
	 * Lets the thread bodies throw checked socket exceptions.
	 */
	private interface Job {
		void run() throws Exception;
	}

	/**
	 * Daemon threads do not keep the JVM alive after the test, and any exception simply ends the
	 * thread.
	 */
	private static void daemon(Job job) {
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// the line or a connection closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@Test
	public void poiDetailButtons() throws Exception {
		SelectPoiActivity2 detail = openDetail("外滩");
		Intent intent = detail.getIntent();
		StationInfo poi = MapOverlayLayout.overlayTileView.currentStation;

		detail.findViewById(R.id.tel).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63216542", dial.getDataString());

		File favorites = new File("/sdcard/ixdaza/favorites/favorite.txt");
		// Before any storage stats are registered here, saving is refused as short of space and no
		// file is written.
		detail.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SDcard存储空间不足"));
		assertFalse(favorites.exists());
		// 1000 free blocks are enough for the save to go through.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		detail.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		String saved = new String(Files.readAllBytes(favorites.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.startsWith("外滩^") && saved.contains("^" + poi.getLongitude() + "^" + poi.getLatitude() + "^"));
		// Saving the same place again is refused as a duplicate.
		detail.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("此地点已存在收藏夹中!", ShadowToast.getTextOfLatestToast());

		// Zeroing the centre first proves that inmap sets it.
		mapIndex.centerCoords[0] = 0;
		detail.findViewById(R.id.inmap).performClick();
		assertEquals(poi.getLongitude(), mapIndex.centerCoords[0], 1e-9);
		assertTrue(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1);
		assertTrue(detail.isFinishing());

		// A second detail screen from the kept intent, since the first one is finishing.
		SelectPoiActivity2 again = build(SelectPoiActivity2.class, intent);
		again.findViewById(R.id.toline).performClick();
		assertEquals(SearchLineActivity.class.getName(), started().getComponent().getClassName());
		assertSame(poi, AppState.routeEnd);
		assertEquals(poi.getAddress(), AppState.endCity);
	}

	@Test
	public void favouriteInsideAnotherSavedNameIsSaved() throws Exception {
		// The saved name 人民广场站 contains 人民广场; saving 人民广场 must not count as a duplicate.
		AppHarness.write("/sdcard/ixdaza/favorites/favorite.txt", "人民广场站^途经地铁3号线^121.4742^31.2335^ ^2024年01月01日 10:00:00 ^\n");
		SelectPoiActivity2 detail = openDetail("人民广场");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		detail.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyWithoutItsListIsNoResult() {
		mapIndex.lastPromptVersion = "";
		ImageData reply = new ImageData();
		reply.name = "##14";
		// A ##14 and then a ##15 reply that carry no list; handling them must leave isFavoriteOpen
		// true.
		reply.data = "##14^0^0".getBytes(StandardCharsets.UTF_8);
		ResponseParser.handleCode14(reply);
		reply.name = "##15";
		reply.data = "##15^0^0".getBytes(StandardCharsets.UTF_8);
		ResponseParser.handleCode15(reply);
		assertTrue(AppState.isFavoriteOpen);
	}

	private SelectPoiActivity2 openDetail(String keyword) throws Exception {
		search(build(NewSearchActivity.class, openSearch()), keyword);
		MapOverlayLayout.overlayTileView.poiLabel.performClick();
		return build(SelectPoiActivity2.class, started());
	}

	/** Touches the map's 下一个 until it turns disabled on the last result. */
	private static void toTheLastResult() {
		// Bounded by the list size so a button that never disables cannot loop forever.
		for (int i = 0; i < MapOverlayLayout.stationList.size() && MapOverlayLayout.nextButton.isEnabled(); i++) {
			touch(MapOverlayLayout.nextButton);
		}
		assertSame(MapOverlayLayout.stationList.get(MapOverlayLayout.stationList.size() - 1), MapOverlayLayout.overlayTileView.currentStation);
		assertFalse(MapOverlayLayout.nextButton.isEnabled());
	}

	/** A finger's tap, which a disabled view ignores (performClick would not). */
	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one downTime 50 ms apart; idling the main looper then runs the click
		// the view posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the result list from the map, scrolls to its end and waits until every result is shown. */
	private ListView listAll() {
		new Instrumentation().callActivityOnResume(map);
		mapIndex.mapView.listButton.performClick();
		SearchResultActivity list = build(SearchResultActivity.class, started());
		ListView rows = list.findViewById(R.id.resultList);
		// Selecting the last row of the first page makes the list load more, until the text
		// reports every result.
		rows.setSelection(AppState.searchRadius - 1);
		AppHarness.waitUntil(15000, () -> AppHarness.texts(list.getWindow().getDecorView()).contains("当前显示" + AppState.routeType + "个"));
		return rows;
	}

	/** Taps the map's search bar and returns the intent it started. */
	private Intent openSearch() throws Exception {
		searchBar().performClick();
		return started();
	}

	private static View searchBar() throws Exception {
		// searchBackground is private, so it is read by reflection from the map's view.
		Field bar = MapOverlayLayout.class.getDeclaredField("searchBackground");
		bar.setAccessible(true);
		return (View) bar.get(mapIndex.mapView);
	}

	/** Types the keyword, presses 搜索 and waits for the screen to close on the results. */
	private void search(NewSearchActivity search, String keyword) {
		type(search, keyword);
		search.findViewById(R.id.searchBtn_kind).performClick();
		AppHarness.waitUntil(10000, search::isFinishing);
	}

	private static void type(NewSearchActivity search, String text) {
		EditText edit = search.findViewById(R.id.searchCt_kind);
		edit.requestFocus();
		// Makes the activity's getCurrentFocus return the field.
		shadowOf(search).setCurrentFocus(edit);
		edit.setText(text);
	}

	/**
	 * Opens the scope choices; item 0 is 当前位置, 1 is 屏幕中心, and 2 opens the city change screen.
	 */
	private static void scope(NewSearchActivity search, int item) {
		search.findViewById(R.id.cateBtn_kind).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The last activity the app started, skipping the wait screen unless it is the only one. */
	private Intent started() {
		Intent last = null;
		// Drains every started intent, leaving the queue empty for the next call. A WaitActivity
		// is kept only while nothing else was found, and null is returned when nothing started.
		for (Intent next; (next = shadowOf(map).getNextStartedActivity()) != null;) {
			if (last == null || !next.getComponent().getClassName().equals(WaitActivity.class.getName())) {
				last = next;
			}
		}
		return last;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Null when no search request has been recorded yet.
	 */
	private String lastSearch() {
		String last = null;
		for (String s : sent) {
			if (s.startsWith("**14") || s.startsWith("**15")) {
				last = s;
			}
		}
		return last;
	}

	/** Puts a recorder in front of the map server: it keeps each request and passes it on. */
	private void record() throws Exception {
		// Taken before mapIndex.url is replaced, so the recorder forwards to the real server while
		// the app talks to the recorder.
		String server = mapIndex.url;
		recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", x -> {
			byte[] body = x.getRequestBody().readAllBytes();
			sent.add(new String(body, StandardCharsets.UTF_8));
			byte[] reply = AppHarness.post(server, body);
			// An empty reply is sent with length -1, which HttpServer takes to mean no body.
			x.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		recorder.start();
		mapIndex.url = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/MapService";
	}
}
