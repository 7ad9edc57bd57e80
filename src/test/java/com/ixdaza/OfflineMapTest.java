/*
 * Exercises the offline-map package list, its downloads and the PC import end to end under
 * Robolectric, against the harness's map server. Before each test the card is emptied and reported
 * as mounted with space free, and a saved config is written. Tests that need to watch or break the
 * traffic place a Line in front of the server by pointing mapIndex.url at it. The download screen
 * is opened through the map's menu, and its rows are read by child position, so the helpers depend
 * on the row layout. After each test any Line is stopped, and a stopped server is dropped so the
 * next test starts a new one.
 */
package com.ixdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdaza.MapInterface.DownLoadActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.mapview.TileMapView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: offline map packages (DownLoadActivity, ZipDownloader, ZipExtractor, CacheStore, the PC import). */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
	/**
	 * Toast shown once a package is unpacked; tests wait for it as the sign that a download is
	 * complete.
	 */
	private static final String UNPACKED = "解压完成，该离线地图已可以使用";
	/**
	 * Set only by tests that need a Line; hangUp stops it.
	 */
	private Line line;
	private boolean serverOff;

	@Before
	public void phone() throws Exception {
		AppHarness.clearCard();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are total, free and available blocks. At ShadowStatFs's 4096-byte block,
		// 50000 blocks are 204,800,000 bytes, about 195 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000); // 195 MB free
		savedMap(121.473385, 31.230188, 17);
	}

	@After
	public void hangUp() throws InterruptedException {
		if (line != null) {
			// Called before the Line stops listening.
			AppHarness.endRequests();
			line.http.stop(0);
		}
		if (serverOff) {
			AppHarness.server = null; // the next test starts it again
		}
	}

	@Test
	public void listShowsRegionsSizesFinishedAndPartial() throws Exception {
		mapIndex map = AppHarness.launch();
		// Package 11 is listed twice, yet the header counts 2 finished, so a repeated line counts
		// once; 11 and 12 show as 北京 and 天津 done.
		AppHarness.write("/sdcard/ixdaza/downlist.txt", "11,100,true,\n12,5,true,\n11,100,true,\n".getBytes());
		new File("/sdcard/ixdaza/zip").mkdirs();
		try (RandomAccessFile zip = new RandomAccessFile("/sdcard/ixdaza/zip/44.zip", "rw")) {
			// 25 × 2^20 bytes show as 25,600K. Against the 34,508K package that is 25600 / 34508 ≈
			// 0.742, shown as 74%.
			zip.setLength(25L << 20); // over 21 MB: the percentage must not overflow
		}
		DownLoadActivity screen = open(map);
		String head = "当前正在下载0个,已下载完成 2 个\n上海\n(12.1M)\n点击下载\n北京\n(10.8M，已完成下载)\n天津\n(10.2M，已完成下载)\n"
				+ "重庆\n(11.5M)\n点击下载\n广东\n(25,600K/34,508K，已完成 74%)\n继续下载\n河北\n(31.5M)\n";
		String texts = AppHarness.texts(screen.getWindow().getDecorView());
		// Only the start is compared, since the list continues past 河北.
		assertEquals(head, texts.substring(0, Math.min(head.length(), texts.length())));
	}

	@Test
	public void listBroughtBackWithoutTheMapShowsEveryRegionRow() throws Exception {
		// Android restores the list alone after it ended the app's process: the map never loaded its cities
		DownLoadActivity screen = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		// One row per entry of cityCodes even without the map's city list, and the first row still
		// shows its size.
		assertEquals(DownLoadActivity.cityCodes.length, ((ViewGroup) screen.findViewById(R.id.content)).getChildCount());
		assertEquals("(12.1M)", size(screen, 0));
	}

	@Test
	public void downloadShowsProgressPausesResumesAndUnpacks() throws Exception {
		DownLoadActivity screen = open(AppHarness.launch());
		line = new Line();
		line.cut = 40011; // "##12128000^" and the first 40000 bytes, then the line breaks
		Button shanghai = button(screen, 0);
		tap(shanghai);
		// 40000 of 128000 bytes: 40000/1024 gives 39K, 128000/1024 gives 125K, and 40000/128000 =
		// 31.25, shown as 31%.
		AppHarness.waitUntil(20000, () -> size(screen, 0).equals("(39K/125K，已完成31%)"));
		assertEquals("暂停", shanghai.getText().toString());
		assertEquals("当前正在下载1个，已下载 0 个", header(screen));
		tap(shanghai);
		assertEquals("继续下载", shanghai.getText().toString());
		// Lets the broken transfer end; the partial zip then keeps exactly the 40000 bytes
		// received.
		AppHarness.settle(1000);
		assertEquals(40000, new File("/sdcard/ixdaza/zip/31.zip").length());

		// The Line now passes whole replies, so the resumed download can finish.
		line.cut = -1;
		tap(shanghai);
		AppHarness.waitUntil(30000, () -> ShadowToast.showedToast(UNPACKED));
		// Both requests share this prefix. The first asks from 0; the resume asks from 40000, the
		// length already stored, instead of starting over.
		String request = "**12" + RequestBuilder.appKey + "^100^20120628^";
		assertEquals(Arrays.asList(request + "0^12^63^31^lx", request + "40000^12^63^31^lx"), line.bodies);
		// The finished package is recorded first in downlist with 128000, the size from the
		// reply's header.
		assertTrue(new String(Files.readAllBytes(Paths.get("/sdcard/ixdaza/downlist.txt"))).startsWith("31,128000,true,"));
		assertFalse(new File("/sdcard/ixdaza/zip/31.zip").exists());
		assertTrue(new File("/sdcard/ixdaza/imgindex/nwindex/16/l_10699_54882").exists());
		assertTrue(new File("/sdcard/ixdaza/imgindex/poiindex/18").list().length > 0); // the zip's last entries
		assertEquals("(12.1M，已完成下载)", size(screen, 0));
		assertEquals("当前正在下载0个，已下载 1 个", header(screen));
	}

	@Test
	public void shortCardStartsNoDownload() throws Exception {
		// 2560 blocks × 4096 bytes is 10 MB, less than the 12.1M package.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 2560, 2560); // 10 MB free
		DownLoadActivity screen = open(AppHarness.launch());
		line = new Line();
		tap(button(screen, 0)); // 12.1M
		assertEquals("SDcard存储空间不足,请删除部分文件后再下载!", ShadowToast.getTextOfLatestToast());
		assertEquals("点击下载", button(screen, 0).getText().toString());
		// Gives a request time to reach the Line, had one been sent.
		AppHarness.settle(2500);
		assertTrue(line.bodies.isEmpty());
	}

	@Test
	public void refusedOrBrokenDownloadReportsAndFreesTheRow() throws Exception {
		DownLoadActivity screen = open(AppHarness.launch());
		Button beijing = button(screen, 1); // the server has no package 11
		tap(beijing);
		// A refused package returns its button to 继续下载 and shows the error toast.
		AppHarness.waitUntil(20000, () -> beijing.getText().toString().equals("继续下载"));
		assertEquals("下载中出错，请稍候再试", ShadowToast.getTextOfLatestToast());

		// Binding port 0 and closing it at once gives a local port nothing listens on, so the
		// connection is refused.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		gone.close();
		mapIndex.url = "http://127.0.0.1:" + gone.getLocalPort() + "/MapService";
		Button shanghai = button(screen, 0);
		tap(shanghai);
		// The button switches to 暂停 at once, before the failure comes back.
		assertEquals("暂停", shanghai.getText().toString());
		AppHarness.waitUntil(20000, () -> shanghai.getText().toString().equals("继续下载"));
		assertEquals("下载中出错，请稍候再试", ShadowToast.getTextOfLatestToast());
		assertTrue(DownLoadActivity.downloadIdle);
	}

	@Test
	public void downloadedPackageDrawsTheMapWithTheServerOff() throws Exception {
		tap(button(open(AppHarness.launch()), 0));
		AppHarness.waitUntil(30000, () -> ShadowToast.showedToast(UNPACKED));
		// From here, every tile must come from the unpacked package.
		switchServerOff();
		savedMap(121.52, 31.245, 16); // east of what the first start fetched, inside the package's region
		AppHarness.newProcess(); // the app is started again later
		AppHarness.launch();
		AppHarness.waitUntil(20000, () -> screenDrawn(16));
		// Tiles from a package are stored under the same path as fetched tiles, with an l_ prefix
		// on the name.
		assertTrue(new File("/sdcard/ixdaza/imgindex/nwindex/16/l_10697_54891").exists());
		assertFalse(new File("/sdcard/ixdaza/imgindex/nwindex/16/10697_54891").exists()); // nothing came from the server
	}

	@Test
	public void pcImportIsUnpackedAtStartAndDrawsTheMap() throws Exception {
		// Fetches package 31 straight from the harness server with the app's request body, x
		// standing where the key goes.
		byte[] reply = AppHarness.post(AppHarness.server().serviceUrl(), "**12x^100^20120628^0^12^63^31^lx".getBytes());
		// The zip bytes begin after the first ^, which closes the reply's header.
		int start = new String(reply, StandardCharsets.ISO_8859_1).indexOf('^') + 1;
		// Placed in /sdcard/mapdata/zip; the launch must unpack it and delete it.
		AppHarness.write("/sdcard/mapdata/zip/31.zip", Arrays.copyOfRange(reply, start, reply.length));
		switchServerOff();
		savedMap(121.52, 31.245, 17); // a view no other test here draws
		AppHarness.launch();
		AppHarness.waitUntil(20000, () -> screenDrawn(17));
		assertFalse(new File("/sdcard/mapdata/zip/31.zip").exists());
	}

	/** 离线地图 in the map's menu; the screen it starts, built by the host. */
	private static DownLoadActivity open(mapIndex map) {
		// Item 3 is the fourth menu entry, 离线地图.
		shadowOf(map).clickMenuItem(3);
		return Robolectric.buildActivity(DownLoadActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
	}

	/**
	 * Each child of R.id.content wraps its row in one more ViewGroup. Within the row, child 0
	 * holds the texts, with the size at 1, and child 1 holds the buttons, with the download button
	 * at 2.
	 */
	private static ViewGroup row(DownLoadActivity screen, int i) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.content)).getChildAt(i)).getChildAt(0);
	}

	private static Button button(DownLoadActivity screen, int i) {
		return (Button) ((ViewGroup) row(screen, i).getChildAt(1)).getChildAt(2);
	}

	private static String size(DownLoadActivity screen, int i) {
		return ((TextView) ((ViewGroup) row(screen, i).getChildAt(0)).getChildAt(1)).getText().toString();
	}

	private static String header(DownLoadActivity screen) {
		return ((TextView) screen.findViewById(R.id.downfinish)).getText().toString();
	}

	/** CacheStore drew every tile on the screen from the stored tiles. */
	private static boolean screenDrawn(int zoom) {
		// Fails on the first visible tile the store cannot load at this zoom.
		for (Object key : TileMapView.visibleTileKeys) {
			if (CacheStore.loadTileBytes(key.toString(), zoom) == null) {
				return false;
			}
		}
		// An empty key set cannot pass, so the check waits until the map has laid out tiles.
		return !TileMapView.visibleTileKeys.isEmpty();
	}

	private static void tap(Button button) {
		// Only ACTION_DOWN is sent; the row buttons act on the press itself.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppHarness.settle(100);
	}

	private void switchServerOff() throws Exception {
		AppHarness.server().stop();
		serverOff = true;
	}

	/** The phone's saved map (centre, zoom), started today already, data version current. */
	private static void savedMap(double lon, double lat, int zoom) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		AppHarness.write("/sdcard/ixdaza/config.txt", ("310000,0," + lon + "," + lat + "," + zoom + "," + today + ",1,20120628,0,0").getBytes());
		AppHarness.write("/sdcard/ixdaza/flow.txt", "1,0,0".getBytes());
	}


	/**
	 * The phone's line to the map server (mapIndex.url points at it): keeps the package requests (^lx); while
	 * cut >= 0 it passes only the first cut bytes of a package and then drops the connection.
	 */
	private static final class Line {
		/**
		 * Filled on the server's threads and read on the test thread, hence a copy-on-write list;
		 * cut is volatile for the same reason.
		 */
		final List<String> bodies = new CopyOnWriteArrayList<>();
		final HttpServer http;
		volatile int cut = -1;

		Line() throws IOException {
			// Port 0 takes any free loopback port, which is read back afterwards for mapIndex.url.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", exchange -> {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String text = new String(body, StandardCharsets.UTF_8);
				// Only package requests are recorded and cut; all other requests pass through
				// whole.
				boolean pkg = text.endsWith("^lx");
				if (pkg) {
					bodies.add(text);
				}
				byte[] reply = AppHarness.post(AppHarness.server.serviceUrl(), body);
				// The header announces the full length even when fewer bytes follow, so the app
				// sees the connection end early.
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply, 0, pkg && cut >= 0 ? cut : reply.length);
				exchange.getResponseBody().flush();
				exchange.close();
			});
			http.start();
			mapIndex.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/MapService";
		}
	}
}
