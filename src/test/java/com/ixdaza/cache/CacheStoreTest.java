/*
 * Checks CacheStore against real bitmaps. Each test resets the card and the statics the cache code
 * reads through setUp. It then lays tile files, or lets TileMapView fetch them from the test
 * server. The results are inspected through TileMapView's static maps tileState, tileOffsets and
 * tileCache, and through its private buffer by reflection. @After clears those statics again,
 * since they outlive each test.
 */
package com.ixdaza.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ixdaza.AppHarness;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ConfigReader;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.MapState;
import com.ixdaza.mapview.TileMapView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Tiles laid in the offline tree or sent by the map server replacement are drawn by TileRenderer into
 * TileMapView's buffer through CacheStore; labels land in TileMapView.tileCache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CacheStoreTest {
	private static final double LON = 121.473385, LAT = 31.230188;
	// the offline test uses another city, so downloads still running from another test cannot touch its tiles
	private static final double BJ_LON = 116.397, BJ_LAT = 39.908;

	@After
	public void tearDown() {
		// TileMapView keeps its buffer view in a static; let the next map screen build its own.
		TileMapView.tileImage = null;
		MapOverlayLayout.baseTileView = null;
		MapOverlayLayout.overlayTileView = null;
		mapIndex.isStarted = false;
		mapIndex.zoomLevel = 17;
		AppHarness.clearCard();
	}

	@Test
	public void offlineTileIsDrawnAndLabelled() throws Exception {
		// The url points to loopback port 9 instead of the test server, so the tile is expected to
		// come from the files written below.
		mapIndex.url = "http://127.0.0.1:9/MapService";
		setUp(16, BJ_LON, BJ_LAT);
		String key = "9119_53958";
		// a road on layer 0 at y 128 and a water square (0,0)-(128,128), as in TILE-FORMAT.md
		AppHarness.write("/sdcard/ixdaza/imgindex/nwindex/16/l_" + key, hex("04 00 00 00 00 0A 80 F5 80 2B 00"));
		AppHarness.write("/sdcard/ixdaza/imgindex/waindex/16/l_" + key, hex("04 15 00 00 00 00 00 80 00 80 80 00 80 2B 00"));
		AppHarness.write("/sdcard/ixdaza/imgindex/poiindex/16/l_" + key, "40400D00\u4eba\u6c11\u5e7f\u573a+".getBytes("GBK"));
		new TileMapView(MapOverlayLayout.context, (byte) 0);
		// Both the state "1" and the label list must exist before any pixels are read.
		AppHarness.waitUntil(10000, () -> "1".equals(TileMapView.tileState.get(key)) && TileMapView.tileCache.get(key) != null);
		AppHarness.settle(300);

		// tileOffsets gives the tile's place in the buffer. Point (20,20) lies in the water
		// square, (200,128) on the road at y 128, and (200,200) outside both. So the water pixel
		// must be near red 153 and blue 238, and the road pixel must differ from the blank one.
		int[] off = (int[]) TileMapView.tileOffsets.get(key);
		Bitmap buffer = buffer();
		int water = buffer.getPixel(off[0] + 20, off[1] + 20);
		int road = buffer.getPixel(off[0] + 200, off[1] + 128);
		int blank = buffer.getPixel(off[0] + 200, off[1] + 200);
		assertTrue(Math.abs(Color.red(water) - 153) < 8 && Math.abs(Color.blue(water) - 238) < 8);
		assertNotEquals(blank, road);
		assertNotNull(CacheStore.loadTileBytes(key, 16));
		List labels = (List) TileMapView.tileCache.get(key);
		assertEquals(1, labels.size());
		assertTrue(((View) labels.get(0)).getTag().toString().contains("\u4eba\u6c11\u5e7f\u573a"));
		// the neighbour has nothing stored yet: its roads and water keys are asked for
		assertEquals("116_9119_53959,216_9119_53959,", CacheStore.loadTile("9119_53959", 16));
		assertEquals("16_9119_53959,", CacheStore.loadPoi("9119_53959", 16));
	}

	@Test
	public void oddZoomLabelsAndSmallStores() throws Exception {
		setUp(15, LON, LAT);
		String key = "5350_27441";
		AppHarness.write("/sdcard/ixdaza/imgindex/poiindex/15/" + key, "C0400D00\u4e0a\u6d77\u5e02+".getBytes("GBK"));
		assertEquals("ok", CacheStore.loadPoi(key, 15));
		String tag = ((View) ((List) TileMapView.tileCache.get(key)).get(0)).getTag().toString();
		assertTrue(tag, tag.startsWith("192^58^"));
		// getLayerLevel moves zoom 13 up to 14 for roads and zoom 17 down to 16 for water.
		assertEquals(14, CacheStore.getLayerLevel(13, "nw"));
		assertEquals(16, CacheStore.getLayerLevel(17, "wa"));
		// A write under the store "gps" reads back byte for byte. A key never written in "laccid"
		// reads null on the cleared card.
		CacheStore.write("34_12", "121.1 31.2".getBytes("UTF-8"), 14, "gps");
		assertEquals("121.1 31.2", new String(CacheStore.read("34_12", "gps"), "UTF-8"));
		assertNull(CacheStore.read("1_2", "laccid"));
	}

	@Test
	public void aLabelInTheReservedAreaIsNotShown() throws Exception {
		setUp(16, BJ_LON, BJ_LAT);
		// With excludeRight and excludeBottom both 256, the label that
		// offlineTileIsDrawnAndLabelled shows is left out. tileCache still gets the key, holding
		// an empty list.
		MapState.excludeRight = MapState.excludeBottom = 256;
		String key = "9119_53958";
		AppHarness.write("/sdcard/ixdaza/imgindex/poiindex/16/" + key, "40400D00\u4eba\u6c11\u5e7f\u573a+".getBytes("GBK"));
		CacheStore.loadPoi(key, 16);
		assertTrue(((List) TileMapView.tileCache.get(key)).isEmpty());
	}

	@Test
	public void serverTilesAreDrawn() throws Exception {
		setUp(17, LON, LAT);
		AppHarness.server();
		new TileMapView(MapOverlayLayout.context, (byte) 0);
		String centre = "21398_109764";
		// The wait allows up to 30 s because the tiles come from the server. The zoom-17 centre's
		// road file is stored under zoom 16 with both numbers halved: 21398 / 2 = 10699 and 109764
		// / 2 = 54882.
		AppHarness.waitUntil(30000, () -> "1".equals(TileMapView.tileState.get(centre)));
		assertTrue(new File("/sdcard/ixdaza/imgindex/nwindex/16/10699_54882").exists());
		assertNotNull(CacheStore.loadTileBytes(centre, 17));
	}

	/**
	 * Sets the statics the cache code reads without launching mapIndex. That means a bare Activity
	 * for context and config, fixed device keys, and a 360 x 640 screen matching the qualifiers.
	 * It also builds fresh base and overlay views over the bounds of (lon, lat) at this zoom.
	 */
	private static void setUp(int zoom, double lon, double lat) throws Exception {
		AppHarness.clearCard();
		mapIndex.zoomLevel = zoom;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppState.config = new ConfigReader(activity);
		RequestBuilder.imei = "35";
		RequestBuilder.appKey = "460001234567890";
		mapIndex.screenWidth = 360;
		mapIndex.screenHeight = 640;
		mapIndex.memoryMb = 512;
		mapIndex.isStarted = true;
		MapOverlayLayout.context = activity;
		MapOverlayLayout.baseTileView = new TileMapView(activity);
		MapOverlayLayout.overlayTileView = new TileMapView(activity);
		MapOverlayLayout.mapBounds = TileMath.getTileInfo(lon, lat, zoom);
		TileMapView.tileImage = null;
	}

	private static Bitmap buffer() throws Exception {
		// tileBitmap is a private static field, so it is read by reflection with a null receiver.
		Field field = TileMapView.class.getDeclaredField("tileBitmap");
		field.setAccessible(true);
		return (Bitmap) field.get(null);
	}

	private static byte[] hex(String text) {
		String[] parts = text.split(" ");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// The cast wraps values above 7F, so F5 is 245 and becomes -11.
			bytes[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return bytes;
	}
}
