/*
 * Runs a background worker that takes query strings from queue in order, posts each one to
 * mapIndex.url and unpacks the reply into tile images saved through CacheStore. Queries containing
 * "^poi^" go to downloadPoiTiles, which refreshes each POI tile as it arrives. All others go to
 * downloadTiles, which batches the loaded keys for notifyTilesLoaded. Both readers parse the same
 * record format: a 17-byte name, the image bytes, then a five-byte end marker. The thread
 * refreshes lastActiveTime on every pass and every byte read, and it drives TileLoader's full-load
 * switch and tileTimes map as the queue drains.
 */
package com.ixdaza.ToIxdaza;

import android.os.Message;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileLoader;
import com.ixdaza.mapview.TileMapView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class TileDownloadThread extends Thread {
    public boolean stopRequested = false;
    public boolean running = false;

    public List queue = new ArrayList();
    public long lastActiveTime = System.currentTimeMillis();
    private int idleCount = 0;
    private int failCount = 0;
    private boolean lastSucceeded = true;
    private long lastErrorTime = 0L;

    public HttpURLConnection connection = null;

    @Override
    public final void run() {
    	this.running = true;
    	while(!this.stopRequested) {
    		lastActiveTime = System.currentTimeMillis();
    		try {
    			if(queue != null && queue.size() > 0) {
    				idleCount = 0;
    				// Items are taken from the front, so queries run in the order they were added.
    				String queryKey = queue.get(0).toString();
    				queue.remove(0);
    				
    				lastActiveTime = System.currentTimeMillis();
    				if(queryKey.indexOf("^poi^") != -1)
    				{
    					lastSucceeded = this.downloadPoiTiles(queryKey);
    				}
    				else
    				{
    					lastSucceeded = this.downloadTiles(queryKey);
    				}
    				lastActiveTime = System.currentTimeMillis();
    				
    				if(lastSucceeded) {
    					failCount = 0;
    				} else {
    					failCount++;
    				}
    				
    				// Three consecutive failed downloads end the thread; any success resets the
    				// count.
    				if(failCount >= 3) {
    					break;
    				}
    			} else {
    				// After the queue drains following a success, tileTimes is reset and full
    				// loading is enabled once. idleCount then stays at 1 until the next item
    				// arrives, so this does not repeat every second. The step is skipped while
    				// TileLoader.running is true.
    				if(lastSucceeded && idleCount == 0) {
    					if(!TileLoader.running) {
    						idleCount++;
    						TileLoader.tileTimes = new HashMap();
    						TileLoader.enableFullLoad();
    					}
    				}
    				try {
    					lastActiveTime = System.currentTimeMillis();
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		} catch(Exception ex) {
    			// Unexpected exceptions are logged, and the loop goes on to the next item.
    			ex.printStackTrace();
    		}
    		
    	}
    }
    
    /**
     * Returns false for any name containing a forward slash, a backslash or ".."; both readers
     * skip such records before saving.
     */
    private static boolean isPlainFileName(String name) {
    	return name.indexOf('/') == -1 && name.indexOf('\\') == -1 && name.indexOf("..") == -1;
    }
    
    /**
     * Keys have the form zoom_a_b, as built in downloadTiles; "12_345_678" gives zoom 12 and tile
     * key "345_678". A tile is refreshed only if the view is still at that zoom and
     * TileMapView.tileState holds the key, so keys gathered before a zoom change are dropped.
     */
    private static void notifyTilesLoaded(HashMap loadedTileKeys) {
    	String[] elements;
    	int z;
    	String k;
    	Iterator it = loadedTileKeys.keySet().iterator();
    	while(it.hasNext())  {
    		elements = it.next().toString().split("_");
    		z = Integer.parseInt(elements[0]);
    		k = elements[1] + "_" + elements[2];
    		if (z == mapIndex.zoomLevel && TileMapView.tileState.get(k) != null) {
    			CacheStore.refreshTile(k, mapIndex.zoomLevel);
    		}
    	}
    }
    
    /**
     * Reads the reply one byte at a time into a growing buffer and cuts a record each time the end
     * marker appears. Each record's name gives a layer digit, a zoom and a file name, and the
     * bytes between the name and the marker are saved as a tile. Only UnknownHostException makes
     * the result false; other exceptions are logged and still return true.
     */
    private boolean downloadTiles(String queryKey) {
    	OutputStream os = null;
    	HttpURLConnection httpConn = null;
    	boolean result = true;
    	InputStream is = null;
    	
    	long startTime = System.currentTimeMillis();
    	long readStartTime = 0;
		try {
			httpConn = (HttpURLConnection)new URL(mapIndex.url).openConnection();

			httpConn.setDoOutput(true);
			httpConn.setConnectTimeout(5000);

			httpConn.setRequestMethod("POST");
			
			byte[] out = queryKey.getBytes("utf-8");
			AppState.sentBytes += out.length;
			
			os = httpConn.getOutputStream();
			os.write(out);
			os.flush();
			os.close();

			is = httpConn.getInputStream();

			byte[] buffer = new byte[1000000];
			int nextByte = 0;
			int position = 0;
			int recordStart = 0;
			byte[] record = null;
			byte[] nameBytes = new byte[17];
			String fileName = "";
			String recordKey = "";
			String serverLevel = "0";
			int serverZoom = 4;
			
			int tileCount = 0;
			
			// The text after the last '^' is a comma-separated key list, and every key is stamped
			// in TileLoader.tileTimes with the request time. An empty list stamps nothing.
			String keyString = queryKey.substring(queryKey.lastIndexOf("^") + 1);
			HashMap keyHashMap = new HashMap();
			long now = System.currentTimeMillis();
			if(!keyString.equals(""))
			{
				String[] keyArray = keyString.split(",");
				for(int i = 0; i < keyArray.length; i++)
				{
					keyHashMap.put(keyArray[i], "0");
					TileLoader.tileTimes.put(keyArray[i],now);
				}
			}
			HashMap loadedTileKeys = new HashMap();
			StringBuilder cachedTileKeysSb = new StringBuilder();
			readStartTime = System.currentTimeMillis();
			long totalImageSize = 0;
			
			while((nextByte = is.read()) != -1) {
				final long time = System.currentTimeMillis();
				// If a record has already been cut and more than 3 s passed since the previous
				// byte, full loading is switched off.
				if(recordStart > 0 && time - lastActiveTime > 3000) 	{
					TileLoader.disableFullLoad();
				}
				lastActiveTime = time; //buffer阻塞超时检查控制
				
				// A full buffer doubles, for example from 1,000,000 to 2,000,000 bytes. The whole
				// reply stays in it, and records are copied out by range.
				if (position == buffer.length) buffer = java.util.Arrays.copyOf(buffer, position * 2);
				buffer[position] = (byte)nextByte;
				if(position > 5 && buffer[position] == 122 &&
					buffer[position - 4] == -2 && buffer[position - 3] == 2 &&
					buffer[position - 2] == -3 && buffer[position - 1] == 3 &&
					buffer[position] == 122)
				{
					record = TextUtils2.copyRange(buffer, recordStart, (position - recordStart) + 1);
					recordStart = position + 1;
					recordKey = "";
					fileName = "";
					nameBytes = new byte[17];
					try {
						// A record shorter than 17 bytes is skipped; recordStart has already moved
						// past it.
						System.arraycopy(record, 0, nameBytes, 0, 17);
					} catch(ArrayIndexOutOfBoundsException se) {
						position++;
						continue;
					}
					
					recordKey = new String(nameBytes).trim();
					keyHashMap.put(recordKey, "1");
					
					// The name is a layer digit followed by zoom_file, so "114_abc" gives layer
					// "1", zoom 14 and file name "abc".
					serverLevel = recordKey.substring(0,1);
					recordKey = recordKey.substring(1);
					serverZoom = Integer.parseInt(recordKey.substring(0, recordKey.indexOf("_")));
					fileName = recordKey.substring(recordKey.indexOf("_") + 1);
					if (!isPlainFileName(fileName)) {
						position++;
						continue;
					}
					// The payload is the record minus 17 name bytes and 5 marker bytes, so a
					// 122-byte record yields a 100-byte image taken from indexes 17 to 116.
					byte[] imgBuf = new byte[record.length - 22];
					for (int i = 17; i < record.length - 5; i++) {
						imgBuf[i - 17] = record[i];
					}
					
					// Layer "1" is stored under nwindex and "2" under waindex; any other digit
					// gets an empty directory name.
					String layerDir = "";
					if(serverLevel.equals("1"))
					{
						layerDir = "nwindex";
					}
					else if(serverLevel.equals("2"))
					{
						layerDir = "waindex";
					}
					CacheStore.saveTile(fileName, imgBuf, serverZoom, layerDir);
					System.out.println(serverZoom+"_"+fileName+"        "+layerDir+"        "+imgBuf.length);
					totalImageSize += imgBuf.length;
					tileCount++;

					final String[] tileKeys = TileMath.expandTileKeys(fileName, serverZoom, mapIndex.zoomLevel);
					for (int i = 0; i < tileKeys.length; i++) {
						cachedTileKeysSb.setLength(0);
						loadedTileKeys.put(
								cachedTileKeysSb.append(mapIndex.zoomLevel).append('_').append(tileKeys[i]).toString(),
								"");
						
					}
					
					// Refreshes are batched by tile count: every 30 tiles at server zoom 16, every
					// 15 at zoom 14, every 5 when zoom 12 data feeds a view at 9 or 10, and every
					// 2 otherwise. A batch is sent only when TileLoader.running is false; if it is
					// running, the map keeps growing.
					if(serverZoom == 16) {
						if(tileCount % 30 == 0 && !TileLoader.running) {
							notifyTilesLoaded(loadedTileKeys);
							loadedTileKeys = new HashMap();
						}
					} else if(serverZoom == 14) {
						if(tileCount % 15 == 0 && !TileLoader.running) {
							notifyTilesLoaded(loadedTileKeys);
							loadedTileKeys = new HashMap();
						}
					//（縮放级别10或9显示縮放级别12的数据时，每5张通知一次）
					} else if ((mapIndex.zoomLevel == 9 || mapIndex.zoomLevel == 10)
							&& serverZoom == 12) {
						if (tileCount % 5 == 0 && !TileLoader.running) {
							notifyTilesLoaded(loadedTileKeys);
							loadedTileKeys = new HashMap();
						}
					}else {
						if(tileCount % 2 == 0 && !TileLoader.running) {
							notifyTilesLoaded(loadedTileKeys);
							loadedTileKeys = new HashMap();
						}
					}

				}
				position++;
			}
			is.close();
			// Only image payload bytes are added to the received counter, not names or markers.
			AppState.receivedBytes += totalImageSize;
			long endTime = System.currentTimeMillis();
			System.out.println(tileCount+"张图片总大小："+(totalImageSize/1024)+"   耗时： "+(endTime - readStartTime)/1000+"         "+(readStartTime - startTime)/1000);
			
    		// With nothing else queued, tileTimes is cleared and full loading is re-enabled;
    		// otherwise full loading stays off while the queue is worked through.
    		if(queue.size()==0) {
    			TileLoader.tileTimes = new HashMap();
        		TileLoader.enableFullLoad();
    		} else {
    			TileLoader.disableFullLoad();
    		}
    		
		} catch (UnknownHostException e) {
			e.printStackTrace();
			long nowTime = System.currentTimeMillis();
			// The toast appears at most once per 60 s. The thread then waits 4 s and reports
			// failure, which counts toward run's three-failure limit.
			if(nowTime - lastErrorTime >= 60000) {
				lastErrorTime = nowTime;
				Message msg = Message.obtain();
				msg.obj = "网络信号很差，连接断开，正在重新连接！";
				MapOverlayLayout.toastHandler.sendMessage(msg);
			}
			
			try {
				this.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			result = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(is != null) is.close();
				if (httpConn != null) httpConn.disconnect();
			} catch (IOException e) { e.printStackTrace(); }
		}
    	return result;
    }
    
    /**
     * Uses the same request and record framing as downloadTiles, with four differences. The name
     * has no layer digit, so "14_abc" gives zoom 14 and file "abc". Tiles go to poiindex, and each
     * expanded key is refreshed with CacheStore.refreshPoiTile at once rather than in batches. The
     * connection is held in the public connection field, and any exception returns false.
     */
    private boolean downloadPoiTiles(String queryKey) {
    	InputStream is = null;
		boolean result = true;

    	long startTime = System.currentTimeMillis();
    	long readStartTime = 0;
    	try {
    		this.connection = (HttpURLConnection)new URL(mapIndex.url).openConnection();
    		this.connection.setDoOutput(true);
    		this.connection.setConnectTimeout(5000);

    		this.connection.setRequestMethod("POST");
    		this.connection.getOutputStream().write(queryKey.getBytes("utf-8"));
    		this.connection.getOutputStream().flush();
    		this.connection.getOutputStream().close();

    		is = this.connection.getInputStream();

    		byte[] buffer = new byte[1000000];
    		int nextByte = 0;
    		int position = 0;
    		int recordStart = 0;
    		byte[] record = null;
    		byte[] nameBytes = new byte[17];
    		String fileName = "";
    		String recordKey = "";
    		String typeStr;
    		int tileCount = 0;
    		String keyString = "";
    		readStartTime = System.currentTimeMillis();
    		String[] keyArray;
    		keyString = queryKey.substring(queryKey.lastIndexOf("^") + 1);
    		long now = System.currentTimeMillis();
    		if(!keyString.equals("")) {
    			keyArray = keyString.split(",");
    			for(int i = 0; i < keyArray.length; i++) {
    				TileLoader.tileTimes.put(keyArray[i], now);
    			}
    		}

    		long totalImageSize = 0;
    		while((nextByte = is.read()) != -1) {
    			this.lastActiveTime = System.currentTimeMillis(); //buffer阻塞超时检查控制

    			if (position == buffer.length) buffer = java.util.Arrays.copyOf(buffer, position * 2);
    			buffer[position] = (byte)nextByte;
    			// Unlike downloadTiles, this check only needs position above 3, so a marker ending
    			// at index 4 is already accepted.
    			if (!(position > 3 && buffer[position] == 122 &&
						buffer[position - 4] == -2 && buffer[position - 3] == 2 &&
						buffer[position - 2] == -3 && buffer[position - 1] == 3 &&
						buffer[position] == 122)) {
    				position++;
    				continue;
    			}
    			
				record = TextUtils2.copyRange(buffer, recordStart, (position - recordStart) + 1);
				recordStart = position + 1;
    			recordKey = "";
    			fileName = "";
    			nameBytes = new byte[17];
    			try {
    				System.arraycopy(record, 0, nameBytes, 0, 17);
    			} catch(ArrayIndexOutOfBoundsException se) {
    				position++;
    				continue;
    			}
    			
    			recordKey = new String(nameBytes).trim();
    			typeStr = recordKey.substring(0,recordKey.indexOf("_"));
    			int serverZoom = Integer.parseInt(typeStr);
    			fileName = recordKey.substring(recordKey.indexOf("_") + 1);
    			if (!isPlainFileName(fileName)) {
    				position++;
    				continue;
    			}

    			byte[] imgBuf = new byte[record.length - 22];
    			for (int i = 17; i < record.length - 5; i++) {
    				imgBuf[i - 17] = record[i];
    			}

    			CacheStore.saveTile(fileName,imgBuf,serverZoom,"poiindex");
    			totalImageSize += imgBuf.length;
    			final String[] tileKeys = TileMath.expandTileKeys(fileName, serverZoom, mapIndex.zoomLevel);
    			for (int i = 0; i < tileKeys.length; i++) {
    				// POI refreshes skip the zoom and tileState checks that notifyTilesLoaded
    				// applies.
    				CacheStore.refreshPoiTile(tileKeys[i], mapIndex.zoomLevel);
    			}

    			position ++;
    			System.out.println("imgcou=="+(tileCount++));
    			continue;
    		}
    		long endTime = System.currentTimeMillis();
    		System.out.println(tileCount+"张图片总大小："+(totalImageSize/1024)+"   耗时： "+(endTime - readStartTime)/1000+"         "+(readStartTime - startTime)/1000);
    		is.close();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		result = false;
    	} finally {
    		try {
    			if(is != null) is.close();
    			if (this.connection != null) this.connection.disconnect();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	return result;
    }
    
}
