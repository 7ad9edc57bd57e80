/*
 * Exercises the map activity against the stub map server: drawing tiles and labels, zooming by
 * pinch, buttons and volume keys, dragging, long-press tips, locating, clearing search results,
 * quitting, the lock screen and rotation. Before each test, clearCard clears the card through
 * AppHarness and writes a config.txt at zoom 17; tests that need another centre call config again
 * before opening the map. The tests drive the app with synthetic touches and key presses through
 * the touch, key and longPress helpers. They check it by reading static state in mapIndex,
 * TileMapView, MapOverlayLayout and LacationService, and tile readiness through
 * TileMapView.tileState under the row_column keys that key builds.
 */
package com.ixdaza;

import static com.ixdaza.mapview.MapOverlayLayout.currentCoords;
import static com.ixdaza.mapview.MapOverlayLayout.overlayTileView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaza.MapInterface.LacationService;
import com.ixdaza.MapInterface.NewSearchActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.h.TipView;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileLoader;
import com.ixdaza.mapview.TileMapView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: the map screen: show, zoom, pan, long press, locate me, clear, quit and rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MapScreenTest {
	@Before
	public void clearCard() throws Exception {
		// Every test starts from the card that clearCard leaves, plus the config written below.
		AppHarness.clearCard();
		// the map as a user left it: Shanghai's centre at zoom 17
		config("121.473385,31.230188,17");
	}

	@Test
	public void showsTheDrawnMapAroundTheConfigCentre() throws Exception {
		config("121.4906,31.24,16");
		mapIndex map = AppHarness.openMap();
		// openMap reads config.txt, where fields 2, 3 and 4 of the line become the centre
		// longitude, the centre latitude and the zoom.
		assertEquals(16, mapIndex.zoomLevel);
		assertEquals(121.4906, mapIndex.centerCoords[0], 1e-9);
		assertEquals(31.24, mapIndex.centerCoords[1], 1e-9);
		String centre = key(mapIndex.centerCoords, 16);
		TileMapView labels = MapOverlayLayout.baseTileView;
		// Waits for the centre tile's state to reach "1" and for the label layer to have children.
		AppHarness.waitUntil(30000, () -> "1".equals(TileMapView.tileState.get(centre)) && labels.getChildCount() > 0);
		AppHarness.settle(500);
		// A fetched tile is stored under nwindex/<zoom>/<row_column>.
		assertTrue(new File("/sdcard/ixdaza/imgindex/nwindex/16/" + centre).exists());
		// the river and the roads in their config colours, and the names
		int[] screen = screenshot(map);
		// count accepts pixels within 7 of each channel, so these checks ask for more than 2000
		// and more than 1000 pixels near each colour.
		assertTrue(count(screen, 153, 196, 238) > 2000);
		assertTrue(count(screen, 255, 220, 100) > 1000);
		String names = "";
		for (int i = 0; i < labels.getChildCount(); i++) {
			// Each label's tag is a ^-separated record whose sixth field is the name.
			names += labels.getChildAt(i).getTag().toString().split("\\^")[5] + ",";
		}
		assertTrue(names, names.contains("外滩,"));
	}

	@Test
	public void brokenConfigIsRebuiltWithoutWipingTheCard() throws Exception {
		// This line has only five fields, where config writes ten.
		AppHarness.write("/sdcard/ixdaza/config.txt", "310000,0,121.4906,31.24,16");
		// This file elsewhere on the card must survive the rebuild.
		AppHarness.write("/sdcard/ixdaza/images/find/kept.jpg", "");
		AppHarness.openMap();
		assertTrue(new File("/sdcard/ixdaza/images/find/kept.jpg").exists());
		// the city's centre, not the broken line's
		assertEquals(121.4737, mapIndex.centerCoords[0], 1e-3);
	}

	@Test
	public void zoomByPinchButtonsAndKeysKeepsTheCentre() throws Exception {
		mapIndex map = AppHarness.launch();
		double[] centre = mapIndex.centerCoords.clone();
		// The zoom buttons are static fields of MapOverlayLayout, read by reflection through
		// button.
		ImageView enlarge = button("enlargeButton"), deflate = button("deflateButton");
		// spreading two fingers past 1.5 times switches to the next level at half the scale
		touch(MotionEvent.ACTION_DOWN, 130, 320);
		// The second finger goes down 100 px right of the first, and the masked action carries
		// pointer index 1.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 320, 230, 320);
		// The spread steps through 100, 120, 140, 160 and 180 px around x 180, so its ratio to the
		// starting 100 px passes 1.5 on the way.
		for (int d = 100; d <= 180; d += 20) {
			touch(MotionEvent.ACTION_MOVE, 180 - d / 2, 320, 180 + d / 2, 320);
		}
		assertEquals(18, mapIndex.zoomLevel);
		assertEquals(0.8f, TileMapView.scale, 0.01f);
		// Lifting with the fingers at 90 and 270 keeps their midpoint at x 180, the middle of the
		// 360 px wide screen.
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 90, 320, 270, 320);
		touch(MotionEvent.ACTION_UP, 90, 320);
		// The pinch must keep the centre within 1e-4 degrees.
		assertEquals(centre[0], mapIndex.centerCoords[0], 1e-4);
		assertEquals(centre[1], mapIndex.centerCoords[1], 1e-4);
		centre = mapIndex.centerCoords.clone();

		// One level down to 17 enables enlarge again, and the volume-up key then goes back to 18.
		deflate.performClick();
		assertTrue(enlarge.isEnabled());
		key(map, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(18, mapIndex.zoomLevel);
		// At the maximum of 18, the key press disables enlarge and shows one toast, while a click
		// on the button shows a different toast; the level stays at 18.
		assertFalse(enlarge.isEnabled());
		assertEquals("已是最大图片", ShadowToast.getTextOfLatestToast());
		enlarge.performClick();
		assertEquals(18, mapIndex.zoomLevel);
		assertEquals("已经是最大图片", ShadowToast.getTextOfLatestToast());
		// Thirteen clicks from 18 reach 5, and one volume-down key then reaches the minimum of 4,
		// where deflate is disabled.
		for (int i = 0; i < 13; i++) {
			deflate.performClick();
		}
		key(map, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, mapIndex.zoomLevel);
		assertFalse(deflate.isEnabled());
		assertEquals("已是最小图片", ShadowToast.getTextOfLatestToast());
		key(map, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, mapIndex.zoomLevel);
		// redrawn around the same centre
		assertEquals(centre[0], mapIndex.centerCoords[0], 1e-12);
		// The tile under the unchanged centre at level 4 must then load.
		String tile = key(centre, 4);
		AppHarness.waitUntil(30000, () -> "1".equals(TileMapView.tileState.get(tile)));
	}

	@Test
	public void dragMovesTheMapAndPastItsThresholdLoadsTheNewTiles() throws Exception {
		AppHarness.launch();
		double[] centre = mapIndex.centerCoords.clone();
		int offset = TileMapView.offsetX;
		// The finger goes down at x 330 and moves left in 10 px steps to x 30, which is 300 px in
		// all.
		touch(MotionEvent.ACTION_DOWN, 330, 320);
		for (int x = 320; x >= 30; x -= 10) {
			touch(MotionEvent.ACTION_MOVE, x, 320);
			// After 90 px of movement, offsetX has followed the finger by exactly 90.
			if (x == 240) {
				assertEquals(offset - 90, TileMapView.offsetX);
			}
		}
		// the finger rests: past 257 px the map is recentred on the new middle
		for (int i = 0; i < 3; i++) {
			touch(MotionEvent.ACTION_MOVE, 30, 320);
		}
		// Longitude degrees per screen pixel are 360 divided by the world width of 256 << zoom
		// pixels, divided by the scale. At zoom 17 and scale 1 this is 360/33554432, about
		// 1.07e-5.
		double perPixel = 360.0 / (256 << mapIndex.zoomLevel) / TileMapView.scale;
		// Dragging 300 px left moves the centre 300 px east, within 3 px, and leaves the latitude
		// unchanged.
		assertEquals(centre[0] + 300 * perPixel, mapIndex.centerCoords[0], 3 * perPixel);
		assertEquals(centre[1], mapIndex.centerCoords[1], 3 * perPixel);
		touch(MotionEvent.ACTION_UP, 30, 320);
		// This point is 179 px east of the new centre, just inside the right edge of the 360 px
		// wide view.
		String edge = key(new double[] {mapIndex.centerCoords[0] + 179 * perPixel, centre[1]}, mapIndex.zoomLevel);
		AppHarness.waitUntil(30000, () -> "1".equals(TileMapView.tileState.get(edge)));
	}

	@Test
	public void aShortDragInsideTheGridLoadsTheTilesItBringsIntoView() throws Exception {
		// the centre 7 px into its tile: 100 px east the next column comes into view, the grid stays
		config("121.4650,31.2280,16");
		AppHarness.openMap();
		// viewMaxY and viewMaxX divided by 256 give the row and column of the bottom-right tile in
		// view.
		String corner = TileMapView.viewMaxY / 256 + "_" + TileMapView.viewMaxX / 256;
		// The test also waits for TileLoader to be idle, so the drag begins after the first load
		// has finished.
		AppHarness.waitUntil(30000, () -> "1".equals(TileMapView.tileState.get(corner)) && !TileLoader.running);
		// The drag is 100 px, made of two 50 px moves, which stays short of the threshold that
		// recentres the map.
		touch(MotionEvent.ACTION_DOWN, 260, 320);
		touch(MotionEvent.ACTION_MOVE, 210, 320);
		touch(MotionEvent.ACTION_MOVE, 160, 320);
		touch(MotionEvent.ACTION_UP, 160, 320);
		// This key is the top-right tile after the drag, in the column the drag brought into view.
		String edge = TileMapView.viewMinY / 256 + "_" + TileMapView.viewMaxX / 256;
		AppHarness.waitUntil(20000, () -> "1".equals(TileMapView.tileState.get(edge)));
	}

	@Test
	public void tileRepliesOverAMegabyteAreStored() throws Exception {
		AppHarness.launch();
		String first = key(mapIndex.centerCoords, 17);
		// The first load must finish before the relay takes over the traffic.
		AppHarness.waitUntil(30000, () -> "1".equals(TileMapView.tileState.get(first)) && !TileLoader.running);
		// a line to the map server that puts a megabyte record the app skips (its name is no file name) before each **12 reply
		HttpServer line = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The relay forwards every request body to the stub server and returns its reply; bodies
		// starting with **12 get the large record put before the reply.
		line.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (new String(body, "UTF-8").startsWith("**12")) {
				// The record is a 17-byte space-padded name field, then a million zero bytes and a
				// five-byte trailer.
				reply.write(String.format("%-17s", "16_x/x").getBytes("UTF-8"));
				reply.write(new byte[1000000]);
				reply.write(new byte[] { -2, 2, -3, 3, 'z' });
			}
			reply.write(AppHarness.post(AppHarness.server.serviceUrl(), body));
			// Giving the reply's size as the length makes the server send a fixed-length reply
			// rather than a chunked one.
			exchange.sendResponseHeaders(200, reply.size());
			exchange.getResponseBody().write(reply.toByteArray());
			exchange.close();
		});
		line.start();
		// Pointing mapIndex.url at the relay sends all later map traffic through it.
		mapIndex.url = "http://127.0.0.1:" + line.getAddress().getPort() + "/MapService";
		// Three levels down, to 14, makes the app request new tiles.
		for (int i = 0; i < 3; i++) {
			button("deflateButton").performClick();
		}
		String centre = key(mapIndex.centerCoords, 14);
		// The test passes once the zoom-14 centre tile has loaded and the POI index for level 14
		// has been stored, even with the megabyte put before the replies.
		AppHarness.waitUntil(30000, () -> "1".equals(TileMapView.tileState.get(centre)) && new File("/sdcard/ixdaza/imgindex/poiindex/14").exists());
		// stop(0) closes the relay at once.
		line.stop(0);
	}

	@Test
	public void longPressShowsTheComputedAddressAndItsTipOpensThePoint() throws Exception {
		mapIndex map = AppHarness.openMap();
		TipView tip = longPress(180, 320);
		// over the point: centred on it, its bottom edge on it
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) tip.getLayoutParams();
		// Adding offsetX and offsetY turns the layout position into screen coordinates, with a 3
		// px tolerance.
		assertEquals(180, at.x + at.width / 2 + TileMapView.offsetX, 3);
		assertEquals(320, at.y + at.height + TileMapView.offsetY, 3);
		// The address arrives asynchronously; newlines are removed so that wrapped text still
		// matches.
		AppHarness.waitUntil(10000, () -> AppHarness.texts(tip).replace("\n", "").endsWith("人民大道近上海大剧院"));
		// The 地图上的点 toast must not show when an address was found.
		assertFalse(ShadowToast.showedToast("地图上的点"));

		tip.performClick();
		// Clicking the tip starts SelectPoiActivity2, which is built here from the same intent to
		// check that it shows the address.
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(SelectPoiActivity2.class.getName(), intent.getComponent().getClassName());
		String texts = AppHarness.texts(Robolectric.buildActivity(SelectPoiActivity2.class, intent).setup().get().getWindow().getDecorView());
		assertTrue(texts, texts.contains("人民大道近上海大剧院"));
	}

	@Test
	public void longPressWhereTheServerKnowsNoAddressGivesTheTimeoutToast() throws Exception {
		mapIndex map = AppHarness.openMap();
		// Nine volume-down presses from 17 reach zoom 8.
		for (int i = 0; i < 9; i++) {
			key(map, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		// at zoom 8 the left edge lies west of the server's city
		longPress(5, 320);
		String timeout = map.getString(R.string.server_timeout);
		AppHarness.waitUntil(10000, () -> ShadowToast.showedToast(timeout));
		// After the failed lookup the tip is not shown.
		assertFalse(MapOverlayLayout.tipView.isShown());
	}

	@Test
	public void longPressTipAndPointAreNamedByTheRoad() throws Exception {
		config("121.4906,31.24,14");
		mapIndex map = AppHarness.openMap();
		TipView tip = longPress(180, 320);
		// The test waits until the tip's address contains 近.
		AppHarness.waitUntil(10000, () -> AppHarness.texts(tip).contains("近"));
		tip.performClick();
		Activity poi = Robolectric.buildActivity(SelectPoiActivity2.class, shadowOf(map).getNextStartedActivity()).setup().get();
		String name = ((TextView) poi.findViewById(R.id.poiName)).getText().toString();
		// The point is named by the road alone, and the tip's text is the failure message.
		assertEquals(AppHarness.texts(tip), "中山东一路", name);
	}

	@Test
	public void locateCentresOnTheCellPositionThenOnTheCorrectedGpsFix() throws Exception {
		mapIndex map = AppHarness.launch();
		// Six presses take the zoom from 17 to 11, and locate then raises it to 13.
		for (int i = 0; i < 6; i++) {
			key(map, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		locate();
		assertEquals(13, mapIndex.zoomLevel);
		// the phone's cell 6175/12345 stands at 人民广场
		assertEquals(121.4755, mapIndex.centerCoords[0], 1e-6);
		assertEquals(31.2320, mapIndex.centerCoords[1], 1e-6);
		assertLocationShown();

		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled and a last known fix set, the test waits until the shown position moves
		// away from the cell position.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.4800);
		fix.setLatitude(31.2400);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AppHarness.waitUntil(25000, () -> currentCoords[0] != 121.4755);
		// the **67 offset, added once
		double dLon = currentCoords[0] - 121.4800, dLat = currentCoords[1] - 31.2400;
		// The failure message prints both differences.
		assertTrue(dLon + "," + dLat, dLon > 0.004 && dLon < 0.005 && dLat < -0.0018 && dLat > -0.0023);
		MapOverlayLayout.locateButton.performClick();
		// a whole pass after the press (its address from the cell cache) keeps the map on the fix
		int pass = LacationService.passCount;
		AppHarness.waitUntil(25000, () -> LacationService.passCount > pass + 1);
		AppHarness.settle(300);
		// After that pass, the map centre equals the corrected fix exactly, not the cell position.
		assertEquals(currentCoords[0], mapIndex.centerCoords[0], 1e-9);
		assertEquals(currentCoords[1], mapIndex.centerCoords[1], 1e-9);
		assertLocationShown();
	}

	@Test
	public void aCellWithoutAnAddressKeepsTheLocationUpdatesGoing() throws Exception {
		mapIndex map = AppHarness.openMap();
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1, 1); // a cell the server knows no address for
		shadowOf((TelephonyManager) map.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		// Connecting the service starts its passes with this cell.
		AppHarness.connectLocationService();
		// A pass count above zero shows that a pass finished even though the cell has no address.
		AppHarness.waitUntil(20000, () -> LacationService.passCount > 0);
	}

	@Test
	public void theFirstFixRaisesTheZoomAndRedrawsTheMapAroundIt() throws Exception {
		config("121.4500,31.2500,10");
		AppHarness.openMap();
		// the updater's first pass: its last position is handled after the pass count went up
		LacationService.passCount = 1;
		// Posts the "lon,lat" status the service would post, here the cell position.
		LacationService.postStatus("121.4755,31.2320");
		AppHarness.settle(300);
		// The first fix raises the zoom from 10 to 13, and the tile around the fix must then load.
		assertEquals(13, mapIndex.zoomLevel);
		String centre = key(new double[] {121.4755, 31.2320}, 13);
		AppHarness.waitUntil(20000, () -> "1".equals(TileMapView.tileState.get(centre)));
	}

	@Test
	public void locationTipIsSizedToItsText() throws Exception {
		AppHarness.launch();
		locate();
		TipView tip = overlayTileView.locationTip;
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) tip.getLayoutParams();
		// The layout size must equal the tip's own width and height fields.
		assertEquals(tip.width, at.width);
		assertEquals(tip.height, at.height);
	}

	@Test
	public void clearDropsTheResultsAndKeepsTheLocationMarker() throws Exception {
		mapIndex map = AppHarness.launch();
		locate();
		((View) ReflectionHelpers.getField(mapIndex.mapView, "searchBackground")).performClick();
		Activity search = Robolectric.buildActivity(NewSearchActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		EditText keyword = search.findViewById(R.id.searchCt_kind);
		// The keyword field is given focus before the search button is clicked.
		shadowOf(search).setCurrentFocus(keyword);
		keyword.setText("银行");
		search.findViewById(R.id.searchBtn_kind).performClick();
		// The search activity finishes once the results are in, and the first station's icon is
		// then on the overlay.
		AppHarness.waitUntil(10000, search::isFinishing);
		View marker = MapOverlayLayout.stationList.get(0).getIcon();
		assertTrue(overlayTileView.indexOfChild(marker) != -1);

		// Menu item 1 clears the results.
		shadowOf(map).clickMenuItem(1);
		assertEquals(-1, overlayTileView.indexOfChild(marker));
		assertNull(AppState.searchResults);
		assertNull(MapOverlayLayout.busOverlay);
		// The location marker is still on the overlay after the clear.
		assertTrue(overlayTileView.indexOfChild(overlayTileView.locationMarker) != -1);
	}

	@Test
	public void backAsksAndQuittingSavesConfigAndFlow() throws Exception {
		mapIndex map = AppHarness.launch();
		// One level down makes the saved zoom 16.
		button("deflateButton").performClick();
		// Both files are deleted so that finding them afterwards proves the quit wrote them.
		new File("/sdcard/ixdaza/config.txt").delete();
		new File("/sdcard/ixdaza/flow.txt").delete();
		key(map, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.quit_tip), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(100);
		// The quit writes config.txt with ten fields, the centre longitude in field 2 and the zoom
		// in field 4, and flow.txt with three fields.
		String[] config = AppHarness.read("/sdcard/ixdaza/config.txt").trim().split(",");
		assertEquals(10, config.length);
		assertEquals(mapIndex.centerCoords[0], Double.parseDouble(config[2]), 1e-12);
		assertEquals("16", config[4]);
		assertEquals(3, AppHarness.read("/sdcard/ixdaza/flow.txt").trim().split(",").length);
		assertTrue(map.isFinishing());
		// Quitting finishes the activity and also kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void destroyedMapGivesBackTheLockScreenAndStopsItsLocationUpdates() throws Exception {
		mapIndex map = AppHarness.openMap();
		KeyguardManager keyguard = (KeyguardManager) map.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard lock is disabled while the map is up and is enabled again when the activity
		// is destroyed.
		assertFalse(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(map);
		assertTrue(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// No location listener is left registered after the activity is destroyed.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void rotationRebuildsTheScreenWithItsOverlays() throws Exception {
		mapIndex map = AppHarness.launch();
		locate();
		longPress(180, 200);
		AppHarness.waitUntil(10000, () -> AppHarness.texts(MapOverlayLayout.tipView).contains("近"));
		MapOverlayLayout before = mapIndex.mapView;
		// The change is delivered straight to onConfigurationChanged, and a new MapOverlayLayout
		// must then sit in the same window.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		map.onConfigurationChanged(map.getResources().getConfiguration());
		assertNotSame(before, mapIndex.mapView);
		assertSame(map.getWindow().getDecorView(), mapIndex.mapView.getRootView());
		// The screen size fields are updated to landscape, width greater than height.
		assertTrue(mapIndex.screenWidth > mapIndex.screenHeight);
		// The long-press tip and the location marker are both on the new overlay.
		assertTrue(overlayTileView.indexOfChild(MapOverlayLayout.tipView) != -1);
		assertTrue(overlayTileView.indexOfChild(overlayTileView.locationMarker) != -1);
	}

	@Test
	public void rotationRedrawsTheMapItsOldTilesHeld() throws Exception {
		config("121.4906,31.24,16");
		mapIndex map = AppHarness.openMap();
		// Road-colour pixels show that the map was drawn before turning.
		AppHarness.waitUntil(30000, () -> count(screenshot(map), 255, 220, 100) > 1000);
		// The screen turns to landscape and back to portrait, and the map must be drawn again
		// after both turns.
		for (String turn : new String[] {"w640dp-h360dp-land", "w360dp-h640dp-port"}) {
			RuntimeEnvironment.setQualifiers(turn);
			map.onConfigurationChanged(map.getResources().getConfiguration());
		}
		AppHarness.waitUntil(20000, () -> count(screenshot(map), 255, 220, 100) > 1000);
	}

	@Test
	public void aRecreatedMapScreenTakesTheLabelLayer() throws Exception {
		AppHarness.openMap().recreate();
		AppHarness.settle(300);
		// After recreate, the label layer's parent is the new map view.
		assertSame(MapOverlayLayout.mapView, MapOverlayLayout.baseTileView.getParent());
	}

	@Test
	public void theMapHoldsOneTileImage() throws Exception {
		AppHarness.openMap();
		int images = 0;
		for (int i = 0; i < MapOverlayLayout.mapView.getChildCount(); i++) {
			// The exact class is compared, so only plain ImageView children count, not subclasses
			// of it.
			images += MapOverlayLayout.mapView.getChildAt(i).getClass() == ImageView.class ? 1 : 0;
		}
		assertEquals(1, images);
	}

	@Test
	public void aTipOfTheCityNameAloneShowsIt() throws Exception {
		TipView tip = new TipView(AppHarness.openMap());
		tip.refreshTip("秦皇岛市");
		// A tip holding only a city name shows it as its hint.
		assertEquals("秦皇岛市", tip.getHint());
	}

	/** Waits for the location service's first position and presses the locate button. */
	private static void locate() {
		// Waits for a latitude above 1 and a non-empty address before pressing the button.
		AppHarness.waitUntil(15000, () -> currentCoords[1] > 1 && !MapOverlayLayout.addressText.isEmpty());
		MapOverlayLayout.locateButton.performClick();
		AppHarness.settle(300);
	}

	private static void assertLocationShown() {
		// The marker must be on the overlay at once, while the tip may come later.
		assertTrue(overlayTileView.indexOfChild(overlayTileView.locationMarker) != -1);
		// its tip shows the address once the pass has it
		AppHarness.waitUntil(5000, () -> overlayTileView.indexOfChild(overlayTileView.locationTip) != -1
				&& AppHarness.texts(overlayTileView.locationTip).replace("\n", "").endsWith("人民大道近人民广场"));
	}

	/** Holds a finger at (x, y) until the long press puts up its tip, then lifts it; returns the tip. */
	private static TipView longPress(float x, float y) {
		TipView old = MapOverlayLayout.tipView;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The main looper is idled 10 ms at a time, for up to 200 steps or 2 s, until tipView is
		// replaced by a new instance.
		for (int i = 0; i < 200 && MapOverlayLayout.tipView == old; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		touch(MotionEvent.ACTION_UP, x, y);
		return MapOverlayLayout.tipView;
	}

	private static void touch(int action, float... xy) {
		// xy holds one x,y pair per pointer, and the pointer ids run 0 to n-1 in that order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// The down time and the event time are both now, and the event goes straight to the map
		// view rather than through the window.
		mapIndex.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void key(Activity map, int code) {
		// Only a key-down is sent, with no matching key-up.
		map.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static ImageView button(String name) {
		return ReflectionHelpers.getStaticField(MapOverlayLayout.class, name);
	}

	private static String key(double[] point, int zoom) {
		double[] tile = TileMath.getTileInfo(point[0], point[1], zoom);
		// tile[1] gives the row and tile[0] the column, matching the row_column order of the
		// viewMax keys.
		return (int) tile[1] + "_" + (int) tile[0];
	}

	private static int[] screenshot(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// The pixels are ARGB ints, read row by row.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	private static int count(int[] pixels, int r, int g, int b) {
		int n = 0;
		for (int p : pixels) {
			// A pixel counts when every colour channel is within 7 of the target; alpha is
			// ignored.
			if (Math.abs(Color.red(p) - r) < 8 && Math.abs(Color.green(p) - g) < 8 && Math.abs(Color.blue(p) - b) < 8) {
				n++;
			}
		}
		return n;
	}

	/** config.txt with the centre and zoom "lon,lat,zoom". */
	private static void config(String centre) throws Exception {
		// The line has ten fields: the centre's lon, lat and zoom at positions 2 to 4 and the data
		// version at position 7.
		AppHarness.write("/sdcard/ixdaza/config.txt", "310000,0," + centre + ",nodate,1," + AppState.dataVersion + ",0,0");
	}
}
