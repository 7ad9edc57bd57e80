// Replaces the map server's POI search (**14 near a point, **15 in the city), reverse geocoding (**20) and
// GPS datum offset (**67), each computed from the data set in stubs/data.
package stubs;

import java.util.*;

final class Search {
	static final List<String> CATEGORIES = List.of("美食", "健康", "购物", "生活服务", "教育", "娱乐", "住宿", "旅游", "公交");
	private final MapData d;
	private final List<MapData.Poi> all = new ArrayList<>();

	Search(MapData d) {
		this.d = d;
		all.addAll(d.pois);
		// every transit stop is searchable under 公交, its address listing the lines that serve it
		for (MapData.Stop s : d.stops.values()) {
			StringBuilder served = new StringBuilder();
			for (MapData.Transit t : d.lines) if (t.stops.contains(s)) served.append(served.length() > 0 ? "、" : "").append(t.name);
			MapData.Poi p = new MapData.Poi();
			p.id = s.id; p.name = s.name.endsWith("站") ? s.name : s.name + "站"; p.category = "公交";
			p.code = "9352"; p.tags = "公交站 车站 " + served; p.address = "途经" + served; p.phone = "";
			p.lon = s.lon; p.lat = s.lat;
			all.add(p);
		}
	}

	/** **14 / **15: tail = keyword^cityCode^lon^lat^label^page^pageSize. */
	String search(String code, String[] f) {
		String kw = at(f, 65).trim(), city = at(f, 66).trim(), label = at(f, 69).trim();
		double lon = num(at(f, 67), d.cityLon), lat = num(at(f, 68), d.cityLat);
		if (!d.inCity(lon, lat)) { lon = d.cityLon; lat = d.cityLat; } // no usable point (e.g. never located): the city centre
		int page = Math.max(1, (int) num(at(f, 70), 1)), size = Math.max(1, (int) num(at(f, 71), 25));
		String category = CATEGORIES.contains(label) ? label : CATEGORIES.contains(kw) ? kw : null;
		String query = !kw.isEmpty() && !kw.equals(category) ? kw : (category == null ? label : "");
		boolean near = code.equals("14");
		List<Object[]> hits = new ArrayList<>();
		if (city.isEmpty() || city.equals(d.cityCode)) {
			for (MapData.Poi p : all) {
				if (category != null && !p.category.equals(category)) continue;
				int score = query.isEmpty() ? 0 : score(p, query);
				if (score < 0) continue;
				double m = MapData.dist(lon, lat, p.lon, p.lat);
				// a category search near a point keeps what lies within walking reach of it
				if (near && query.isEmpty() && m > 3000) continue;
				// **14 ranks as **15 does: the app asks for the later pages of a near search as **15
				hits.add(new Object[] { p, score, m });
			}
		}
		hits.sort(Comparator.<Object[]>comparingInt(h -> (Integer) h[1]).thenComparingDouble(h -> (Double) h[2]));
		if (hits.isEmpty()) return "##" + code + "^0^0^$";
		StringBuilder sb = new StringBuilder();
		for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
			MapData.Poi p = (MapData.Poi) hits.get(i)[0];
			if (sb.length() > 0) sb.append('@');
			sb.append("0^").append(p.id).append('^').append(p.category).append('^').append(p.code.split(",")[0]).append('^')
					.append(Math.round((Double) hits.get(i)[2])).append('^').append(p.name).append('^')
					.append(p.category.equals("公交") ? "" : d.district(p.lon, p.lat)).append(p.address).append('^').append(p.phone.isEmpty() ? "" : "电话:" + p.phone).append('^')
					.append(fmt(p.lon) + "^" + fmt(p.lat));
		}
		if (sb.length() == 0) sb.append('$');
		return "##" + code + "^" + hits.size() + "^" + page + "^" + sb;
	}

	/** Lower is better; -1 = no match. */
	private static int score(MapData.Poi p, String q) {
		String bare = q.endsWith("站") && q.length() > 1 ? q.substring(0, q.length() - 1) : q;
		if (p.name.equals(q) || p.name.equals(bare + "站")) return 0;
		if (p.name.startsWith(bare)) return 1;
		if (p.name.contains(bare)) return 2;
		if (bare.contains(p.name.replace("站", ""))) return 3;
		if (p.tags.contains(bare) || p.category.equals(bare)) return 4;
		if (p.address.contains(bare)) return 5;
		return -1;
	}

	/** **20: the point (x,y) in 61/62, or (0,0) to locate by the cell in 17/18. */
	String geocode(String[] f) {
		int n = f.length;
		double x = num(at(f, 61), 0), y = num(at(f, 62), 0);
		String mode = at(f, 56).trim().isEmpty() ? "0" : at(f, 56).trim();
		double lon, lat;
		String rx, ry;
		if (x == 0 && y == 0) {
			MapData.Cell c = cell(at(f, 17), at(f, 18));
			if (c == null) return "##20^0^0^0^0^^" + mode; // no address: the app falls back to its own cell lookup
			lon = c.lon; lat = c.lat;
			rx = fmt(lon); ry = fmt(lat);
		} else {
			// answered in the order asked; the address is looked up with lon/lat told apart by range
			boolean swapped = Math.abs(x) <= 90 && Math.abs(y) > 90;
			lon = swapped ? y : x; lat = swapped ? x : y;
			rx = at(f, 61); ry = at(f, 62);
		}
		if (n < 63 || !d.inCity(lon, lat)) return "##20^" + rx + "^" + ry + "^0^0^^" + mode;
		String district = d.district(lon, lat);
		String road = null, poi = null;
		double best = 500;
		for (MapData.Line r : d.roads) {
			double m = MapData.nearestOn(r.pts, lon, lat)[2];
			if (m < best) { best = m; road = r.name; }
		}
		best = 300;
		for (MapData.Poi p : d.pois) {
			double m = MapData.dist(lon, lat, p.lon, p.lat);
			if (m < best) { best = m; poi = p.name; }
		}
		String where = road == null ? (poi == null ? district : poi) : road;
		String addr = d.city + district + " " + where + "," + (road != null && poi != null ? road + "近" + poi : where + "附近");
		return "##20^" + rx + "^" + ry + "^" + district + "^" + d.cityCode + "^" + addr + "^" + mode;
	}

	MapData.Cell cell(String lac, String cid) {
		for (MapData.Cell c : d.cells) if (c.lac.equals(lac.trim()) && c.cid.equals(cid.trim())) return c;
		return null;
	}

	/** The datum offset {dLon, dLat} the rule gives at a point; zero outside its box. */
	double[] offset(double lon, double lat) {
		if (!d.inCity(lon, lat)) return new double[2];
		double[] r = d.offsetRule;
		double a = lon - 121.47, b = lat - 31.23;
		return new double[] { r[0] + r[1] * a + r[2] * b, r[3] + r[4] * a + r[5] * b };
	}

	/** **67: raw GPS lon/lat in 61/62. */
	String gpsOffset(String[] f) {
		double x = num(at(f, 61), 0), y = num(at(f, 62), 0);
		boolean swapped = Math.abs(x) <= 90 && Math.abs(y) > 90;
		double[] o = offset(swapped ? y : x, swapped ? x : y);
		if (o[0] == 0 && o[1] == 0) return "##67^0^0";
		return "##67^" + fmt(o[0]) + "^" + fmt(o[1]);
	}

	static String fmt(double v) {
		return String.format(Locale.ROOT, "%.6f", v);
	}

	static String at(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	static double num(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
