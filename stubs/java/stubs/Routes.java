// Replaces the map server's route planning: **18 bus/subway plans (walk, one line or two with a transfer, walk;
// best first) and **19 driving routes (shortest path along the roads, one step per road, turns from the angles).
package stubs;

import java.util.*;

final class Routes {
	private static final double WALK = 80, BUS = 250, METRO = 550; // metres per minute
	private static final double MAX_WALK = 1500, MAX_TRANSFER_WALK = 300;
	private final MapData d;
	// road graph: node key -> {lon, lat}; adjacency: node -> edges {to, road index, metres}
	private final Map<String, double[]> nodes = new HashMap<>();
	private final Map<String, List<Object[]>> adj = new HashMap<>();

	Routes(MapData d) {
		this.d = d;
		buildGraph();
	}

	// ---------------- bus ----------------

	private static final class Ride {
		MapData.Transit line; List<MapData.Stop> stops; double metres, minutes;
	}

	private static final class Plan {
		double walkIn, walkOut, transferWalk, minutes;
		List<Ride> rides = new ArrayList<>();
	}

	private Ride ride(MapData.Transit t, int i, int j) {
		Ride r = new Ride();
		r.line = t;
		r.stops = new ArrayList<>();
		for (int k = i; ; k += i < j ? 1 : -1) {
			r.stops.add(t.stops.get(k));
			if (k == j) break;
		}
		for (int k = 1; k < r.stops.size(); k++)
			r.metres += 1.15 * MapData.dist(r.stops.get(k - 1).lon, r.stops.get(k - 1).lat, r.stops.get(k).lon, r.stops.get(k).lat);
		r.minutes = r.metres / (t.subway ? METRO : BUS) + (r.stops.size() - 1) * 0.5 + (t.subway ? 3 : 4);
		return r;
	}

	private static double walk(double lon1, double lat1, double lon2, double lat2) {
		return 1.25 * MapData.dist(lon1, lat1, lon2, lat2);
	}

	String bus(String[] f) {
		double sx = Search.num(Search.at(f, 65), 0), sy = Search.num(Search.at(f, 66), 0);
		double ex = Search.num(Search.at(f, 67), 0), ey = Search.num(Search.at(f, 68), 0);
		String sName = Search.at(f, 69).isEmpty() ? "起点" : Search.at(f, 69), eName = Search.at(f, 70).isEmpty() ? "终点" : Search.at(f, 70);
		Map<String, Plan> best = new HashMap<>();
		for (MapData.Transit a : d.lines) {
			for (int i = 0; i < a.stops.size(); i++) {
				MapData.Stop bi = a.stops.get(i);
				double wIn = walk(sx, sy, bi.lon, bi.lat);
				if (wIn > MAX_WALK) continue;
				for (int k = 0; k < a.stops.size(); k++) {
					if (k == i) continue;
					MapData.Stop ak = a.stops.get(k);
					Ride r1 = ride(a, i, k);
					double wOut = walk(ak.lon, ak.lat, ex, ey);
					if (wOut <= MAX_WALK) keep(best, a.name, plan(wIn, wOut, 0, r1, null));
					for (MapData.Transit b : d.lines) {
						if (b == a) continue;
						for (int m = 0; m < b.stops.size(); m++) {
							MapData.Stop bm = b.stops.get(m);
							double wT = bm == ak ? 0 : walk(ak.lon, ak.lat, bm.lon, bm.lat);
							if (wT > MAX_TRANSFER_WALK) continue;
							for (int j = 0; j < b.stops.size(); j++) {
								if (j == m) continue;
								MapData.Stop aj = b.stops.get(j);
								double wOut2 = walk(aj.lon, aj.lat, ex, ey);
								if (wOut2 <= MAX_WALK) keep(best, a.name + "+" + b.name, plan(wIn, wOut2, wT, r1, ride(b, m, j)));
							}
						}
					}
				}
			}
		}
		double direct = walk(sx, sy, ex, ey);
		List<Plan> plans = new ArrayList<>();
		for (Plan p : best.values()) if (p.minutes < direct / WALK) plans.add(p); // never slower than walking there
		plans.sort(Comparator.comparingDouble(p -> p.minutes));
		if (plans.isEmpty()) return "##18^0^$";
		plans = plans.subList(0, Math.min(5, plans.size()));
		StringBuilder head = new StringBuilder(), detail = new StringBuilder();
		for (int n = 0; n < plans.size(); n++) {
			Plan p = plans.get(n);
			Ride r1 = p.rides.get(0), last = p.rides.get(p.rides.size() - 1);
			double metres = p.walkIn + p.walkOut + p.transferWalk;
			for (Ride r : p.rides) metres += r.metres;
			if (n > 0) { head.append('#'); detail.append('$'); }
			// segments: ride, walk, (ride, walk); the first carries the plan title (the app numbers ride k's stops 2k-1, 2k
			// and joins the start point to the first stop itself; the walk there is the start box's text)
			head.append("方案").append(n + 1).append('^').append(Math.round(p.minutes)).append('^').append(Math.round(metres))
					.append('^').append(p.rides.size() - 1).append('^');
			int seg = 1;
			for (int k = 0; k < p.rides.size(); k++) {
				Ride r = p.rides.get(k);
				if (k > 0) head.append('@').append(seg++).append('^');
				head.append(r.line.subway ? "地铁" : "公交").append('^');
				if (k > 0) head.append(Math.round(r.minutes)).append('^').append(Math.round(r.metres)).append('^');
				for (int s = 0; s < r.stops.size(); s++) head.append(s > 0 ? "_" : "").append(MapData.pixel(r.stops.get(s).lon, r.stops.get(s).lat));
				head.append("^乘坐").append(r.line.name).append(' ').append(r.stops.get(0).name).append("上车,经过")
						.append(r.stops.size() - 1).append("站,在").append(r.stops.get(r.stops.size() - 1).name).append("下车");
				MapData.Stop from = r.stops.get(r.stops.size() - 1);
				double tlon = ex, tlat = ey;
				String to = "终点" + eName;
				double w = p.walkOut;
				if (k + 1 < p.rides.size()) {
					MapData.Stop nb = p.rides.get(k + 1).stops.get(0);
					tlon = nb.lon; tlat = nb.lat; to = station(nb); w = p.transferWalk;
				}
				head.append('@').append(seg++).append("^步行^").append(Math.round(w / WALK)).append('^').append(Math.round(w)).append('^')
						.append(MapData.pixel(from.lon, from.lat)).append('_').append(MapData.pixel(tlon, tlat)).append('^').append(walkText(w, to));
			}
			// details: summary | header@start title&start box | one step per ride
			StringBuilder sum = new StringBuilder(p.walkIn > 0 ? "步行" : "");
			for (int k = 0; k < p.rides.size(); k++) {
				sum.append(sum.length() > 0 ? "-" : "").append(p.rides.get(k).line.name);
				if (k + 1 < p.rides.size() ? p.transferWalk > 0 : p.walkOut > 0) sum.append("-步行");
			}
			detail.append(sum).append('|').append("方案").append(n + 1).append(": 约").append(Math.round(p.minutes)).append("分钟, 全程")
					.append(km(metres)).append(", 换乘").append(p.rides.size() - 1).append("次, 步行").append(Math.round(p.walkIn + p.walkOut + p.transferWalk))
					.append("米@起点: ").append(sName).append('&').append(walkText(p.walkIn, station(r1.stops.get(0))));
			for (int k = 0; k < p.rides.size(); k++) {
				Ride r = p.rides.get(k);
				detail.append('|').append(r.line.name).append('&').append(Math.round(r.minutes));
				for (MapData.Stop s : r.stops) detail.append('&').append(s.name);
				detail.append('&');
				if (k + 1 < p.rides.size()) {
					Ride nr = p.rides.get(k + 1);
					detail.append(p.transferWalk == 0 ? "在本站换乘" + nr.line.name
							: walkText(p.transferWalk, station(nr.stops.get(0))) + "换乘" + nr.line.name);
				} else detail.append(walkText(p.walkOut, "终点" + eName));
			}
		}
		return "##18^" + plans.size() + "^" + head + "$$$" + detail;
	}

	private static String station(MapData.Stop s) {
		return s.name.endsWith("站") ? s.name : s.name + "站";
	}

	private static String walkText(double m, String to) {
		return m < 10 ? "到达" + to : "步行约" + Math.round(m) + "米到达" + to;
	}

	private static String km(double m) {
		return m >= 1000 ? String.format(Locale.ROOT, "%.1f公里", m / 1000) : Math.round(m) + "米";
	}

	private static Plan plan(double wIn, double wOut, double wT, Ride r1, Ride r2) {
		Plan p = new Plan();
		p.walkIn = wIn; p.walkOut = wOut; p.transferWalk = wT;
		p.rides.add(r1);
		if (r2 != null) p.rides.add(r2);
		p.minutes = (wIn + wOut + wT) / WALK + r1.minutes + (r2 == null ? 0 : r2.minutes + 3);
		return p;
	}

	private static void keep(Map<String, Plan> best, String key, Plan p) {
		Plan old = best.get(key);
		if (old == null || p.minutes < old.minutes) best.put(key, p);
	}

	// ---------------- driving ----------------

	private static String key(double lon, double lat) {
		return String.format(Locale.ROOT, "%.6f,%.6f", lon, lat);
	}

	/** Roads densified to <=250 m steps and split where they cross, so crossings become shared nodes. */
	private void buildGraph() {
		List<List<double[]>> lines = new ArrayList<>();
		for (MapData.Line r : d.roads) {
			List<double[]> pts = new ArrayList<>();
			for (int i = 0; i < r.pts.size(); i++) {
				double[] a = r.pts.get(i);
				if (i > 0) {
					double[] p = r.pts.get(i - 1);
					int n = (int) Math.ceil(MapData.dist(p[0], p[1], a[0], a[1]) / 250);
					for (int k = 1; k < n; k++) pts.add(new double[] { p[0] + (a[0] - p[0]) * k / n, p[1] + (a[1] - p[1]) * k / n, 0 });
				}
				pts.add(new double[] { a[0], a[1], 0 });
			}
			lines.add(pts);
		}
		// crossings: each point carries its position along the segment it was found on
		List<List<double[]>> cuts = new ArrayList<>();
		for (List<double[]> l : lines) cuts.add(new ArrayList<>());
		for (int a = 0; a < lines.size(); a++)
			for (int b = a + 1; b < lines.size(); b++)
				for (int i = 0; i + 1 < lines.get(a).size(); i++)
					for (int j = 0; j + 1 < lines.get(b).size(); j++) {
						double[] p = lines.get(a).get(i), p2 = lines.get(a).get(i + 1), q = lines.get(b).get(j), q2 = lines.get(b).get(j + 1);
						double rx = p2[0] - p[0], ry = p2[1] - p[1], sx = q2[0] - q[0], sy = q2[1] - q[1];
						double den = rx * sy - ry * sx;
						if (Math.abs(den) < 1e-14) continue;
						double t = ((q[0] - p[0]) * sy - (q[1] - p[1]) * sx) / den, u = ((q[0] - p[0]) * ry - (q[1] - p[1]) * rx) / den;
						if (t < -1e-9 || t > 1 + 1e-9 || u < -1e-9 || u > 1 + 1e-9) continue;
						double x = p[0] + t * rx, y = p[1] + t * ry;
						cuts.get(a).add(new double[] { x, y, i + t });
						cuts.get(b).add(new double[] { x, y, j + u });
					}
		for (int a = 0; a < lines.size(); a++) {
			List<double[]> l = lines.get(a);
			List<double[]> all = new ArrayList<>();
			for (int i = 0; i < l.size(); i++) all.add(new double[] { l.get(i)[0], l.get(i)[1], i });
			all.addAll(cuts.get(a));
			all.sort(Comparator.comparingDouble(p -> p[2]));
			String prev = null;
			for (double[] p : all) {
				String k = snap(p[0], p[1]);
				if (prev != null && !prev.equals(k)) {
					double[] u = nodes.get(prev), v = nodes.get(k);
					double m = MapData.dist(u[0], u[1], v[0], v[1]);
					adj.computeIfAbsent(prev, z -> new ArrayList<>()).add(new Object[] { k, a, m });
					adj.computeIfAbsent(k, z -> new ArrayList<>()).add(new Object[] { prev, a, m });
				}
				prev = k;
			}
		}
	}

	/** A node within 2 m of an existing one is that node. */
	private String snap(double lon, double lat) {
		for (Map.Entry<String, double[]> e : nodes.entrySet())
			if (MapData.dist(lon, lat, e.getValue()[0], e.getValue()[1]) < 2) return e.getKey();
		String k = key(lon, lat);
		nodes.put(k, new double[] { lon, lat });
		return k;
	}

	private String nearestNode(double lon, double lat) {
		String best = null;
		double bm = Double.MAX_VALUE;
		for (Map.Entry<String, double[]> e : nodes.entrySet()) {
			double m = MapData.dist(lon, lat, e.getValue()[0], e.getValue()[1]);
			if (m < bm) { bm = m; best = e.getKey(); }
		}
		return bm < 1500 ? best : null;
	}

	String drive(String[] f) {
		double sx = Search.num(Search.at(f, 65), 0), sy = Search.num(Search.at(f, 66), 0);
		double ex = Search.num(Search.at(f, 67), 0), ey = Search.num(Search.at(f, 68), 0);
		String eName = Search.at(f, 70).isEmpty() ? "终点" : Search.at(f, 70);
		String s = nearestNode(sx, sy), e = nearestNode(ex, ey);
		if (s == null || e == null || s.equals(e)) return "##19^0^0^0^$";
		// Dijkstra on length
		Map<String, Double> dist = new HashMap<>();
		Map<String, Object[]> via = new HashMap<>();
		PriorityQueue<Object[]> pq = new PriorityQueue<>(Comparator.comparingDouble(o -> (Double) o[1]));
		dist.put(s, 0.0);
		pq.add(new Object[] { s, 0.0 });
		while (!pq.isEmpty()) {
			Object[] cur = pq.poll();
			String u = (String) cur[0];
			if ((Double) cur[1] > dist.get(u)) continue;
			if (u.equals(e)) break;
			for (Object[] ed : adj.getOrDefault(u, List.of())) {
				double nd = dist.get(u) + (Double) ed[2];
				String v = (String) ed[0];
				if (nd < dist.getOrDefault(v, Double.MAX_VALUE)) {
					dist.put(v, nd);
					via.put(v, new Object[] { u, ed[1] });
					pq.add(new Object[] { v, nd });
				}
			}
		}
		if (!dist.containsKey(e)) return "##19^0^0^0^$";
		LinkedList<String> path = new LinkedList<>();
		LinkedList<Integer> roads = new LinkedList<>();
		for (String v = e; !v.equals(s); v = (String) via.get(v)[0]) {
			path.addFirst(v);
			roads.addFirst((Integer) via.get(v)[1]);
		}
		path.addFirst(s);
		// one step per road: consecutive edges on the same road are merged
		StringBuilder sb = new StringBuilder();
		int step = 0, i = 0;
		double total = 0, prevBearing = Double.NaN;
		while (i < roads.size()) {
			int road = roads.get(i);
			List<double[]> pts = new ArrayList<>();
			pts.add(nodes.get(path.get(i)));
			double m = 0;
			int j = i;
			while (j < roads.size() && roads.get(j) == road) {
				double[] a = nodes.get(path.get(j)), b = nodes.get(path.get(j + 1));
				m += MapData.dist(a[0], a[1], b[0], b[1]);
				pts.add(b);
				j++;
			}
			double[] a = pts.get(0), b = pts.get(1), y = pts.get(pts.size() - 2), z = pts.get(pts.size() - 1);
			String name = d.roads.get(road).name, turn = "";
			if (step == 0) pts.add(0, new double[] { sx, sy });
			else {
				double delta = ((MapData.bearing(a[0], a[1], b[0], b[1]) - prevBearing) % 360 + 540) % 360 - 180;
				turn = delta > 30 ? "右拐" : delta < -30 ? "左拐" : "直行";
			}
			prevBearing = MapData.bearing(y[0], y[1], z[0], z[1]);
			String text = step == 0 ? "从起点出发,沿" + name + "行驶" + km(m) : turn + "进入" + name + ",行驶" + km(m);
			appendStep(sb, ++step, d.roads.get(road).layer, m, turn, pts, text);
			total += m;
			i = j;
		}
		double[] last = nodes.get(e);
		appendStep(sb, ++step, 9, MapData.dist(last[0], last[1], ex, ey), "", List.of(last, new double[] { ex, ey }), "到达终点" + eName);
		return "##19^" + step + "^" + Math.round(total) + "^" + sb;
	}

	private static void appendStep(StringBuilder sb, int n, int cls, double m, String turn, List<double[]> pts, String text) {
		if (sb.length() > 0) sb.append('@');
		sb.append(n).append('^').append(cls).append('^').append(Math.round(m)).append('^').append(turn.isEmpty() ? "0" : turn).append('^');
		for (int k = 0; k < pts.size(); k++) sb.append(k > 0 ? "_" : "").append(MapData.pixel(pts.get(k)[0], pts.get(k)[1]));
		sb.append('^').append(text);
	}
}
