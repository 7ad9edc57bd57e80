// Replaces the map server's "**12" tile service: vector tiles (^nwwa^: roads, subway, water, land use clipped to
// each tile in TileRenderer.parseTileData's byte layout), POI/place label tiles (^poi^), and the province's offline
// package (^lx: a zip of the same tiles as ZipExtractor unpacks it), framed as TileDownloadThread /
// RequestSenderThread / ZipDownloader read them.
package stubs;

import java.io.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.*;

/**
 * Builds map tile payloads from a MapData set and frames them for tile requests. vectorTile clips
 * roads, subway lines and district borders (or water polygons) to a 256-pixel tile and groups them
 * by layer behind a header of layer offsets, while labelTile writes GBK name records for what each
 * zoom shows. vectorTiles and labelTiles parse the comma-separated keys in field 6, drop repeats,
 * and wrap each payload in a 17-byte space-padded name plus END. offlinePackage sends, from the
 * byte offset in field 3, the zip that offlineZip builds once and caches, covering the box of road
 * and water points at zooms 4 to 18.
 */
final class Tiles {
	static final byte[] END = { (byte) 0xFE, 2, (byte) 0xFD, 3, 'z' };
	private static final Charset GBK = Charset.forName("GBK");
	private final MapData d;
	private final List<MapData.Line> waterPolys = new ArrayList<>();
	private byte[] offline;

	Tiles(MapData d) {
		this.d = d;
		for (MapData.Line w : d.water) {
			MapData.Line p = new MapData.Line();
			p.name = w.name; p.layer = w.layer;
			p.pts = w.width > 0 ? band(w.pts, w.width) : w.pts;
			waterPolys.add(p);
		}
	}

	/** A river given as centre line and half width becomes a polygon ring. */
	private static List<double[]> band(List<double[]> c, double half) {
		List<double[]> left = new ArrayList<>(), right = new ArrayList<>();
		for (int i = 0; i < c.size(); i++) {
			double[] a = c.get(Math.max(0, i - 1)), b = c.get(Math.min(c.size() - 1, i + 1)), p = c.get(i);
			double k = Math.cos(Math.toRadians(p[1]));
			double dx = (b[0] - a[0]) * k * 111320, dy = (b[1] - a[1]) * 110540, len = Math.hypot(dx, dy);
			double nx = -dy / len * half, ny = dx / len * half;
			left.add(new double[] { p[0] + nx / (k * 111320), p[1] + ny / 110540 });
			right.add(0, new double[] { p[0] - nx / (k * 111320), p[1] - ny / 110540 });
		}
		left.addAll(right);
		return left;
	}

	// ---------------- tile geometry ----------------

	/** Tile pixel (0..256) of a lon/lat in tile row_col at zoom z (1-based keys, 360/2^z degrees a tile). */
	private static double[] px(double[] ll, int z, long row, long col) {
		double per = 360.0 / Math.pow(2, z);
		return new double[] { (ll[0] + 180 - (col - 1) * per) / per * 256, (90 - (row - 1) * per - ll[1]) / per * 256 };
	}

	private static int q(double v, boolean avoidPlus) {
		int i = (int) Math.max(0, Math.min(255, Math.round(v)));
		return avoidPlus && i == '+' ? i + 1 : i;
	}

	/** Polyline clipped to the tile: runs of byte pairs (x never '+'). */
	private static List<List<int[]>> clipLine(List<double[]> pts, int z, long row, long col) {
		List<List<int[]>> runs = new ArrayList<>();
		List<int[]> run = null;
		for (int i = 0; i + 1 < pts.size(); i++) {
			double[] a = px(pts.get(i), z, row, col), b = px(pts.get(i + 1), z, row, col);
			double t0 = 0, t1 = 1, dx = b[0] - a[0], dy = b[1] - a[1];
			double[] p = { -dx, dx, -dy, dy }, r = { a[0], 256 - a[0], a[1], 256 - a[1] };
			boolean out = false;
			for (int k = 0; k < 4 && !out; k++) {
				if (p[k] == 0) out = r[k] < 0;
				else {
					double t = r[k] / p[k];
					if (p[k] < 0) t0 = Math.max(t0, t); else t1 = Math.min(t1, t);
					out = t0 > t1;
				}
			}
			if (out) { run = null; continue; }
			int[] s = { q(a[0] + t0 * dx, true), q(a[1] + t0 * dy, false) }, e = { q(a[0] + t1 * dx, true), q(a[1] + t1 * dy, false) };
			if (run == null || t0 > 0) { run = new ArrayList<>(); runs.add(run); add(run, s); }
			add(run, e);
			if (t1 < 1) run = null;
		}
		runs.removeIf(x -> x.size() < 2);
		return runs;
	}

	private static void add(List<int[]> run, int[] p) {
		if (run.isEmpty() || !Arrays.equals(run.get(run.size() - 1), p)) run.add(p);
	}

	/** Polygon ring clipped to the tile (Sutherland-Hodgman), no coordinate byte '+'. */
	private static List<int[]> clipRing(List<double[]> ring, int z, long row, long col) {
		List<double[]> poly = new ArrayList<>();
		for (double[] p : ring) poly.add(px(p, z, row, col));
		for (int edge = 0; edge < 4 && !poly.isEmpty(); edge++) {
			List<double[]> in = poly;
			poly = new ArrayList<>();
			for (int i = 0; i < in.size(); i++) {
				double[] a = in.get((i + in.size() - 1) % in.size()), b = in.get(i);
				boolean ia = inside(a, edge), ib = inside(b, edge);
				if (ib) {
					if (!ia) poly.add(cross(a, b, edge));
					poly.add(b);
				} else if (ia) poly.add(cross(a, b, edge));
			}
		}
		List<int[]> r = new ArrayList<>();
		for (double[] p : poly) add(r, new int[] { q(p[0], true), q(p[1], true) });
		return r.size() >= 3 ? r : List.of();
	}

	private static boolean inside(double[] p, int edge) {
		return edge == 0 ? p[0] >= 0 : edge == 1 ? p[0] <= 256 : edge == 2 ? p[1] >= 0 : p[1] <= 256;
	}

	private static double[] cross(double[] a, double[] b, int edge) {
		double v = edge == 1 || edge == 3 ? 256 : 0;
		double t = edge < 2 ? (v - a[0]) / (b[0] - a[0]) : (v - a[1]) / (b[1] - a[1]);
		return new double[] { a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]) };
	}

	// ---------------- tile payloads ----------------

	/** Road ("nw": layers 0-9 and subway 11) or water ("wa": 21, 22) tile; a lone 1 when empty. */
	byte[] vectorTile(boolean roads, int z, long row, long col) {
		TreeMap<Integer, ByteArrayOutputStream> layers = new TreeMap<>();
		if (roads) {
			for (MapData.Line r : d.roads)
				for (List<int[]> run : clipLine(r.pts, z, row, col)) {
					ByteArrayOutputStream o = layers.computeIfAbsent(r.layer, k -> new ByteArrayOutputStream());
					for (int[] p : run) { o.write(p[0]); o.write(p[1]); }
					o.write('+');
				}
			for (MapData.Transit t : d.lines) {
				if (!t.subway) continue;
				List<double[]> pts = new ArrayList<>();
				for (MapData.Stop s : t.stops) pts.add(new double[] { s.lon, s.lat });
				int no = Integer.parseInt(t.name.replaceAll("\\D", ""));
				for (List<int[]> run : clipLine(pts, z, row, col)) {
					ByteArrayOutputStream o = layers.computeIfAbsent(11, k -> new ByteArrayOutputStream());
					o.write(Integer.parseInt(d.province)); o.write(0); o.write(no); o.write(1); // colour key dt.<province>00<no>.1
					for (int[] p : run) { o.write(p[0]); o.write(p[1]); }
					o.write('+');
				}
			}
			for (List<double[]> ring : d.districts.values()) { // district borders: layer 23, type 21 (dashed)
				if (ring.isEmpty()) continue;
				List<double[]> closed = new ArrayList<>(ring);
				closed.add(ring.get(0));
				for (List<int[]> run : clipLine(closed, z, row, col)) {
					ByteArrayOutputStream o = layers.computeIfAbsent(23, k -> new ByteArrayOutputStream());
					o.write(21);
					for (int[] p : run) { o.write(p[0]); o.write(p[1]); }
					o.write('+');
				}
			}
		} else {
			for (MapData.Line w : waterPolys) {
				List<int[]> ring = clipRing(w.pts, z, row, col);
				if (ring.isEmpty()) continue;
				ByteArrayOutputStream o = layers.computeIfAbsent(w.layer, k -> new ByteArrayOutputStream());
				for (int[] p : ring) { o.write(p[0]); o.write(p[1]); }
				o.write('+');
			}
		}
		// [H=1+3n][n x (layer, offset hi, lo)][skipped byte][layer data...][final byte, never read]
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		t.write(1 + 3 * layers.size());
		int off = 0;
		for (Map.Entry<Integer, ByteArrayOutputStream> e : layers.entrySet()) {
			t.write(e.getKey()); t.write(off >> 8); t.write(off & 255);
			off += e.getValue().size();
		}
		if (layers.isEmpty()) return t.toByteArray();
		t.write(0);
		for (ByteArrayOutputStream o : layers.values()) t.writeBytes(o.toByteArray());
		t.write(0);
		return t.toByteArray();
	}

	/** Label records TileRenderer.layoutPoiLabels reads: GBK "XXYYTTSS<name>+" (hex x, y, type, subtype). */
	byte[] labelTile(int z, long row, long col) {
		// what a zoom shows: the city up to 11, districts 11-15, POIs from 14, stops from 16
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		if (z <= 11) label(o, d.city, new double[] { d.cityLon, d.cityLat }, 13, 0, z, row, col);
		for (Map.Entry<String, List<double[]>> e : d.districts.entrySet()) {
			double[] c = e.getValue().isEmpty() ? new double[] { d.cityLon, d.cityLat } : centroid(e.getValue());
			if (z >= 11 && z <= 15) label(o, e.getKey(), c, 13, 0, z, row, col);
		}
		for (MapData.Poi p : d.pois)
			if (z >= 14) label(o, p.name, new double[] { p.lon, p.lat }, 12, Search.CATEGORIES.indexOf(p.category) + 1, z, row, col);
		for (MapData.Stop s : d.stops.values())
			if (z >= 16) label(o, s.name, new double[] { s.lon, s.lat }, 12, Search.CATEGORIES.indexOf("公交") + 1, z, row, col);
		return o.toByteArray();
	}

	private static void label(ByteArrayOutputStream o, String name, double[] ll, int type, int sub, int z, long row, long col) {
		double[] p = px(ll, z, row, col);
		if (p[0] < 0 || p[0] >= 256 || p[1] < 0 || p[1] >= 256) return;
		o.writeBytes(String.format(Locale.ROOT, "%02X%02X%02X%02X", (int) p[0], (int) p[1], type, sub).getBytes(StandardCharsets.US_ASCII));
		o.writeBytes(name.getBytes(GBK));
		o.write('+');
	}

	private static double[] centroid(List<double[]> ring) {
		double x = 0, y = 0;
		for (double[] p : ring) { x += p[0]; y += p[1]; }
		return new double[] { x / ring.size(), y / ring.size() };
	}

	// ---------------- framing ----------------

	/** A requested key: "<layer digit><zoom>_<row>_<col>", or "<row>_<col>" at the request's zoom (both layers). */
	private static long[][] parseKeys(String keys, int zoom, boolean withLayer) {
		List<long[]> r = new ArrayList<>();
		for (String k : new LinkedHashSet<>(Arrays.asList(keys.split(",")))) { // a key asked twice is answered once
			String[] p = k.trim().split("_");
			try {
				if (p.length == 3 && withLayer) r.add(new long[] { p[0].charAt(0) - '0', Long.parseLong(p[0].substring(1)), Long.parseLong(p[1]), Long.parseLong(p[2]) });
				else if (p.length == 3) r.add(new long[] { 0, Long.parseLong(p[0]), Long.parseLong(p[1]), Long.parseLong(p[2]) });
				else if (p.length == 2) r.add(new long[] { 0, zoom, Long.parseLong(p[0]), Long.parseLong(p[1]) });
			} catch (RuntimeException ignored) {
			}
		}
		return r.toArray(new long[0][]);
	}

	private static void record(ByteArrayOutputStream o, String name, byte[] payload) {
		byte[] h = Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 17);
		for (int i = name.length(); i < 17; i++) h[i] = ' ';
		o.writeBytes(h);
		o.writeBytes(payload);
		o.writeBytes(END);
	}

	/** ^nwwa^: **12<appKey>^100^<dataVersion>^nwwa^<zoom>^<count>^<k1>,<k2>,… */
	byte[] vectorTiles(String[] f) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (long[] k : parseKeys(f[6], (int) Search.num(f[4], 16), true)) {
			int z = (int) k[1];
			if (z < 1 || z > 20) continue;
			if (k[0] != 2) record(o, "1" + z + "_" + k[2] + "_" + k[3], vectorTile(true, z, k[2], k[3]));
			if (k[0] != 1) record(o, "2" + z + "_" + k[2] + "_" + k[3], vectorTile(false, z, k[2], k[3]));
		}
		return o.toByteArray();
	}

	/** ^poi^: **12<appKey>^100^<dataVersion>^poi^<zoom>^<count>^<k1>,… ; records named "<zoom>_<row>_<col>". */
	byte[] labelTiles(String[] f) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (long[] k : parseKeys(f[6], (int) Search.num(f[4], 16), false)) {
			int z = (int) k[1];
			if (z < 1 || z > 20) continue;
			record(o, z + "_" + k[2] + "_" + k[3], labelTile(z, k[2], k[3]));
		}
		return o.toByteArray();
	}

	/** ^lx: **12<appKey>^100^<dataVersion>^<offset>^12^63^<province>^lx -> ##12<remaining>^<zip bytes from offset>. */
	byte[] offlinePackage(String[] f) throws IOException {
		if (f.length < 8 || !f[6].trim().equals(d.province)) return "##13^0".getBytes(StandardCharsets.US_ASCII);
		byte[] zip = offlineZip();
		int from = (int) Math.max(0, Math.min(zip.length, Search.num(f[3], 0)));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(("##12" + (zip.length - from) + "^").getBytes(StandardCharsets.US_ASCII));
		o.write(zip, from, zip.length - from);
		return o.toByteArray();
	}

	static final int[] ROAD_LEVELS = { 4, 5, 6, 7, 8, 12, 14, 16 };

	/** Every tile of the data set's box: roads and water at their data levels (empty ones as the single byte 01, as
	 * ^nwwa^ answers them: CacheStore draws a tile only when both are stored), labels at display zooms 4-18 (non-empty),
	 * as <province>/<dir>/20111020/<zoom>/<row>_<col>. */
	synchronized byte[] offlineZip() throws IOException {
		if (offline != null) return offline;
		double[] box = { 999, 999, -999, -999 };
		List<List<double[]>> all = new ArrayList<>();
		for (MapData.Line l : d.roads) all.add(l.pts);
		for (MapData.Line l : waterPolys) all.add(l.pts);
		for (List<double[]> pts : all)
			for (double[] p : pts) {
				box[0] = Math.min(box[0], p[0]); box[1] = Math.min(box[1], p[1]);
				box[2] = Math.max(box[2], p[0]); box[3] = Math.max(box[3], p[1]);
			}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			for (int lv = 4; lv <= 18; lv++) {
				boolean roads = Arrays.binarySearch(ROAD_LEVELS, lv) >= 0;
				double per = 360.0 / Math.pow(2, lv);
				long c0 = (long) ((box[0] + 180) / per) + 1, c1 = (long) ((box[2] + 180) / per) + 1;
				long r0 = (long) ((90 - box[3]) / per) + 1, r1 = (long) ((90 - box[1]) / per) + 1;
				for (long r = r0; r <= r1; r++)
					for (long c = c0; c <= c1; c++) {
						String n = "/20111020/" + lv + "/" + r + "_" + c;
						if (roads) {
							entry(z, d.province + "/nwindex" + n, vectorTile(true, lv, r, c));
							entry(z, d.province + "/waindex" + n, vectorTile(false, lv, r, c));
						}
						entry(z, d.province + "/poiindex" + n, labelTile(lv, r, c));
					}
			}
		}
		return offline = bo.toByteArray();
	}

	private static void entry(ZipOutputStream z, String name, byte[] b) throws IOException {
		if (b.length == 0) return;
		ZipEntry e = new ZipEntry(name);
		e.setTime(1340841600000L); // the data version's day, 2012-06-28
		z.putNextEntry(e);
		z.write(b);
		z.closeEntry();
	}
}
