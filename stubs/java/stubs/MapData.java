// Replaces the map server's data store: the Shanghai data set in stubs/data (roads, water, transit, POIs,
// districts, cells, GPS offset rule, latest version), loaded from the classpath as /stubs-data/<file>
// (or from the folder named by -Dstubs.data, default stubs/data, when run outside the test classpath).
package stubs;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class MapData {
	static final class Line {
		String name; int layer; double width; List<double[]> pts = new ArrayList<>();
	}
	static final class Stop {
		String id, name; double lon, lat;
	}
	static final class Transit {
		String name; boolean subway; List<Stop> stops = new ArrayList<>();
	}
	static final class Poi {
		String id, name, category, code, tags, address, phone; double lon, lat;
	}
	static final class Cell {
		String lac, cid, name; double lon, lat;
	}

	final List<Line> roads = new ArrayList<>(), water = new ArrayList<>();
	final Map<String, Stop> stops = new LinkedHashMap<>();
	final List<Transit> lines = new ArrayList<>();
	final List<Poi> pois = new ArrayList<>();
	final List<Cell> cells = new ArrayList<>();
	final LinkedHashMap<String, List<double[]>> districts = new LinkedHashMap<>();
	String city, cityCode, province; double cityLon, cityLat;
	double[] offsetBox; double[] offsetRule;
	String latestVersion, minVersion, versionNotes;

	static MapData load() throws IOException {
		MapData d = new MapData();
		for (String[] f : rows("roads.txt")) d.roads.add(line(f[0], f[1], "0", f[2]));
		for (String[] f : rows("water.txt")) d.water.add(line(f[0], f[1], f[2], f[3]));
		for (String[] f : rows("transit.txt")) {
			if (f[0].equals("stop")) {
				Stop s = new Stop(); s.id = f[1]; s.name = f[2];
				double[] p = pt(f[3]); s.lon = p[0]; s.lat = p[1];
				d.stops.put(s.id, s);
			} else {
				Transit t = new Transit(); t.name = f[1]; t.subway = f[2].equals("subway");
				for (String id : f[3].trim().split(" +")) t.stops.add(d.stops.get(id));
				d.lines.add(t);
			}
		}
		for (String[] f : rows("pois.txt")) {
			Poi p = new Poi(); p.id = f[0]; p.name = f[1]; p.category = f[2]; p.code = f[3]; p.tags = f[4];
			p.address = f[5]; p.phone = f[6]; double[] c = pt(f[7]); p.lon = c[0]; p.lat = c[1];
			d.pois.add(p);
		}
		for (String[] f : rows("places.txt")) {
			switch (f[0]) {
			case "city": d.city = f[1]; d.cityCode = f[2]; d.province = f[3];
				double[] c = pt(f[4]); d.cityLon = c[0]; d.cityLat = c[1]; break;
			case "district": d.districts.put(f[1], pts(f.length > 2 ? f[2] : "")); break;
			case "cell": Cell cl = new Cell(); cl.lac = f[1]; cl.cid = f[2]; double[] q = pt(f[3]);
				cl.lon = q[0]; cl.lat = q[1]; cl.name = f[4]; d.cells.add(cl); break;
			case "offset": d.offsetBox = nums(f[1].split(","), 0);
				d.offsetRule = nums(f, 2); break;
			case "version": d.latestVersion = f[1]; d.minVersion = f[2]; d.versionNotes = f[3]; break;
			}
		}
		return d;
	}

	private static double[] nums(String[] s, int from) {
		double[] r = new double[s.length - from];
		for (int i = from; i < s.length; i++) r[i - from] = Double.parseDouble(s[i].trim());
		return r;
	}

	private static Line line(String name, String layer, String width, String points) {
		Line l = new Line(); l.name = name; l.layer = Integer.parseInt(layer.trim());
		l.width = Double.parseDouble(width.trim()); l.pts = pts(points); return l;
	}

	static double[] pt(String s) {
		String[] a = s.trim().split(",");
		return new double[] { Double.parseDouble(a[0]), Double.parseDouble(a[1]) };
	}

	static List<double[]> pts(String s) {
		List<double[]> r = new ArrayList<>();
		for (String p : s.trim().split(" +")) if (!p.isEmpty()) r.add(pt(p));
		return r;
	}

	static InputStream open(String file) throws IOException {
		InputStream in = MapData.class.getResourceAsStream("/stubs-data/" + file);
		if (in != null) return in;
		return new FileInputStream(new File(System.getProperty("stubs.data", "stubs/data"), file));
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> r = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(open(file), StandardCharsets.UTF_8))) {
			for (String s; (s = br.readLine()) != null;) {
				if (!s.isBlank() && !s.startsWith("#")) r.add(s.split("\\|", -1));
			}
		}
		return r;
	}

	// ---- geometry shared by the handlers ----

	/** Metres between two lon/lat points (equirectangular, fine at city scale). */
	static double dist(double lon1, double lat1, double lon2, double lat2) {
		double k = Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double dx = (lon2 - lon1) * k * 111320, dy = (lat2 - lat1) * 110540;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Compass bearing in degrees (0 = north, 90 = east). */
	static double bearing(double lon1, double lat1, double lon2, double lat2) {
		double k = Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return Math.toDegrees(Math.atan2((lon2 - lon1) * k, lat2 - lat1));
	}

	/** The app's route point space, as TileMath.getPixelXY computes it. */
	static String pixel(double lon, double lat) {
		int x = (int) (((lon + 180) / 0.0054931640625) * 128) + 1024;
		int y = (int) (((90 - lat) / 0.0054931640625) * 128) + 1024;
		return x + "_" + y;
	}

	static boolean inside(List<double[]> ring, double lon, double lat) {
		boolean in = false;
		for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
			double[] a = ring.get(i), b = ring.get(j);
			if ((a[1] > lat) != (b[1] > lat) && lon < (b[0] - a[0]) * (lat - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
		}
		return in;
	}

	/** The district a point lies in; the one listed without a boundary is the default. */
	String district(double lon, double lat) {
		String def = "";
		for (Map.Entry<String, List<double[]>> e : districts.entrySet()) {
			if (e.getValue().isEmpty()) def = e.getKey();
			else if (inside(e.getValue(), lon, lat)) return e.getKey();
		}
		return def;
	}

	boolean inCity(double lon, double lat) {
		return offsetBox != null && lon >= offsetBox[0] && lat >= offsetBox[1] && lon <= offsetBox[2] && lat <= offsetBox[3];
	}

	/** Nearest point of a polyline to (lon,lat): {lon, lat, metres}. */
	static double[] nearestOn(List<double[]> pts, double lon, double lat) {
		double[] best = null;
		double k = Math.cos(Math.toRadians(lat));
		for (int i = 0; i + 1 < pts.size(); i++) {
			double[] a = pts.get(i), b = pts.get(i + 1);
			double ax = (a[0] - lon) * k, ay = a[1] - lat, bx = (b[0] - lon) * k, by = b[1] - lat;
			double dx = bx - ax, dy = by - ay, l2 = dx * dx + dy * dy;
			double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / l2));
			double plon = a[0] + t * (b[0] - a[0]), plat = a[1] + t * (b[1] - a[1]);
			double m = dist(lon, lat, plon, plat);
			if (best == null || m < best[2]) best = new double[] { plon, plat, m };
		}
		return best;
	}
}
