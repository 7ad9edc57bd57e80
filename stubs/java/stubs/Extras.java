// Replaces the map server's version check (**51) and APK download (**50), the POI photo service (**39/andpic on
// TCP), the cell-tower lookup the app posts to www.google.com/loc/json, and the carrier's WAP charge gateway.
package stubs;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import java.util.regex.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

final class Extras {
	private final MapData d;
	private final Search search;
	private byte[] apk;

	Extras(MapData d, Search search) {
		this.d = d;
		this.search = search;
	}

	/** Compares dotted versions numerically. */
	static int compare(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? (int) Search.num(x[i], 0) : 0, q = i < y.length ? (int) Search.num(y[i], 0) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	/** **51: field 2 carries the app's soft.version.code; field 3 of the answer is mode.version (0 offer, 1 force, 2 up to date). */
	String version(String[] f) {
		String have = Search.at(f, 2);
		int mode = compare(have, d.minVersion) < 0 ? 1 : compare(have, d.latestVersion) < 0 ? 0 : 2;
		return "##51^" + have + "^" + d.latestVersion + "^" + mode + "." + d.latestVersion;
	}

	/** **50: ##50^<version>^<length>^<apk bytes>. */
	byte[] apkReply() throws IOException {
		byte[] a = apk();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(("##50^" + d.latestVersion + "^" + a.length + "^").getBytes(StandardCharsets.UTF_8));
		o.write(a);
		return o.toByteArray();
	}

	/** A small installable-shaped APK (a zip) carrying the latest version, built in code. */
	synchronized byte[] apk() throws IOException {
		for (int salt = 0; apk == null; salt++) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(bo, StandardCharsets.UTF_8)) {
				put(z, "AndroidManifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
						+ " package=\"com.ixdaza.MapInterface\" android:versionName=\"" + d.latestVersion + "\"/>\n", salt);
				put(z, "assets/release.txt", "版本 " + d.latestVersion + "\n" + d.versionNotes + "\n", salt);
				put(z, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: stubs.MapServerStub\n", salt);
			}
			byte[] b = bo.toByteArray();
			// the client picks its reply handler by "##NN" anywhere in the text: the bytes must hold no tag
			if (!Pattern.compile("##\\d\\d").matcher(new String(b, StandardCharsets.ISO_8859_1)).find()) apk = b;
		}
		return apk;
	}

	synchronized void dropApk() {
		apk = null;
	}

	private static void put(ZipOutputStream z, String name, String text, int salt) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setTime(1325376000000L + salt * 2000L);
		z.putNextEntry(e);
		z.write(text.getBytes(StandardCharsets.UTF_8));
		z.closeEntry();
	}

	/** andpic: the photo of the POI named in field 6 (<locationKey>_<keyword>): a placeholder JPEG drawn here. */
	byte[] photoReply(String request) throws IOException {
		String[] f = request.split("\\^");
		String key = Search.at(f, 6);
		MapData.Poi poi = null;
		for (MapData.Poi p : d.pois) if (key.contains(p.id) || key.contains(p.name)) poi = p;
		int h = (poi == null ? key : poi.id + poi.name).hashCode();
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(120 + (h & 0x7f), 120 + ((h >> 8) & 0x7f), 120 + ((h >> 16) & 0x7f)));
		g.fillRect(0, 0, 120, 120);
		g.setColor(Color.WHITE);
		g.fillOval(35, 20, 50, 50);
		g.fillPolygon(new int[] { 40, 80, 60 }, new int[] { 55, 55, 100 }, 3);
		g.setColor(new Color(200, 60, 50));
		g.fillOval(48, 33, 24, 24);
		g.dispose();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpg);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(("##12^" + (poi == null ? "0" : poi.id) + "^" + jpg.size() + "^").getBytes(StandardCharsets.UTF_8));
		o.write(jpg.toByteArray());
		return o.toByteArray();
	}

	/** The cell lookup (JSON in, JSON out as MapOverlayLayout.parseLocationResponse reads). */
	String cellLookup(String json) {
		Matcher cid = Pattern.compile("\"cell_id\"\\s*:\\s*\"?(\\d+)").matcher(json), lac = Pattern.compile("\"location_area_code\"\\s*:\\s*\"?(\\d+)").matcher(json);
		MapData.Cell c = cid.find() && lac.find() ? search.cell(lac.group(1), cid.group(1)) : null;
		if (c == null) return "{}";
		// the service answers raw GPS coordinates; the app adds the datum offset (**67) itself
		double[] o = search.offset(c.lon, c.lat);
		double lon = c.lon - o[0], lat = c.lat - o[1];
		String district = d.district(c.lon, c.lat);
		return String.format(Locale.ROOT, "{\"location\":{\"latitude\":%.6f,\"longitude\":%.6f,\"accuracy\":%.1f,\"address\":{\"country\":\"中国\","
				+ "\"country_code\":\"CN\",\"region\":\"%s\",\"city\":\"%s\",\"county\":\"%s\",\"street\":\"%s\"}}}", lat, lon, 500.0,
				d.city, d.city, district, district + c.name);
	}

	/** The WAP charge gateway: unpaid unless walkable; then auth -> order page -> confirm page -> re-confirm -> active. */
	String charge(String query, String base, boolean walkable) {
		String type = "";
		for (String kv : (query == null ? "" : query).split("&")) if (kv.startsWith("type=")) type = kv.substring(5);
		if (!walkable) return type.equals("active") ? "1^未订购" : "0^未订购";
		switch (type) {
		case "auth":
			return base + "?type=order^1^按次使用,城市地图,按次使用城市地图服务@确认,确认订购,确认按次使用城市地图服务^";
		case "order":
			return page("城市地图", "城市地图服务，按次计费。", "<a href=\"" + base + "?type=confirm\">按次使用</a>");
		case "confirm":
			return page("确认订购", "您将按次使用城市地图服务。", "<a href=\"" + base + "?type=reconfirm\">确认</a>");
		case "reconfirm":
			return page("订购成功", "订购成功，欢迎使用。", "");
		case "active":
			return "0^已激活";
		default:
			return page("城市地图", "未知请求。", "");
		}
	}

	private static String page(String title, String text, String link) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<html><head><title>" + title + "</title></head>\r\n<body><p>" + text
				+ "</p>\r\n<p>" + link + "</p></body></html>";
	}
}
