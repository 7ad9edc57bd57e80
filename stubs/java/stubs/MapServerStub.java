// Replaces the app's map server "MapService" (mapIndex.url, default http://mapserver.example:8880/MapService) with
// one local server on one loopback port: HTTP POST /MapService for the "**NN" requests, the raw **39/andpic photo
// socket (ImageFetchThread connects to mapIndex.url's host and port; told apart from HTTP by its first bytes),
// /loc/json for the cell-tower lookup (www.google.com/loc/json) and /WapAuthorize for the carrier's charge gateway.
// Every answer is computed from the Shanghai data set in stubs/data.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class MapServerStub {
	private final HttpServer http;
	private final ServerSocket front; // the public port: raw photo sessions, or piped to the HTTP server
	private final MapData data;
	private final Search search;
	private final Routes routes;
	private final Tiles tiles;
	private final Extras extras;
	private volatile boolean chargeWalkable = false;
	private volatile boolean running = true;

	private MapServerStub() throws IOException {
		data = MapData.load();
		search = new Search(data);
		routes = new Routes(data);
		tiles = new Tiles(data);
		extras = new Extras(data, search);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/MapService", this::mapService);
		http.createContext("/loc/json", x -> reply(x, extras.cellLookup(body(x)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"));
		http.createContext("/WapAuthorize", x -> reply(x, extras.charge(x.getRequestURI().getRawQuery(), chargeGatewayUrl(), chargeWalkable)
				.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
		front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts the server on 127.0.0.1, on an ephemeral port serving HTTP and the photo socket alike. */
	public static MapServerStub start() throws IOException {
		MapServerStub s = new MapServerStub();
		s.http.start();
		Thread t = new Thread(s::accept, "stub-accept");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int port() {
		return front.getLocalPort();
	}

	/** The value mapIndex.url takes. */
	public String serviceUrl() {
		return "http://127.0.0.1:" + port() + "/MapService";
	}

	/** Where MapOverlayLayout.getCellLocationJson posts its JSON. */
	public String cellLookupUrl() {
		return "http://127.0.0.1:" + port() + "/loc/json";
	}

	/** The gateway base: auth = this + "?type=auth&partner=", activation = this + "?type=active". */
	public String chargeGatewayUrl() {
		return "http://127.0.0.1:" + port() + "/WapAuthorize";
	}

	/** The TCP port ImageFetchThread's photo socket connects to: the same as port(). */
	public int photoPort() {
		return port();
	}

	/** false (default): the gateway answers unpaid. true: it serves the pages the charge flow walks. */
	public void setChargeWalkable(boolean walkable) {
		chargeWalkable = walkable;
	}

	/** Test-only (set only by a test's own call): the latest version **51 offers and the lowest it serves; **50 builds its APK anew. */
	public void setVersions(String latest, String minimum) {
		data.latestVersion = latest;
		data.minVersion = minimum;
		extras.dropApk();
	}

	public void stop() {
		running = false;
		http.stop(0);
		try {
			front.close();
		} catch (IOException ignored) {
		}
	}

	public static void main(String[] args) throws IOException {
		MapServerStub s = start();
		System.out.println("mapIndex.url    " + s.serviceUrl());
		System.out.println("photo socket    127.0.0.1:" + s.photoPort());
		System.out.println("cell lookup     " + s.cellLookupUrl());
		System.out.println("charge gateway  " + s.chargeGatewayUrl() + "?type=auth&partner=  |  ?type=active");
	}

	// ---------------- HTTP ----------------

	private static String body(HttpExchange x) throws IOException {
		return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange x, byte[] b, String type) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private void mapService(HttpExchange x) throws IOException {
		byte[] out;
		try {
			out = answer(body(x));
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = new byte[0];
		}
		reply(x, out, "application/octet-stream");
	}

	/** The answer to one "**NN" body. */
	byte[] answer(String req) throws IOException {
		if (!req.startsWith("**") || req.length() < 4) return new byte[0];
		String code = req.substring(2, 4);
		String[] f = req.split("\\^", -1);
		switch (code) {
		case "12":
			String kind = f[f.length - 1].trim();
			if (kind.equals("lx")) return tiles.offlinePackage(f);
			if (f.length > 6 && f[3].equals("nwwa")) return tiles.vectorTiles(f);
			if (f.length > 6 && f[3].equals("poi")) return tiles.labelTiles(f);
			return new byte[0];
		case "14":
		case "15":
			return utf8(search.search(code, f));
		case "18":
			return utf8(routes.bus(f));
		case "19":
			return utf8(routes.drive(f));
		case "20":
			return utf8(search.geocode(f));
		case "67":
			return utf8(search.gpsOffset(f));
		case "51":
			return utf8(extras.version(f));
		case "50":
			return extras.apkReply();
		default:
			return new byte[0];
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// ---------------- the public port ----------------

	private void accept() {
		while (running) {
			try {
				Socket s = front.accept();
				daemon(() -> session(s));
			} catch (IOException e) {
				if (!running) return;
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-session");
		t.setDaemon(true);
		t.start();
	}

	/** A connection opening with "**" is a photo session; anything else (HTTP) is piped to the HTTP server. */
	private void session(Socket s) {
		try {
			InputStream in = s.getInputStream();
			byte[] head = in.readNBytes(2);
			if (head.length == 2 && head[0] == '*' && head[1] == '*') {
				photoSession(s, head);
				return;
			}
			Socket h = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
			daemon(() -> pipe(s, h, head));
			pipe(h, s, new byte[0]);
			close(h);
			close(s);
		} catch (IOException e) {
			close(s);
		}
	}

	private static void pipe(Socket from, Socket to, byte[] head) {
		try {
			OutputStream o = to.getOutputStream();
			o.write(head);
			from.getInputStream().transferTo(o);
			to.shutdownOutput();
		} catch (IOException e) {
			close(from);
			close(to);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	/** Messages have no delimiter: each ends with its command word ("andmap" handshake, "andpic" photo). */
	private void photoSession(Socket s, byte[] head) {
		int session = 0;
		try (s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			buf.write(head);
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
				String msg = buf.toString(StandardCharsets.UTF_8);
				if (msg.startsWith("**39") && msg.endsWith("andmap")) {
					out.write(String.format(java.util.Locale.ROOT, "##39%06d", ++session).getBytes(StandardCharsets.US_ASCII));
				} else if (msg.startsWith("**12") && msg.endsWith("andpic")) {
					out.write(extras.photoReply(msg));
				} else continue;
				out.flush();
				buf.reset();
			}
		} catch (IOException ignored) {
		}
	}
}
