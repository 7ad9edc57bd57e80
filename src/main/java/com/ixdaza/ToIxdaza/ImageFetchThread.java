/*
 * Fetches one image per request from the map server over a raw socket on a polling background
 * thread, then hands the bytes to SelectPoiActivity2's handler. Other code sets requestPending.
 * run then opens a cache file under /sdcard/ixdaza/images/find/, calls connectToServer for the
 * handshake, and sends the image request. It reads chunks until the running byte total reaches the
 * length announced in the first reply. All connection state lives in static fields, so every
 * instance shares one socket, and closeSocket resets those fields after each transfer.
 * loadImageFromCache reads a saved file back without using the network.
 */
package com.ixdaza.ToIxdaza;

import android.os.Message;
import android.util.Log;

import com.ixdaza.MapInterface.FindActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;
import com.ixdaza.mapview.MapOverlayLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ImageFetchThread extends Thread {
    public static String imagePath = "";
    public static byte[] imageData;

    private static Socket socket = null;
    private static InputStream socketInput = null;
    private static OutputStream socketOutput = null;
    private static BufferedReader socketReader = null;
    private static long lastTimestamp = 0L;
    private static String fileTag = "A";
    private static List pendingList = new ArrayList();
    private static long sentBytes = 0;
    private static int receiveCount = 0;
    private static int errorCount = 0;
    private static FileOutputStream imageOutput = null;
    private static boolean connecting = false;
    private static boolean useLocalCache = false;
    private static boolean receiving = false;
    private static int expectedLength = 0;
    public static boolean requestPending = false;
    public static boolean running = true;
    public static boolean paused = false;

    private long timestamp = 0L;
    private int retryCount = 0;
    private static long existingFileLength = 0;

    /**
     * Splits a reply at its first three '^' bytes and keeps everything after the third as one
     * final segment, so '^' bytes inside the image payload are never split. For "##12^7^5^AB^CD"
     * the segments are "##12", "7", "5" and "AB^CD". run reads the second-to-last segment as the
     * length and the last as the first image bytes. With fewer than three separators, the
     * remainder still becomes the last segment.
     */
    private static List splitSegments(byte[] data) {
        final List segments = new ArrayList();
        int currentSep = 0, lastSep = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '^') {
                currentSep++;
                segments.add(TextUtils2.copyRange(data, lastSep, i - lastSep));
                lastSep = i + 1;
            }
            if (currentSep == 3)
                break;
        }
        segments.add(TextUtils2.copyRange(data, lastSep, data.length - lastSep));
        return segments;
    }

    /**
     * Opens a socket to the host and port of mapIndex.url and repeats until the handshake reply
     * contains "##39" and has exactly six characters after its first four. Only exceptions count
     * toward the limit of three; after the third, the loop gives up and leaves the socket fields
     * as the last attempt set them. A reply that does not match simply opens a new socket on the
     * next pass. connecting stays true for the whole call.
     */
    private static void connectToServer() {
        connecting = true;
        while (true) {
            try {
                socket = new Socket(new URL(mapIndex.url).getHost(), new URL(mapIndex.url).getPort());
                socketInput = socket.getInputStream();
                socketOutput = socket.getOutputStream();
                socketReader = new BufferedReader(new InputStreamReader(socketInput));
                final String handshake = "**39" + RequestBuilder.appKey + "andmap";
                String handshakeReply = "";
                try {
                    final byte[] handshakeBytes = handshake.getBytes("utf-8");
                    // The handshake size is added to the app-wide sent counter before the write,
                    // so it is counted even if the write throws.
                    AppState.sentBytes += handshakeBytes.length;
                    socketOutput.write(handshakeBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // One read is taken as the whole handshake reply; any later bytes stay in the
                // stream for run to read.
                final byte[] buffer = new byte[100000];
                int size = socketInput.read(buffer);
                if (size != -1) {
                    final byte[] received = new byte[size];
                    System.arraycopy(buffer, 0, received, 0, size);
                    handshakeReply = new String(received, "UTF-8");
                    AppState.receivedBytes += handshakeReply.getBytes().length;
                    if (handshakeReply.indexOf("##39") != -1) {
                        if (handshakeReply.substring(4, handshakeReply.length()).length() == 6) {
                            errorCount = 0;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                errorCount++;
                e.printStackTrace();
                if (errorCount >= 3) {
                    errorCount = 0;
                    break;
                }
            }
        }
        connecting = false;
    }

    @Override
    public final void run() {
        // Polls every 300 ms until running is cleared. The flag is reset at once, so each time
        // requestPending is set yields exactly one fetch.
        while (running) {
            if (requestPending) {
                try {
                    Log.d("show", "Get img from internet !");
                    requestPending = false;
                    receiving = false;
                    final String locationKey = MapOverlayLayout.overlayTileView.currentStation.getImageName();
                    Log.d("AAAAA", "------CALL RECEIVEMSG");

                    if (!useLocalCache) {
                        try {
                            final File imageDir = new File("/sdcard/ixdaza/images/find/");
                            if (!imageDir.exists()) imageDir.mkdirs();
                            // The name joins the station's image name, the search keyword and the
                            // station name. FileOutputStream without append mode truncates an
                            // existing file, so existingFileLength records the old size before
                            // that happens.
                            imagePath = "/sdcard/ixdaza/images/find/" + locationKey + "_" + FindActivity.keyword + "_" + MapOverlayLayout.overlayTileView.currentStation.getName() + ".jpg";
                            final File imageFile = new File(imagePath);
                            if (imageFile.exists()) {
                                existingFileLength = imageFile.length();
                            } else {
                                existingFileLength = 0;
                            }
                            // A stream left open by an earlier request is closed before it is
                            // replaced.
                            if (imageOutput != null) {
                                imageOutput.close();
                            }
                            imageOutput = new FileOutputStream(imageFile);
                        } catch (Exception e) {
                            // If the file cannot be opened, the fetch still goes ahead and the
                            // image is kept only in memory.
                            imageOutput = null;
                            e.printStackTrace();
                        }

                        try {
                            // This call blocks until the handshake succeeds or three exceptions
                            // occur.
                            connectToServer();

                            //**12<appKey>^100^<indexVersion>^0^12^63^<locationKey>_<keyword>^andpic
                            String imageRequest = "**12" + RequestBuilder.appKey;
                            imageRequest += "^" + "100" + "^" + AppState.indexVersion + "^0" + "^12^63^" + locationKey + "_" + FindActivity.keyword + "^" + "and" + "pic";
                            final byte[] requestBytes = imageRequest.getBytes("utf-8");
                            AppState.sentBytes += requestBytes.length;
                            socketOutput.write(requestBytes);
                            Thread.sleep(200L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int chunkCount = 0;
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                    try {
                        while (true) {
                            final byte[] buffer = new byte[100000];
                            // At end of stream, read returns -1, so allocating received throws;
                            // the catch below then closes the socket without delivering anything.
                            final int size = socketInput.read(buffer);
                            final byte[] received = new byte[size];
                            System.arraycopy(buffer, 0, received, 0, size);
                            final String chunkString = new String(received, "UTF-8");
                            AppState.receivedBytes += chunkString.getBytes().length;
                            // A chunk starting with "##12" carries the header. Its length field
                            // sets expectedLength and bitmapOffset, and the bytes after the third
                            // '^' are the first image data.
                            if (chunkString.startsWith("##12")) {
                                final List segments = splitSegments(received);
                                final byte[] lengthField = (byte[]) segments.get(segments.size() - 2);
                                expectedLength = Integer.parseInt(new String(lengthField, "UTF-8"));
                                final byte[] imgBuf = (byte[]) segments.get(segments.size() - 1);
                                bos.write(imgBuf, 0, imgBuf.length);
                                if (imageOutput != null) imageOutput.write(imgBuf);
                                SelectPoiActivity2.mapStatus += imgBuf.length;
                                SelectPoiActivity2.bitmapOffset = expectedLength;
                            } else {
                                // A first chunk without that header means the reply is not an
                                // image, so the connection closes and the handler gets nothing.
                                // Every later chunk is treated as raw image bytes.
                                if (chunkCount == 0) {
                                    Log.e("info", "return is not image !");
                                    closeSocket();
                                    break;
                                }
                                bos.write(received, 0, received.length);
                                if (imageOutput != null) imageOutput.write(received);
                                SelectPoiActivity2.mapStatus += received.length;
                            }

                            Log.d("MSG", chunkString);
                            // SelectPoiActivity2.mapStatus is only ever added to here. For
                            // example, with a header announcing 5000, a first chunk of 3000 image
                            // bytes and a second of 2000, the transfer completes on the second
                            // chunk.
                            if (SelectPoiActivity2.mapStatus > 0 && SelectPoiActivity2.mapStatus >= SelectPoiActivity2.bitmapOffset) {
                                closeSocket();
                                // The delivered bytes come from the in-memory copy, not the file,
                                // and travel as the Message object.
                                imageData = bos.toByteArray();
                                bos.close();
                                final Message msg = Message.obtain();
                                msg.obj = imageData;
                                SelectPoiActivity2.handler.sendMessage(msg);
                                break;
                            }
                            chunkCount++;
                        }

                    } catch (Exception e) {
                        // Any read or parse failure closes the socket and the cache file; a partly
                        // written file stays on disk.
                        try {
                            closeSocket();
                            e.printStackTrace();
                        } catch (Exception e1) {
                            closeSocket();
                        }
                    }
                    Thread.sleep(200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(300L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a saved image's bytes from /sdcard/ixdaza/images/find/, or null when the file is
     * missing, unreadable or shorter than 30 bytes; a file that short is deleted. On success,
     * bitmapOffset is set to the number of bytes read, just as the length header sets it for a
     * network fetch.
     */
    public static byte[] loadImageFromCache(final String imgId) {
        byte[] imgData = null;
        try {
            final File file = new File("/sdcard/ixdaza/images/find/" + imgId);
            if (!file.exists()) {
                Log.d("File", "File not exists !!!");
            } else {
                if (file.length() >= 30) {
                    final FileInputStream in = new FileInputStream(file);
                    final ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                    final byte[] buffer = new byte[1024];
                    int len = 0;
                    int totalRead = 0;
                    while ((len = in.read(buffer)) != -1) {
                        totalRead += len;
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                    imgData = out.toByteArray();

                    SelectPoiActivity2.bitmapOffset = totalRead;
                } else {
                    file.delete();
                    Log.d("DELETE", "DETELE NULL FILE");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgData;
    }

    /**
     * Shuts down input first, then closes the cache file, both streams and the socket, each in its
     * own try, so one failure does not skip the rest. The finally block nulls all four fields, so
     * the next request always opens a new file and connection.
     */
    private static void closeSocket() {
        try {
            if (socket != null) {
                socket.shutdownInput();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            if (imageOutput != null) {
                try {
                    imageOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socketInput != null) {
                try {
                    socketInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socketOutput != null) {
                try {
                    socketOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socketInput = null;
            socketOutput = null;
            socket = null;
            imageOutput = null;
        }
    }
}
