/*
 * Drives the app's update check and self-update download end to end. Each test launches mapIndex
 * through AppHarness and answers the dialogs. It then reads the outcome from toasts, mapIndex's
 * static progress dialog, files on the card and the installer intent. SlowLink sits between the
 * app and the test server, so the download reply can be held half sent, released or cut. The
 * @After step restores the server's versions for the tests that follow.
 */
package com.ixdaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixdaza.MapInterface.MoreActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: the version check (**51) and the self-update download (**50) against the map server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class UpdateTest {
	private static final String APK = "/sdcard/ixdaza/ixdaza.apk";

	@Before
	public void freshPhone() {
		AppHarness.clearCard();
	}

	@After
	public void serverAsItsData() throws Exception {
		AppHarness.server().setVersions("2.1", "2.0"); // stubs/data/places.txt; the app carries 2.0 (res/raw/config)
	}

	/** A later start in a new process (the app's exit and the installer end it); the card stays. */
	private static mapIndex restart() throws Exception {
		AppHarness.newProcess();
		return AppHarness.launch();
	}

	@Test
	public void startOffersOncePerDayAndCancelCloses() throws Exception {
		AppHarness.launch();
		// With 2.0 installed against a latest 2.1 and a minimum 2.0, the launch offers the update
		// rather than forcing it.
		AlertDialog offer = AppHarness.dialogTitled("更新提示");
		assertEquals(mapIndex.updateNotes, shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle(1000);
		assertFalse(offer.isShowing());
		assertFalse(new File(APK).exists());
		assertNull(installer());
		restart();
		AppHarness.settle(2000);
		// The latest AlertDialog is still the very same object, which shows that no second offer
		// came after the restart.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void upToDateIsToldOnlyFromMore() throws Exception {
		// With latest 2.0 and minimum 1.0 the app's 2.0 is current, so the launch stays silent and
		// only the check from More shows the toast.
		AppHarness.server().setVersions("2.0", "1.0");
		mapIndex map = AppHarness.launch();
		AppHarness.settle(2000);
		assertNotEquals("已经是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
		tapCheckUpdate(map);
		AppHarness.waitUntil(10000, () -> "已经是最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(installer());
	}

	@Test
	public void offerDownloadsWithMovingProgressInstallsAndNotesNextStart() throws Exception {
		AppHarness.launch();
		AlertDialog offer = AppHarness.dialogTitled("更新提示");
		// The link is built before the click because its constructor repoints mapIndex.url; the
		// click's **50 request then passes through it and is held at half.
		SlowLink link = new SlowLink();
		// Taken before the download, so the received count in flow.txt can be bounded below by
		// this value plus the whole reply.
		long received = AppState.receivedBytes;
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(100);
		ProgressDialog bar = mapIndex.progressDialog;
		assertEquals("正在下载最新版本...", shadowOf(bar).getTitle().toString());
		// While the second half is held, progress must sit strictly between 0 and 100, so it
		// follows the bytes instead of jumping to the end.
		AppHarness.waitUntil(10000, () -> bar.getProgress() > 0 && bar.getProgress() < 100);
		link.rest.countDown();
		Intent install = awaitInstaller();
		// The saved file must equal the reply's bytes after its third '^'.
		assertArrayEquals(link.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		AppHarness.waitUntil(5000, () -> bar.getProgress() == 100);
		String[] flow = AppHarness.read("/sdcard/ixdaza/flow.txt").split(","); // 0, bytes sent, bytes received (tiles too)
		assertTrue(flow[0].equals("0") && Long.parseLong(flow[1]) > 0 && Long.parseLong(flow[2]) >= received + link.reply.length);
		restart();
		AlertDialog notes = AppHarness.dialogTitled("新版功能");
		assertEquals(mapIndex.updateNotes, shadowOf(notes).getMessage().toString());
		// A second restart shows nothing new: the notes appear only on the first start after the
		// install.
		restart();
		AppHarness.settle(1000);
		assertSame(notes, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedDownloadStartsAtOnceInstallsAndNotesNextStart() throws Exception {
		SlowLink link = forcedDownloadHalfway();
		ProgressDialog bar = mapIndex.progressDialog;
		link.rest.countDown();
		Intent install = awaitInstaller();
		assertArrayEquals(link.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		AppHarness.waitUntil(5000, () -> !bar.isShowing()); // closed at once: ProgressThread's last 100 may come after
		assertEquals("0", AppHarness.read("/sdcard/ixdaza/flow.txt").split(",")[0]);
		restart();
		AppHarness.dialogTitled("新版功能");
	}

	@Test
	public void forcedDownloadCancelAborts() throws Exception {
		SlowLink link = forcedDownloadHalfway();
		ProgressDialog bar = mapIndex.progressDialog;
		// The forced progress dialog's positive button cancels the download; the dialog must close
		// while the link still holds the second half.
		bar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(200);
		assertFalse(bar.isShowing());
		link.rest.countDown();
		// The checks for no APK and no installer wait until lastUpdateTime equals the reply
		// length, plus 500 ms. Otherwise they could pass just because the download was still
		// running.
		AppHarness.waitUntil(5000, () -> mapIndex.lastUpdateTime == link.reply.length);
		AppHarness.settle(500);
		assertFalse(new File(APK).exists());
		assertNull(installer());
	}

	@Test
	public void offeredDownloadCutShortClosesTheProgress() throws Exception {
		AppHarness.launch();
		AlertDialog offer = AppHarness.dialogTitled("更新提示");
		SlowLink link = new SlowLink();
		// With cut set and the latch already open, pass() sends the first half and then closes.
		// The app therefore gets fewer bytes than its Content-Length promised.
		link.cut = true;
		link.rest.countDown();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(100);
		ProgressDialog bar = mapIndex.progressDialog;
		// A set reply proves the **50 request reached the link, so a closed bar means the short
		// reply closed it.
		AppHarness.waitUntil(10000, () -> link.reply != null && !bar.isShowing());
		assertNull(installer());
	}

	/** Up to date at the start; then the server requires 2.1 and More → 检查更新 gets the forced answer. */
	private static SlowLink forcedDownloadHalfway() throws Exception {
		AppHarness.server().setVersions("2.0", "1.0");
		mapIndex map = AppHarness.launch();
		AppHarness.settle(1000);
		// Only after a quiet launch does the server demand 2.1 as the minimum, which puts the
		// app's 2.0 below it.
		AppHarness.server().setVersions("2.1", "2.1");
		SlowLink link = new SlowLink();
		tapCheckUpdate(map);
		AppHarness.waitUntil(10000, () -> mapIndex.progressDialog != null && mapIndex.progressDialog.isShowing());
		ProgressDialog bar = mapIndex.progressDialog;
		assertEquals("正在下载最新版本...", shadowOf(bar).getTitle().toString());
		AppHarness.waitUntil(10000, () -> bar.getProgress() > 0 && bar.getProgress() < 100);
		return link;
	}

	private static void tapCheckUpdate(mapIndex map) {
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		MenuItem more = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals("更多")) {
				more = menu.getItem(i);
			}
		}
		assertTrue(map.onOptionsItemSelected(more));
		// The activity fills the RoboMenu itself, and the item titled 更多 is found by title, the
		// last match winning. Selecting it only queues an intent, so MoreActivity is built from
		// that intent and set up until its list has rows.
		MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.moreList);
		for (int i = 0; i < list.getCount(); i++) {
			if ("检查更新".equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		assertEquals("正在检查更新，请稍候...", ShadowToast.getTextOfLatestToast());
	}

	/** The package installer intent; it must carry the APK file. */
	private static Intent awaitInstaller() {
		Intent[] found = new Intent[1];
		AppHarness.waitUntil(10000, () -> (found[0] = installer()) != null);
		assertEquals("file://" + APK + " application/vnd.android.package-archive", found[0].getData() + " " + found[0].getType());
		return found[0];
	}

	private static Intent installer() {
		// Drains the started-activity queue up to the first ACTION_VIEW intent and drops any
		// intents before it. Each call therefore sees only intents started since the last drain,
		// and gets null once the queue is empty.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}

	/**
	 * A slow link to the map server replacement, set as the app's server: requests pass through; the
	 * reply to **50 comes in two halves, the second once {@code rest} is counted down (none if {@code cut}).
	 */
	static final class SlowLink extends Thread {
		final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		final CountDownLatch rest = new CountDownLatch(1);
		volatile byte[] reply;
		volatile boolean cut;

		SlowLink() throws Exception {
			// The thread is a daemon, so a thread blocked in accept() never holds the JVM open.
			// Only requests made after construction see the new url.
			setDaemon(true);
			start();
			mapIndex.url = "http://127.0.0.1:" + socket.getLocalPort() + "/MapService";
		}

		/** The APK bytes of the server's ##50 reply (after the third '^'). */
		byte[] apk() {
			int at = 0;
			// For ##50^2.1^5^abcde, n reaches 3 at the '^' at index 10 and at stops at 11, so
			// abcde is returned. reply must already be set.
			for (int n = 0; n < 3; at++) {
				n += reply[at] == '^' ? 1 : 0;
			}
			return Arrays.copyOfRange(reply, at, reply.length);
		}

		public void run() {
			while (true) {
				try {
					Socket s = socket.accept();
					new Thread(() -> pass(s)).start();
				} catch (Exception e) {
					return;
				}
			}
		}

		private void pass(Socket s) {
			try (Socket c = s) {
				InputStream in = c.getInputStream();
				int length = 0;
				// line() reads single bytes, so no body byte is buffered away before readNBytes.
				// Without a Content-Length header the body is empty.
				for (String line; !(line = line(in)).isEmpty();) {
					if (line.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				byte[] body = in.readNBytes(length);
				byte[] answer = AppHarness.post(AppHarness.server.serviceUrl(), body);
				boolean apk = new String(body, "UTF-8").startsWith("**50");
				ByteArrayOutputStream first = new ByteArrayOutputStream();
				// The head always announces the full length, so a reply cut after its first half
				// reaches the app short when the socket closes.
				first.write(("HTTP/1.1 200 OK\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				// Only **50 answers are split, rounding down: a 1001-byte answer goes out as 500
				// bytes, then 501.
				int half = apk ? answer.length / 2 : answer.length;
				first.write(answer, 0, half);
				OutputStream out = c.getOutputStream();
				out.write(first.toByteArray());
				out.flush();
				if (apk) {
					// reply is set only after the first half is flushed; volatile lets the test
					// thread see it.
					reply = answer;
					rest.await();
					out.write(answer, half, cut ? 0 : answer.length - half);
					out.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private static String line(InputStream in) throws Exception {
			StringBuilder b = new StringBuilder();
			// Stops at LF or at end of stream and drops CR. At end of stream an empty string comes
			// back, which ends the header loop.
			for (int c; (c = in.read()) != '\n' && c != -1;) {
				if (c != '\r') {
					b.append((char) c);
				}
			}
			return b.toString();
		}
	}
}
