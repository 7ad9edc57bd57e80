/*
 * Background thread that reloads visible map tiles while a reload is pending, making three passes
 * over TileMapView.visibleTileKeys. The first loads unloaded in-view tiles from CacheStore; in
 * full-load mode it also collects unknown or stale keys into one "nwwa" request for the shared
 * download thread. The second refreshes tiles already in tileCache and sends stale POI keys in a
 * "poi" request on a new sender thread. The third retries local tile loads. enableFullLoad and
 * disableFullLoad set the mode and start a loader when none is flagged running.
 */
package com.ixdaza.mapview;

import android.os.Message;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.RequestSenderThread;
import com.ixdaza.ToIxdaza.TileDownloadThread;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class TileLoader extends Thread {
	private static List tileQueue = new ArrayList();
	private static boolean reloadPending = false;
	/**
	 * Set true when run starts and false just before it returns; the mode setters start a new
	 * thread only while it is false.
	 */
	public static boolean running = false;
	private long deadline;
	private long lastDrawTime;
	private static Object lock = new Object();
	private static TileDownloadThread requester = new TileDownloadThread();
	/**
	 * Values are millisecond timestamps read through Long.parseLong(toString()); keys absent or
	 * older than refreshSeconds count as missing.
	 */
	public static HashMap tileTimes = new HashMap();
	/**
	 * Only in full-load mode are network requests built; otherwise tiles come from CacheStore
	 * alone.
	 */
	private static boolean fullLoad = false;
	private int pendingCount;
	private int requestParam;
	private int mapIndex2;
	private int count;
	private int total;
	private int refreshSeconds;

	public static void enableFullLoad() {
		fullLoad = true;
		reloadPending = true;
		if (!running) {
			new TileLoader().start();
		}
	}

	/**
	 * Keys are "row_col". With tileSize 256, "3_5" spans x 1280–1536 and y 768–1024; it counts as
	 * in view if that box touches the view bounds, edges included.
	 */
	private static boolean isInView(String tileKey) {
		String[] coords = tileKey.split("_");
		int x = TileMapView.tileSize * Integer.parseInt(coords[1]);
		int y = TileMapView.tileSize * Integer.parseInt(coords[0]);
		int xEnd = x + TileMapView.tileSize;
		int yEnd = y + TileMapView.tileSize;

		return (xEnd >= TileMapView.viewMinX) && (x <= TileMapView.viewMaxX)
				&& (y <= TileMapView.viewMaxY) && (yEnd >= TileMapView.viewMinY);
	}

	public static void disableFullLoad() {
		fullLoad = false;
		reloadPending = true;
		if (!running) {
			new TileLoader().start();
		}
	}

	public TileLoader() {
		this.deadline = System.currentTimeMillis() + 30000L;
		this.lastDrawTime = 0L;
		this.pendingCount = 0;
		this.requestParam = 100;
		this.mapIndex2 = 0;
		this.count = 0;
		this.total = 0;
		// Staleness threshold: 150 * 1000 = 150000 ms.
		this.refreshSeconds = 150;
	}

	@Override
	public final void run() {
		running = true;
		while (true) {
			// Until the map is started, it sleeps one second and loops; an interrupt falls through
			// to the rest of the loop body.
			if (!mapIndex.isStarted) {
				try {
					sleep(1000);
					continue;
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}

			if (!requester.running) {
				requester = new TileDownloadThread();
				requester.start();
			}

			// restart the download thread when it has been silent for too long
			if (System.currentTimeMillis() - requester.lastActiveTime > 50000L) {
				try {
					if (requester.connection != null) {
						requester.connection.disconnect();
					}
					requester.stopRequested = true;
					tileTimes = new HashMap();
					requester = new TileDownloadThread();
					requester.start();
					AppState.needReload = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// The flag is cleared first so a reload requested mid-pass stops the loops early
				// and causes another pass.
				if (reloadPending) {
					reloadPending = false;
					String missingTileKeys = "";
					int missingTileCount = 0;
					long startTime = System.currentTimeMillis();
					HashMap cachedTiles = new HashMap();
					String loadResult = "";

					for (int i = 0; i < TileMapView.visibleTileKeys.size()
							&& !reloadPending; ++i) {
						String tileKey = TileMapView.visibleTileKeys.get(i).toString();
						String[] keys;

						// Only tiles whose state is "0" are loaded; "1" marks a tile already
						// loaded.
						if ((TileMapView.tileState.get(tileKey) == null)
								|| !((String) TileMapView.tileState.get(tileKey))
										.equals("0")) {
							continue;
						}

						try {
							if (isInView(tileKey)) {
								loadResult = CacheStore.loadTile(tileKey, mapIndex.zoomLevel);
								if (fullLoad) {
									if (!loadResult.equals("ok")) {
										boolean shouldFetch = true;

										// From zoom 13 up, the fetch depends on the zoom-13 parent
										// key with prefix "413_". E.g. if that key was stamped
										// 160000 ms before startTime, 160000 ≥ 150000, so the tile
										// is fetched.
										if (mapIndex.zoomLevel >= 13) {
											keys = TileMath.expandTileKeys(
													tileKey, mapIndex.zoomLevel, 13);
											String parentKey = "413_" + keys[0];
											shouldFetch = (tileTimes
													.get(parentKey) == null);
											if ((tileTimes.get(parentKey) != null)
													&& (startTime
															- Long.parseLong(tileTimes
																	.get(
																			parentKey)
																	.toString()) >= refreshSeconds * 1000)) {
												shouldFetch = true;
											}
										}

										if (shouldFetch) {
											// A failed load returns comma-separated keys; empty
											// pieces, such as after a trailing comma, are skipped.
											keys = loadResult.split(",");

											for (int idx = 0; idx < keys.length; ++idx) {
												if (!keys[idx].equals("")) {
													if (tileTimes
															.get(keys[idx]) == null) {
														missingTileKeys = missingTileKeys
																+ keys[idx]
																+ ",";
														++missingTileCount;
													} else if (startTime
															- Long.parseLong(tileTimes
																	.get(
																			keys[idx])
																	.toString()) >= refreshSeconds * 1000) {
														missingTileKeys = missingTileKeys
																+ keys[idx]
																+ ",";
														++missingTileCount;
													}
												}
											}
										}
									} else {
										TileMapView.tileState.put(tileKey, "1");
										cachedTiles.put(tileKey, "");
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							// An exception ends this pass over the remaining tiles.
							break;
						}
					}

					if (!missingTileKeys.equals("")) {
						// For keys "a" and "b" the tail reads "…^nwwa^" + zoom + "^2^a,b,". The
						// queue is replaced, so only this request is pending.
						String tileRequest = "**12"
								+ RequestBuilder.appKey
								+ "^"
								+ requestParam
								+ "^"
								+ AppState.dataVersion
								+ "^nwwa^"
								+ mapIndex.zoomLevel + "^";
						requester.queue = new ArrayList();
						tileRequest = tileRequest + missingTileCount + "^"
								+ missingTileKeys;
						System.out.println(tileRequest);
						requester.queue.add(tileRequest);
					}

					int poiTileCount = 0;
					String tilePoiKeys = "";

					for (int i = 0; i < TileMapView.visibleTileKeys.size(); ++i) {
						String tileKey = TileMapView.visibleTileKeys.get(i)
								.toString();
						String[] keys;

						if (TileMapView.tileCache.get(tileKey) != null) {
							Message msg = Message.obtain();
							msg.obj = tileKey;
							// The tile key travels as the message object to refreshHandler.
							TileMapView.refreshHandler.sendMessage(msg);
						} else {
							try {
								if (reloadPending) {
									break;
								}
								if (isInView(tileKey)) {
									loadResult = CacheStore.loadPoi(tileKey,
											mapIndex.zoomLevel);
									if ((fullLoad) && (!loadResult.equals("ok"))) {
										keys = loadResult.split(",");

										for (int idx = 0; idx < keys.length; ++idx) {
											if (!keys[idx].equals("")) {
												if (tileTimes
														.get(keys[idx]) == null) {
													tilePoiKeys = tilePoiKeys
															+ keys[idx]
															+ ",";
													++poiTileCount;
												} else {
													long poiTime = Long
															.parseLong(tileTimes
																	.get(
																			keys[idx])
																	.toString());
													if (startTime - poiTime >= refreshSeconds * 1000) {
														tilePoiKeys = tilePoiKeys
																+ keys[idx]
																+ ",";
														++poiTileCount;
													}
												}
											}
										}
									}
								}
							} catch (Exception poie) {
								poie.printStackTrace();
								break;
							}
						}
					}

					if (!tilePoiKeys.equals("")) {
						// Each pass that finds POI keys starts its own sender thread.
						RequestSenderThread sender = new RequestSenderThread();
						String poiRequest = "**12" + RequestBuilder.appKey + "^" + requestParam + "^"
								+ AppState.dataVersion + "^poi^" + mapIndex.zoomLevel
								+ "^";
						poiRequest = poiRequest + poiTileCount + "^" + tilePoiKeys;
						sender.pendingRequests.add(poiRequest);
						sender.start();
					}

					for (int i = 0; i < TileMapView.visibleTileKeys.size(); ++i) {
						String tileKey = String.valueOf(TileMapView.visibleTileKeys.get(i).toString());
						if (reloadPending) {
							break;
						}

						try {
							// Tiles already marked in cachedTiles by the first pass are skipped;
							// every tile attempted here is marked too.
							if ((TileMapView.tileState.get(tileKey) == null)
									|| !((String) TileMapView.tileState
											.get(tileKey)).equals("0")
									|| (cachedTiles.get(tileKey) != null)) {
								continue;
							}
							cachedTiles.put(tileKey, "");
							if (CacheStore.loadTile(tileKey, mapIndex.zoomLevel)
									.equals("ok")) {
								TileMapView.tileState.put(tileKey, "1");
							}
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}

					long endTime = System.currentTimeMillis();
					System.out.println("绘图用时：" + (endTime - startTime));
					this.lastDrawTime = new Date().getTime();
					this.pendingCount = 0;
				}

				// With no new request the thread clears running and exits; otherwise it sleeps 10
				// ms and runs another pass.
				if (!reloadPending) {
					running = false;
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (ExceptionInInitializerError e) {
				e.printStackTrace();
			}

			try {
				sleep(10);
			} catch (InterruptedException iex) {
				iex.printStackTrace();
			}
		}
	}
}
