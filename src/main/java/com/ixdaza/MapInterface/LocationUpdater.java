/*
 * Loops in the background to locate the device and write the result into shared static state. The
 * first active pass seeds a position from the GSM cell, using either a cached "laccid" entry or a
 * server request. Each active pass then prefers the last known GPS fix plus the correction from
 * LacationService.getOffset, and otherwise falls back to the cell position, caching new cell
 * results. Each active pass ends by copying currentCoords and addressText into AppState.myLocation
 * and incrementing passCount. The loop appends sampled positions to AppState.logBuffer and sleeps
 * intervalMillis between passes until service.destroyed is set.
 */
package com.ixdaza.MapInterface;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

import java.io.UnsupportedEncodingException;
import java.util.List;

final class LocationUpdater implements Runnable {

	private LacationService service;

	LocationUpdater(final LacationService service) {
		this.service = service;
	}

	// 位置数据上报线程
	@Override
	public final void run() {
		// Remembers the passCount seen at the previous logging check. While overlays are hidden or
		// suspended, passCount does not change, so the same count is not logged twice.
		int lastPass = 0;
		while (!service.destroyed) {
			try {
				// Logging needs location enabled and centerCoords[0] above 1.0, so a zero, unset
				// coordinate skips it.
				if (MapOverlayLayout.locationEnabled && mapIndex.centerCoords[0] > 1.0) {
					// Logs one sample every minSamples passes. With minSamples 3 it logs at
					// passCount 3, 6 and 9. At passCount 0, lastPass also starts at 0, so the
					// first check logs nothing.
					if (service.passCount % service.minSamples == 0
							&& service.passCount != lastPass) {

						double[] tileInfo = TileMath.getTileInfo(
								MapOverlayLayout.currentCoords[0], MapOverlayLayout.currentCoords[1], 15);
						// Each entry is "lng_lat_a_b|", where a and b are tileInfo[4] and
						// tileInfo[5] computed at zoom 15.
						AppState.logBuffer.append(
								MapOverlayLayout.currentCoords[0] + "_"
										+ MapOverlayLayout.currentCoords[1] + "_" + tileInfo[4] + "_"
										+ tileInfo[5] + "|");
					}
					lastPass = service.passCount;
				}
				// All locating work runs only while overlays are shown and not suspended.
				// Otherwise a pass only does the error counting and copies the zoom.
				if (!MapOverlayLayout.overlaysHidden && !MapOverlayLayout.suspended) {
					// passCount is static and is incremented once per active pass, so it
					// counts passes. After five passes the interval becomes 10 s.
					if (service.passCount > 5) {
						service.intervalMillis = 10000;
					}
					// Seeding from the cell happens only before the first active pass completes.
					// mode is set to 0 before any request is built.
					if (LacationService.passCount == 0) {
						try {
							RequestBuilder.mode = 0;
							final GsmCellLocation cellLocation = (GsmCellLocation) ((TelephonyManager) MapOverlayLayout.context
									.getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
							if (cellLocation != null) {
								final int cid = cellLocation.getCid();
								final int lac = cellLocation.getLac();
								RequestBuilder.lac = String.valueOf(lac);
								RequestBuilder.cid = String.valueOf(cid);
								byte[] addressBuffer = null;
								// The cache key is "lac_cid" in the "laccid" store; for example,
								// lac 4100 and cid 12345 give "4100_12345". A cached value has the
								// form "lng^lat^address".
								addressBuffer = CacheStore.read(RequestBuilder.lac + "_"
										+ RequestBuilder.cid, "laccid");

								if (addressBuffer != null) {
									String response = new String(addressBuffer,
											"UTF-8");
									response = response.trim();
									// The caret is a regex anchor, so split needs the escaped
									// pattern "\\^".
									final String[] cacheData = response.split("\\^");
									final double lng = Double.parseDouble(cacheData[0]);
									final double latitude = Double.parseDouble(cacheData[1]);
									String address = cacheData[2];
									address = LacationService.simplifyAddress(address);
									AppState.myLocation.setLongitude(lng);

									AppState.myLocation
											.setLatitude(latitude);
									AppState.myLocation.setAddress(address);
									MapOverlayLayout.addressText = address;
									LacationService.postStatus(lng + ","
											+ latitude + "," + 0);

								} else {
									AppState.isLoading = false;
									// The server reply is split at "##20". Its second field holds
									// caret-separated parts: [0] is the longitude, [1] the
									// latitude and [4] the address. A short reply throws, and the
									// catch below handles it.
									final byte[] locationResponse = LacationService
											.postRequest(RequestBuilder
													.buildLocationRequest(0, 0));
									final List<byte[]> locationList = ResponseParser
											.splitFields(locationResponse, "##20");
									String response = new String(
											locationList.get(1));
									final String[] locationPart = response
											.split("\\^");

									final double lng = Double
											.parseDouble(locationPart[0]);
									final double latitude = Double.parseDouble(locationPart[1]);

									String address = locationPart[4];
									address = LacationService.simplifyAddress(address);
									AppState.myLocation.setLongitude(lng);

									AppState.myLocation
											.setLatitude(latitude);
									AppState.myLocation.setAddress(address);
									MapOverlayLayout.addressText = address;
									// A blank server address falls back to parsing
									// getCellLocationJson, and the status is posted only when the
									// server gave an address.
									if (address.equals("") || address.length() <= 0) {
										response = MapOverlayLayout.getCellLocationJson();
										if (response != null && !response.equals("")) {
											MapOverlayLayout.addressText = MapOverlayLayout
													.parseLocationResponse(response);
										}
									} else {
										LacationService.postStatus(lng + ","
												+ latitude + "," + 0);
									}
								}
							} else {
								AppState.isLoading = true;
							}
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}

					boolean gpsLocated = false;
					if (mapIndex.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						// selectProvider runs only once, because searching is never set back to
						// false here.
						if (!service.searching) {
							LacationService.selectProvider();
							service.searching = true;
						}

						mapIndex.lastLocation = mapIndex.locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (mapIndex.lastLocation != null) {

							final double gpsLongitude = mapIndex.lastLocation.getLongitude();
							final double gpsLatitude = mapIndex.lastLocation.getLatitude();
							MapOverlayLayout.addressResolved = true;
							final double[] coords = LacationService
									.getOffset(gpsLongitude, gpsLatitude);
							final double offsetLongitude = coords[0];
							final double offsetLatitude = coords[1];
							// If either offset component is zero, the GPS coordinates are not
							// published, but gpsLocated is still set below, so the cell fallback
							// is skipped for this pass.
							if (offsetLongitude != 0 && offsetLatitude != 0) {
								MapOverlayLayout.savedLongitude = offsetLongitude;
								MapOverlayLayout.savedLatitude = offsetLatitude;

								System.out.println("--------------- 已获得GPS位置");
								// The published point is the raw fix plus the offset; for example,
								// 116.30 plus 0.006 gives 116.306. It is copied into the current,
								// accurate and saved arrays so every reader sees the same point.
								MapOverlayLayout.pendingCoords[0] = mapIndex.lastLocation
										.getLongitude()
										+ MapOverlayLayout.savedLongitude;
								MapOverlayLayout.pendingCoords[1] = mapIndex.lastLocation
										.getLatitude()
										+ MapOverlayLayout.savedLatitude;

								MapOverlayLayout.currentCoords[0] = MapOverlayLayout.pendingCoords[0];
								MapOverlayLayout.currentCoords[1] = MapOverlayLayout.pendingCoords[1];
								MapOverlayLayout.accurateCoords[0] = MapOverlayLayout.pendingCoords[0];
								MapOverlayLayout.accurateCoords[1] = MapOverlayLayout.pendingCoords[1];
								AppState.isMoving = false;

								AppState.myLocation
										.setLongitude(MapOverlayLayout.pendingCoords[0]);
								AppState.myLocation
										.setLatitude(MapOverlayLayout.pendingCoords[1]);
								MapOverlayLayout.savedCoords[0] = MapOverlayLayout.pendingCoords[0];
								MapOverlayLayout.savedCoords[1] = MapOverlayLayout.pendingCoords[1];
								// The address is cleared here and filled again by the cell lookup
								// below. If that lookup throws, the catch is empty and the address
								// stays empty.
								AppState.myLocation.setAddress("");
								MapOverlayLayout.addressText = "";

								LacationService.postStatus(
										MapOverlayLayout.pendingCoords[0] + ","
												+ MapOverlayLayout.pendingCoords[1]);
								try {

									final GsmCellLocation cellLocation = (GsmCellLocation) ((TelephonyManager) MapOverlayLayout.context
											.getSystemService(Context.TELEPHONY_SERVICE))
											.getCellLocation();
									if (cellLocation != null) {
										final int cid = cellLocation.getCid();
										final int lac = cellLocation.getLac();
										RequestBuilder.lac = String.valueOf(lac);
										RequestBuilder.cid = String.valueOf(cid);
										byte[] addressBuffer = null;
										addressBuffer = CacheStore.read(
												RequestBuilder.lac + "_"
														+ RequestBuilder.cid,
												"laccid");

										if (addressBuffer != null) {
											String response = new String(
													addressBuffer, "UTF-8");
											response = response.trim();
											final String[] cacheData = response
													.split("\\^");
											final double lng = Double
													.parseDouble(cacheData[0]);
											final double latitude = Double
													.parseDouble(cacheData[1]);
											String address = cacheData[2];
											// A cached address is cut at its first "(" and "附近" is
											// appended, so "A路(B)" becomes "A路附近". On this path
											// only addressText is set, but the end of the pass
											// copies it into myLocation anyway.
											if (address.indexOf("(") != -1) {
												address = address.substring(0,
														address.indexOf("("));
												address = address + "附近";
											}
											MapOverlayLayout.addressText = address;
											LacationService.postStatus(MapOverlayLayout.pendingCoords[0] + ","
													+ MapOverlayLayout.pendingCoords[1]);

										} else {
											// Mode 1 sends the raw GPS coordinates so the server
											// resolves the address for that point. Only field [4]
											// of the reply is used; the coordinates published
											// above stay.
											RequestBuilder.mode = 1;
											final byte[] locationResponse = LacationService
													.postRequest(RequestBuilder
															.buildLocationRequest(
																	mapIndex.lastLocation
																			.getLongitude(),
																	mapIndex.lastLocation
																			.getLatitude()));
											final List<byte[]> locationList = ResponseParser
													.splitFields(locationResponse, "##20");
											String response = new String(
													locationList.get(1));
											final String[] locationPart = response
													.split("\\^");
											String address = locationPart[4];
											address = LacationService
													.simplifyAddress(address);

											AppState.myLocation
													.setAddress(address);
											MapOverlayLayout.addressText = address;
											LacationService
													.postStatus(MapOverlayLayout.pendingCoords[0]
															+ ","
															+ MapOverlayLayout.pendingCoords[1]);
										}
									}
								} catch (final Exception e1) {
								}
							}

							if (service.passCount > 5) {
								service.intervalMillis = 10000;
							}
							// This is set whenever a last known GPS fix exists, even when the
							// offset check above skipped publishing.
							gpsLocated = true;
						}
					}
					if (!gpsLocated) {
						// ========= 若GPS定位不成功，则通过GPRS获取位置===================

						byte[] addressBuffer = null;
						String response = "";
						String address = "";
						double lng = 0.0;
						double latitude = 0.0;
						try {
							final GsmCellLocation cellLocation = (GsmCellLocation) ((TelephonyManager) MapOverlayLayout.context
									.getSystemService(Context.TELEPHONY_SERVICE))
									.getCellLocation();
							if (cellLocation != null) {
								final int cid = cellLocation.getCid();
								final int lac = cellLocation.getLac();
								RequestBuilder.lac = String.valueOf(lac);
								RequestBuilder.cid = String.valueOf(cid);
								addressBuffer = CacheStore.read(RequestBuilder.lac
										+ "_" + RequestBuilder.cid, "laccid");

								if (addressBuffer != null) {
									response = new String(addressBuffer,
											"UTF-8");
									response = response.trim();
									final String[] cacheData = response
											.split("\\^");
									lng = Double.parseDouble(cacheData[0]);
									latitude = Double.parseDouble(cacheData[1]);
									address = cacheData[2];
								} else {
									AppState.isLoading = false;
									RequestBuilder.mode = 0;
									final byte[] locationResponse = LacationService
											.postRequest(RequestBuilder
													.buildLocationRequest(0, 0));
									final List<byte[]> locationList = ResponseParser
											.splitFields(locationResponse, "##20");
									response = new String(locationList
											.get(1));
									final String[] locationPart = response
											.split("\\^");

									lng = Double.parseDouble(locationPart[0]);
									latitude = Double
											.parseDouble(locationPart[1]);
									MapOverlayLayout.addressResolved = true;
									address = locationPart[4].trim();
									LacationService.getOffset(lng, latitude);
								}

								// Only a non-empty address is published. The coordinates are
								// published together with it.
								if (!address.equals("")) {
									// the cache keeps the address as received
									final String rawAddress = address;
									address = LacationService.simplifyAddress(address);
									// Only a fresh server result is cached, stored under "lac_cid"
									// as "lng^lat^rawAddress". Cached entries are read back on
									// later passes without another request.
									if (addressBuffer == null) {
										final String cacheKey = RequestBuilder.lac
												+ "_" + RequestBuilder.cid;
										final String cacheValue = lng + "^" + latitude
												+ "^" + rawAddress;
										try {
											CacheStore.write(cacheKey,
													cacheValue.getBytes("utf-8"), 14,
													"laccid");
										} catch (final UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
									AppState.myLocation.setLongitude(lng);

									AppState.myLocation.setLatitude(latitude);
									AppState.myLocation.setAddress(address);
									MapOverlayLayout.addressText = address;
									MapOverlayLayout.currentCoords[0] = lng;
									MapOverlayLayout.currentCoords[1] = latitude;
									MapOverlayLayout.accurateCoords[0] = lng;
									MapOverlayLayout.accurateCoords[1] = latitude;
									MapOverlayLayout.savedCoords[0] = lng;
									MapOverlayLayout.savedCoords[1] = latitude;
									AppState.isMoving = false;
									LacationService.postStatus(lng + "," + latitude);

								}
							} else {
								AppState.isLoading = true;
								address = "";
							}
						} catch (final Exception e) {
							e.printStackTrace();
						}

						// An empty address falls back to parsing getCellLocationJson. The address
						// is empty when there is no cell, when the lookup failed, or when the
						// server returned blank.
						if (address.equals("") || address.length() <= 0) {
							response = MapOverlayLayout
									.getCellLocationJson();
							if (response != null
									&& !response.equals("")) {

								MapOverlayLayout.addressText = MapOverlayLayout
										.parseLocationResponse(response);
							}
						}
					}
					// Runs whichever source won. passCount rises only on active passes, so the
					// interval switch and the logging cadence count only those passes.
					AppState.myLocation.setLongitude(MapOverlayLayout.currentCoords[0]);
					AppState.myLocation.setLatitude(MapOverlayLayout.currentCoords[1]);
					AppState.myLocation.setAddress(MapOverlayLayout.addressText);
					LacationService.passCount++;
				}
				// Each pass while errorCount is at least 4 lowers sampleCount by one, and
				// errorCount is reset once sampleCount drops below 5. For example, with
				// sampleCount 6 and errorCount 4, the first pass gives 5 and the second gives 4,
				// which resets errorCount.
				if (MapOverlayLayout.errorCount >= 4) {
					service.sampleCount--;
				}
				if (service.sampleCount < 5) {
					MapOverlayLayout.errorCount = 0;
				}
				// The zoom is copied on every pass, including inactive ones.
				mapIndex.currentZoom = mapIndex.zoomLevel;
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// The sleep follows a pass that threw as well. An interrupt during it is caught, so only
			// destroyed ends the loop.
			try {
				Thread.sleep(service.intervalMillis);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

}
