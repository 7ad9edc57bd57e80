/*
 * Test support that runs the app under Robolectric the way the system would. server starts the
 * local map server once and points the app's static service addresses at it. clearCard and
 * newProcess reset the card folders and the app's statics between tests. openMap and launch drive
 * StartActivity into mapIndex and connect the location service. settle, waitUntil and step advance
 * the paused main looper in 20 ms slices alongside real time, so that background threads can post
 * to it. The remaining helpers read and write files, post HTTP bodies, find dialogs and collect
 * the visible texts.
 */
package com.ixdaza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdaza.MapInterface.LacationService;
import com.ixdaza.MapInterface.StartActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.charge.ChargeData;
import com.ixdaza.mapview.MapOverlayLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import stubs.MapServerStub;

/**
 * The host's part for the tests and the start: the map server replacement on a loopback port, the app's
 * server settings pointed at it, the bound location service, and the activity launches Android makes.
 */
public final class AppHarness {
	/**
	 * Shared by all tests; null until the first call to server().
	 */
	public static MapServerStub server;

	private AppHarness() {
	}

	/** Starts the map server replacement once and points the app's outside addresses at it. */
	public static synchronized MapServerStub server() throws Exception {
		if (server == null) {
			server = MapServerStub.start();
		}
		// The addresses are set on every call, because newProcess puts these statics back to their
		// initial values.
		mapIndex.url = server.serviceUrl();
		MapOverlayLayout.cellLocationUrl = server.cellLookupUrl();
		ChargeData.authUrl = server.chargeGatewayUrl() + "?type=auth&partner=";
		ChargeData.activeUrl = server.chargeGatewayUrl() + "?type=active";
		return server;
	}

	/** Empties the app's data folders on the card, and gives the app a new process (see newProcess). */
	public static void clearCard() {
		// newProcess runs first, so no app thread is writing into the folders while they are
		// deleted.
		newProcess();
		delete(new File("/sdcard/ixdaza"));
		delete(new File("/sdcard/mapdata"));
	}

	/**
	 * The app keeps its state in statics and ends its process on exit, so each test starts it as a new process
	 * would: the threads the last run left are stopped, what they and its AsyncTasks posted to the main looper
	 * after the last test ended is dropped, and every static field of the app's classes goes back to the value its
	 * class initialiser gave (the first call takes these values, before any app code has run).
	 */
	@SuppressWarnings({ "deprecation", "removal" })
	public static synchronized void newProcess() {
		// Any thread other than this one with a com.ixdaza. frame on its stack is stopped,
		// including threads that are only waiting inside app code.
		List<Thread> stopped = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread != Thread.currentThread() && runsAppCode(thread)) {
				thread.stop();
				stopped.add(thread);
			}
		}
		ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A single five-second budget covers both joining the stopped threads and draining the
		// AsyncTask pool; when it runs out, the reset goes ahead anyway.
		long end = System.currentTimeMillis() + 5000;
		try {
			for (Thread thread : stopped) {
				// Math.max keeps the timeout from reaching 0, because join(0) would wait forever.
				thread.join(Math.max(1, end - System.currentTimeMillis()));
			}
			while ((asyncTasks.getActiveCount() > 0 || !asyncTasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
		try {
			if (initialStatics == null) {
				initialStatics = new LinkedHashMap<>();
				// Classes are found under target/classes, relative to the working directory, and
				// loaded with initialisation, so their static initialisers run at this point.
				for (Class<?> type : appClasses(new File("target/classes"), "")) {
					for (Field field : type.getDeclaredFields()) {
						// Final statics are not recorded, so the contents of a final collection
						// are not restored.
						if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							initialStatics.put(field, copy(field.get(null)));
						}
					}
				}
			} else {
				for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
					// Each restore writes a fresh copy, so changes one test makes to a restored
					// list do not reach the next test.
					entry.getKey().set(null, copy(entry.getValue()));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits for the app's requests under way (ResponseReceiverThread) to end. A test stops its own server in front of
	 * the map server after this: a request cut there is retried at the closed port and its timeout message would
	 * reach the next test.
	 */
	public static void endRequests() throws InterruptedException {
		// Waits at most 15 seconds for each request thread and does not fail if one is still
		// running.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ResponseReceiverThread) {
				thread.join(15000);
			}
		}
	}

	private static Map<Field, Object> initialStatics;

	/**
	 * The check runs over the thread's stack at this moment. The server's threads, in package
	 * stubs, match only while they are calling into app code.
	 */
	private static boolean runsAppCode(Thread thread) {
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (frame.getClassName().startsWith("com.ixdaza.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks dir recursively and builds the package name from the folder names. R and its inner
	 * classes are left out.
	 */
	private static List<Class<?>> appClasses(File dir, String pkg) {
		List<Class<?>> types = new ArrayList<>();
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				types.addAll(appClasses(file, pkg + name + "."));
			} else if (name.endsWith(".class") && !name.startsWith("R$") && !name.equals("R.class")) {
				try {
					// Removing the 6 characters of ".class" leaves the binary name, so inner
					// classes such as Outer$1 are loaded too.
					types.add(Class.forName(pkg + name.substring(0, name.length() - 6), true,
							AppHarness.class.getClassLoader()));
				} catch (Throwable e) {
					// a class whose initialiser needs the running app keeps its statics
				}
			}
		}
		return types;
	}

	/** A copy of a collection, map, array or buffer, so that the initial value itself stays as it was. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object value) throws ReflectiveOperationException {
		// Only the outer container is copied; the elements are shared with the recorded value.
		if (value instanceof Collection || value instanceof Map) {
			Object copy;
			try {
				copy = value.getClass().getDeclaredConstructor().newInstance();
			} catch (NoSuchMethodException e) {
				// A type with no no-argument constructor, such as a Collections.synchronizedMap
				// wrapper like CacheStore.images, is kept as the same object, so its contents
				// carry over from one test to the next.
				return value;
			}
			if (copy instanceof Collection) {
				((Collection) copy).addAll((Collection) value);
			} else {
				((Map) copy).putAll((Map) value);
			}
			return copy;
		}
		if (value instanceof StringBuffer) {
			return new StringBuffer((StringBuffer) value);
		}
		if (value != null && value.getClass().isArray()) {
			int length = Array.getLength(value);
			Object copy = Array.newInstance(value.getClass().getComponentType(), length);
			// Arrays are copied shallowly: a String[] gets new slots that hold the same strings.
			System.arraycopy(value, 0, copy, 0, length);
			return copy;
		}
		return value;
	}

	public static void write(String path, byte[] bytes) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	public static void write(String path, String text) throws IOException {
		write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/** Posts a request body as the app does and returns the reply's body. */
	public static byte[] post(String url, byte[] body) throws IOException {
		// setDoOutput alone makes HttpURLConnection send a POST, so no method is set.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body);
		return connection.getInputStream().readAllBytes();
	}

	/**
	 * Children are deleted first, because File.delete removes only empty folders. Failures are
	 * ignored, and a missing path does nothing.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Android's part of binding: the service the app bound to is created and its binder handed on. */
	public static LacationService connectLocationService() {
		// Every connection the app has bound, not only the one for this service, receives the same
		// binder.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.ixdaza.MapInterface.LacationService");
		intent.setPackage(app.getPackageName());
		LacationService service = Robolectric.buildService(LacationService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(new ComponentName(app, LacationService.class), binder);
		}
		return service;
	}

	/** The phone: the permissions its manifest was granted at install, and a SIM with its IMSI and IMEI. */
	public static TelephonyManager phone() {
		Application app = RuntimeEnvironment.getApplication();
		// The grants are set on the shadow application, so permission checks in app code succeed.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId("460001234567890");
		shadowOf(telephony).setDeviceId("860000000000001");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(6175, 12345);
		shadowOf(telephony).setCellLocation(cell);
		// A check of the external storage state therefore sees a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return telephony;
	}

	/** Launches StartActivity, lets the splash open mapIndex, builds it and connects the service it binds. */
	public static mapIndex launch() throws Exception {
		// The service is connected only after mapIndex is built, so the bind made during its setup
		// has a recorded connection to answer.
		mapIndex map = openMap();
		connectLocationService();
		// Gives the work started by the connection 1.5 seconds of looper time.
		settle(1500);
		return map;
	}

	/** Launches StartActivity and builds the mapIndex its splash started; the service is not connected. */
	public static mapIndex openMap() throws Exception {
		// server and phone are set before StartActivity is built, so the app sees the local
		// addresses and telephony values from its first read.
		server();
		phone();
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The splash may start mapIndex later, so the looper runs until an intent is recorded, for
		// up to 20 seconds. The one-element array lets the lambda hand the intent back.
		waitUntil(20000, () -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(mapIndex.class, next[0]).setup().get();
	}

	/** Runs the main looper, its clock following real time, for the given time. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitUntil(long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before each step, so one that already holds returns at once
		// without running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			step();
		}
	}

	/**
	 * Advancing the looper clock by 20 ms and then sleeping 20 ms keeps delayed messages and
	 * background threads roughly in step.
	 */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The last dialog shown with the given title, waited for. */
	public static AlertDialog dialogTitled(String title) {
		AlertDialog[] found = new AlertDialog[1];
		waitUntil(15000, () -> {
			// Every shown dialog is scanned on each check and the last match in the list wins.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The texts on the screen, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, and an empty text view adds no line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
