/*
 * start copies ChargeData.url and requestMethod at the moment of the call, runs fetch on a new
 * thread and posts the reply to the main looper. A generation counter ties each reply to stop:
 * stop increments the counter and disconnects the live connection, and both fetch and the posted
 * runnable drop their work once the number they captured no longer matches. The shared fields are
 * guarded by the NetClient class lock.
 */
package com.ixdaza.charge;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client of the charge flow. Fetches ChargeData.url with ChargeData.requestMethod on its own
 * thread and hands the reply text to ChargeFlow.handleResponse on the main looper, where the flow
 * may show its dialogs. Each request and reply is appended to /sdcard/ixdaza/uu_wap_log.txt.
 */
public final class NetClient {
	private static HttpURLConnection connection = null;
	/**
	 * Incremented by every stop call; each request belongs to the value current when start was
	 * called.
	 */
	private static int generation = 0;
	/**
	 * Each new target is resolved against the last address used, so a relative target continues
	 * from it.
	 */
	private static URL lastUrl = null;

	public static synchronized void start() {
		// Values are captured before the thread starts, so a later change to ChargeData does not
		// affect this request.
		final int current = generation;
		final String target = ChargeData.url;
		final HttpMethod method = ChargeData.requestMethod;
		new Thread() {
			@Override
			public void run() {
				final String reply = fetch(current, target, method);
				// A failed or cancelled fetch posts nothing, so ChargeFlow is not called for it.
				if (reply == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						synchronized (NetClient.class) {
							// A stop that arrives between the fetch and this runnable discards the
							// reply.
							if (current != generation) {
								return;
							}
						}
						ChargeFlow.handleResponse(reply);
					}
				});
			}
		}.start();
	}

	/** Aborts the request in progress; its reply is no longer handed on. */
	public static synchronized void stop() {
		generation++;
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/** After the auth answer: fetch its url as the check step. After re-confirm: activate. */
	public static void sendNextRequest() {
		// Any other step leaves step and url as they are and fetches the current url again.
		if (ChargeData.step == ChargeStep.chargeGetUrl) {
			ChargeData.step = ChargeStep.chargeCheck;
			ChargeData.url = ChargeInfo.url;
		} else if (ChargeData.step == ChargeStep.chargeReConfirm) {
			ChargeData.step = ChargeStep.chargeActive;
			ChargeData.url = ChargeData.activeUrl;
		}
		start();
	}

	/** Fetches the activation url ChargeFlow has put in ChargeData.url. */
	public static void sendActiveRequest() {
		start();
	}

	private static String fetch(int current, String target, HttpMethod method) {
		HttpURLConnection conn = null;
		try {
			URL url;
			synchronized (NetClient.class) {
				// Example: after a fetch of /a/b on some host, the target "c" resolves to /a/c on
				// that host, while an absolute target is used as it is.
				url = lastUrl == null ? new URL(target) : new URL(lastUrl, target);
				lastUrl = url;
				// lastUrl is updated even when the request is then dropped as stale.
				if (current != generation) {
					return null;
				}
				conn = (HttpURLConnection) url.openConnection();
				connection = conn;
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (method == HttpMethod.uu_Post_Req) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.getOutputStream().close();
			} else {
				conn.setRequestMethod("GET");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			String reply = new String(body.toByteArray(), "UTF-8");
			log(method + " " + url + "\n" + reply + "\n");
			return reply;
		} catch (Exception e) {
			log(method + " " + target + " failed: " + e + "\n");
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Cleared only if it still holds this request's connection, so the handle of a newer
			// request is kept.
			synchronized (NetClient.class) {
				if (connection == conn) {
					connection = null;
				}
			}
		}
	}

	private static void log(String text) {
		FileWriter writer = null;
		try {
			writer = new FileWriter("/sdcard/ixdaza/uu_wap_log.txt", true);
			writer.write(text);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
