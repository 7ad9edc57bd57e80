/*
 * Sends queued map-tile requests by HTTP POST on its own thread and splits each reply into
 * records, each ending with a fixed five-byte terminator whose last byte is 'z'. The first 17
 * bytes of a record hold a trimmed "index_name" header. The bytes between the header and the
 * terminator are the payload, which is saved through CacheStore.saveBlock; the tiles
 * TileMath.expandTileKeys names for it are then loaded. run drains pendingRequests from the front,
 * and once the queue is empty the TileLoader timestamps are reset and full loading is enabled.
 */
package com.ixdaza.ToIxdaza;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.mapview.TileLoader;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;
import com.ixdaza.helper.TileMath;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地图数据请求发送线程
 */
public final class RequestSenderThread extends Thread {
    /**
     * Requests are read through toString(). run returns as soon as it finds the list empty, so
     * this thread never sends requests added after that.
     */
    public List pendingRequests = new ArrayList();

    private long lastActivityTime = 0;

    private boolean running = false;

    private boolean started = false;

    private int retryCount = 0;

    private long lastSentTime = 0;

    private HttpURLConnection connection = null;

    public RequestSenderThread() {
    }

    @SuppressWarnings("all")
    @Override
    public final void run() {
        started = true;

        while (pendingRequests.size() > 0) {
            String request = pendingRequests.get(0).toString();
            pendingRequests.remove(0);

            lastActivityTime = System.currentTimeMillis();

            //发送请求 的同时接收服务器发回的数据
            boolean sent = sendRequest(request);
            // A successful send while TileLoader is not running also resets the timestamps, on top
            // of the reset sendRequest does when the queue is empty.
            if (sent && !TileLoader.running) {
                TileLoader.tileTimes = new HashMap();
                TileLoader.enableFullLoad();
            }
        }
    }

    /**
     * Accepts only bare names: any '/', any '\' or any ".." anywhere rejects the name. For
     * example, "a..b" is rejected even though it is not a parent reference.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains("..");
    }

    /**
     * Returns true only if the whole reply was read without an exception. Any failure is printed
     * and returns false, and the finally block closes the stream and connection in both cases.
     */
    private boolean sendRequest(String request) {
        boolean result = false;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(mapIndex.url)
                    .openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            byte[] bytes = request.getBytes("utf-8");
            AppState.sentBytes += bytes.length;
            connection.getOutputStream().write(bytes);
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            inputStream = connection.getInputStream();
            byte responseBuffer[] = new byte[1000000];
            int receivedLength = 0;
            int position = 0;
            int start = 0;

            // The text after the last '^' is treated as a comma-separated list of tile keys, and
            // each key is stamped with the send time. A request ending in '^' gives an empty tail
            // and stamps nothing.
            String tileList = request.substring(request.lastIndexOf("^") + 1);
            long now = System.currentTimeMillis();
            if (!tileList.equals("")) {
                String tiles[] = tileList.split(",");
                for (int i = 0; i < tiles.length; i++) {
                    TileLoader.tileTimes.put(tiles[i], now);
                }
            }

            while (true) {
                int nextByte = inputStream.read();
                if (nextByte != -1) {
                    lastActivityTime = System.currentTimeMillis();
                    receivedLength++;
                    // Doubles the buffer when it is full, so replies larger than one million bytes
                    // are kept whole.
                    if (position == responseBuffer.length) responseBuffer = java.util.Arrays.copyOf(responseBuffer, position * 2);
                    responseBuffer[position] = (byte) nextByte;
                    // Matches when the last five bytes are -2, 2, -3, 3, 'z'. The check position >
                    // 3 keeps position - 4 within the buffer.
                    if (position > 3 && responseBuffer[position] == 'z'
                            && responseBuffer[position - 4 + 1 - 1] == (byte) -2
                            && responseBuffer[position - 3 + 1 - 1] == 2
                            && responseBuffer[position - 2 + 1 - 1] == (byte) -3
                            && responseBuffer[position - 1 + 1 - 1] == 3
                            && responseBuffer[position - 0 + 1 - 1] == 'z') {
                        // The record runs from start through the terminator inclusive. start then
                        // moves past it, so the next record begins at the following byte.
                        byte[] record = TextUtils2.copyRange(responseBuffer, start, position
                                - start + 1);
                        start = position + 1;

                        byte[] nameBytes = new byte[17];
                        try {
                            System.arraycopy(record, 0, nameBytes, 0, 17);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // A record shorter than 17 bytes is skipped. This increment is needed
                            // because continue jumps past the one at the end of the loop.
                            position++;
                            continue;
                        }

                        String fileName = new String(nameBytes).trim();
                        // Example: header "12_abc" gives index 12 and name "abc". A header with no
                        // '_' or a non-numeric index throws, which ends the whole read as a
                        // failure.
                        int index = Integer.parseInt(fileName.substring(0, fileName.indexOf("_")));
                        fileName = fileName.substring(fileName.indexOf("_") + 1);
                        // Payload length is the record length minus 17 header bytes and 5
                        // terminator bytes. For example, a 122-byte record yields 100 bytes,
                        // copied from offsets 17 to 116.
                        byte[] imageBytes = new byte[record.length - 22];
                        for (int i = 17; i < record.length - 5; i++) {
                            imageBytes[i - 17] = record[i];
                        }
                        if (isPlainFileName(fileName)) {
                            CacheStore.saveBlock(fileName, imageBytes, index, "poiindex");
                            String tileNames[] = TileMath.expandTileKeys(fileName, index, mapIndex.zoomLevel);
                            for (int j = 0; j < tileNames.length; j++) {
                                CacheStore.loadTile(tileNames[j], mapIndex.zoomLevel);
                            }
                        }
                    }
                    position++;
                } else {
                    break;
                }
            }
            inputStream.close();
            AppState.receivedBytes += receivedLength;
            if (pendingRequests.size() == 0) {
                TileLoader.tileTimes = new HashMap();
                TileLoader.enableFullLoad();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
