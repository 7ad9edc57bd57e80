/*
 * Sends one payload by HTTP POST on its own thread, reads the whole reply, and passes it to the
 * ResponseParser handler chosen by the "##" code marker found in the reply text. startRequest
 * records the request in a static field shared by all instances, so only the reply to the most
 * recently started request is processed. The exception is a reply containing "##67", which is
 * always processed. Failed attempts are retried up to four attempts in total; if none returns
 * data, the timeout handler is notified instead.
 */
package com.ixdaza.ToIxdaza;

import android.os.Message;

import com.ixdaza.MapInterface.ResponseParser;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.ImageData;
import com.ixdaza.helper.AppState;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ResponseReceiverThread extends Thread {
    /**
     * Trimmed text of the latest reply; each thread overwrites it.
     */
    private static String lastResponse;

    private String currentRequest = "";
    private String payload = "";
    /**
     * Shared by all instances and overwritten by every startRequest. An older thread whose
     * currentRequest no longer equals it drops its reply.
     */
    private static String lastRequest = "";

    /**
     * Thread.start may be called only once, so each instance serves exactly one request. run
     * compares request against lastRequest, but sends payload.
     */
    public final void startRequest(String request, String payload) {
        lastRequest = request;
        currentRequest = request;
        this.payload = payload;
        start();
    }

    @SuppressWarnings("all")
    @Override
    public final void run() {
        HttpURLConnection connection = null;
        int receivedLength = 0;
        byte responseBuffer[] = new byte[1000000];
        try {
            int retry = 0;
            // retry runs from 0 to 3, giving at most four attempts; a successful read breaks out
            // early.
            while (retry <= 3) {
                receivedLength = 0;
                try {
                    connection = (HttpURLConnection) new URL(mapIndex.url)
                            .openConnection();
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    byte[] bytes = payload.getBytes("utf-8");
                    AppState.sentBytes += bytes.length;
                    connection.getOutputStream().write(bytes);
                    connection.getOutputStream().flush();
                    connection.getOutputStream().close();
                    InputStream inputStream = connection.getInputStream();
                    // Only for payloads starting with "**50": the declared content length goes
                    // into mapIndex.lastCheckTime, and the running byte count goes into
                    // mapIndex.lastUpdateTime as bytes arrive.
                    if (payload.startsWith("**50")) mapIndex.lastCheckTime = connection.getContentLength();
                    receivedLength = 0;
                    while (true) {
                        int nextByte = inputStream.read();
                        if (nextByte != -1) {
                            // Doubles the buffer when it is full, so large replies are kept whole.
                            if (receivedLength == responseBuffer.length) responseBuffer = java.util.Arrays.copyOf(responseBuffer, receivedLength * 2);
                            responseBuffer[receivedLength] = (byte) nextByte;
                            receivedLength++;
                            if (payload.startsWith("**50")) mapIndex.lastUpdateTime = receivedLength;
                        } else {
                            break;
                        }
                    }

                    inputStream.close();
                    break;
                } catch (Exception e) {
                    // A failed attempt discards its partial byte count, so a half-read reply is
                    // never used.
                    receivedLength = 0;
                }
                retry++;
            }

            // Zero bytes means every attempt failed or the server sent an empty body. An empty
            // message goes to the timeout handler, and the finally block still runs on return.
            if (receivedLength == 0) {
                AppState.isSearchOpen = true;
                Message msg = Message.obtain();
                MapOverlayLayout.timeoutHandler.sendMessage(msg);
                return;
            }

            // Exact-length copy of the reply. Handlers receive these raw bytes, not the trimmed
            // string.
            byte bodyBuffer[] = new byte[receivedLength];
            System.arraycopy(responseBuffer, 0, bodyBuffer, 0, receivedLength);
            lastResponse = new String(bodyBuffer, "UTF-8").trim();
            AppState.receivedBytes += receivedLength;
            System.out.println("从服务器获取的数据:" + lastResponse);
            // Every accepted reply clears locateSelected and busOverlay and signals
            // resetLocateHandler, even if none of the markers below matches.
            if (lastResponse.indexOf("##67") != -1
                    || currentRequest.equals(lastRequest)) {
                MapOverlayLayout.locateSelected = false;
                ImageData response = new ImageData();
                MapOverlayLayout.busOverlay = null;
                Message msg = new Message();
                MapOverlayLayout.resetLocateHandler.sendMessage(msg);
                // Markers are searched anywhere in the text in the order 14, 15, 18, 19, 50, 51,
                // 66, 67, and the first match wins.
                if (lastResponse.indexOf("##14") != -1)// 处理14号协议
                {
                    response.name = "##14";
                    response.data = bodyBuffer;
                    ResponseParser.handleCode14(response);
                    AppState.walkingMode = true;
                    AppState.isSearchOpen = true;
                } else if (lastResponse.indexOf("##15") != -1)// 处理15号协议
                {
                    response.name = "##15";
                    response.data = bodyBuffer;
                    ResponseParser.handleCode15(response);
                    AppState.walkingMode = true;
                    AppState.isSearchOpen = true;
                } else if (lastResponse.indexOf("##18") != -1)// 处理18号协议
                {
                    response.name = "##18";
                    response.data = bodyBuffer;
                    // Makes the swapped endpoints sent by buildRequest18 the current route before
                    // parsing, then clears them so the next route request uses routeStart and
                    // routeEnd.
                    if (AppState.swappedStart != null)
                    {
                        AppState.routeStart = AppState.swappedStart;
                        AppState.routeEnd = AppState.swappedEnd;
                        AppState.swappedStart = null;
                        AppState.swappedEnd = null;
                    }
                    ResponseParser.handleCode18(response);
                    AppState.walkingMode = true;
                } else if (lastResponse.indexOf("##19") != -1)// 处理19号协议
                {
                    response.name = "##19";
                    response.data = bodyBuffer;
                    // Same promotion of the swapped pair as for a ##18 reply.
                    if (AppState.swappedStart != null)
                    {
                        AppState.routeStart = AppState.swappedStart;
                        AppState.routeEnd = AppState.swappedEnd;
                        AppState.swappedStart = null;
                        AppState.swappedEnd = null;
                    }
                    ResponseParser.handleCode19(response);
                    AppState.walkingMode = true;
                } else if (lastResponse.indexOf("##50") != -1)// 处理50号协议
                {
                    response.name = "##50";
                    response.data = bodyBuffer;
                    ResponseParser.handleCode50(response);
                    AppState.walkingMode = true;
                } else if (lastResponse.indexOf("##51") != -1)// 处理51号协议
                {
                    response.name = "##51";
                    response.data = bodyBuffer;
                    ResponseParser.handleText(response);
                    AppState.walkingMode = true;
                } else if (lastResponse.indexOf("##66") != -1)// 处理66号协议
                {
                    response.name = "##66";
                    response.data = bodyBuffer;
                    ResponseParser.handleCode66(response);
                    AppState.walkingMode = true;
                    AppState.isSearchOpen = true;
                } else if (lastResponse.indexOf("##67") != -1)// 处理67号协议
                {
                    response.name = "##67";
                    response.data = bodyBuffer;
                    ResponseParser.handleCoordinates(response);
                }
            }
        } catch (Exception e) {
            AppState.isSearchOpen = true;
            e.printStackTrace();
        } finally {
            // isSearchOpen is true on every exit path, including the early timeout return.
            AppState.isSearchOpen = true;
            try {
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
