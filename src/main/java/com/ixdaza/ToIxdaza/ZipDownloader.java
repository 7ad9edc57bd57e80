/*
 * Downloads a zip identified by fileId into /sdcard/ixdaza/zip/<fileId>.zip, resuming from
 * whatever length is already on disk. downloadFile builds a '^'-separated request carrying that
 * length and the fileId, postRequest sends it and stores the response stream, and a polling read
 * loop appends chunks to the file. Progress, totals and idle state live in static fields of
 * DownLoadActivity. Updates go out as messages to its progressHandler and errorHandler. Another
 * thread can stop a transfer by setting cancelRequested, which the loop checks after each chunk.
 */
package com.ixdaza.ToIxdaza;

import android.os.Message;

import com.ixdaza.MapInterface.DownLoadActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class  ZipDownloader {
    private static Socket socket = null;
    private static InputStream inputStream = null;
    private static OutputStream outputStream = null;
    private static long startOffset = 0;
    private static String state = "A";
    private static List pendingUrls = new ArrayList();
    private static long lastActivityTime = 0;
    private static int retryCount = 0;
    private static int maxRetries = 0;
    private static FileOutputStream fileOutput = null;
    private static boolean retrying = false;
    private static boolean downloading=false;
    /**
     * Checked after every received chunk and cleared once honoured, so it does not cancel the next
     * download.
     */
    public static boolean cancelRequested =false;
    private static int chunkLength = 0;
    private static HttpURLConnection connection = null;
    private static long downloadedBytes = 0;
    private long index = 0;
    private int counter = 0;
    /**
     * Set true when a reply has no "##12" header, or when a read fails while no cancel is pending.
     */
    public static boolean finished=false;
    private static List entries = new ArrayList();

    /**
     * Does nothing for a null or empty fileId; otherwise blocks the caller until the transfer
     * completes, fails, is cancelled or stays idle for five minutes.
     */
    public static void downloadFile(final String fileId) {
        if (fileId != null && !fileId.equals("")) {
            if (!downloading) {
                try {
                    File zipDir = new File("/sdcard/ixdaza/zip/");
                    if (!zipDir.exists()) {
                        zipDir.mkdirs();
                    }
                    // The on-disk length becomes the offset sent in the request and the base added
                    // to the server's reported size.
                    File zipFile = new File("/sdcard/ixdaza/zip/" + fileId + ".zip");
                    if (zipFile.exists()) {
                        downloadedBytes = zipFile.length();
                    } else {
                        downloadedBytes = 0L;
                    }
                    if (fileOutput != null) {
                        fileOutput.close();
                    }
                    // Append mode keeps a partial file so new bytes continue after it.
                    fileOutput = new FileOutputStream(zipFile, true);
                } catch (Exception e) {
                }
                try {
                    String request = "**12" + RequestBuilder.appKey;
                    // For fileId "A1" with 2048 bytes on disk this yields "**12" + appKey +
                    // "^100^" + dataVersion + "^2048^12^63^A1^lx".
                    String data = request + '^' + "100" + '^' + AppState.dataVersion + '^' + downloadedBytes + '^' + "12" + '^' + "63" + '^' ;
                    data = data + fileId + '^' + "lx";
                    postRequest(data);
                    Thread.sleep(2000L);
                } catch (Exception e) {
                    // Reached only if building the request or a pause throws, since postRequest
                    // catches its own exceptions; after waiting it posts an empty Message to
                    // errorHandler and still goes on to the read loop.
                    try {
                        if (retrying) {
                            Thread.sleep(500L);
                        }
                        Thread.sleep(2000L);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Message msg = Message.obtain();
                    DownLoadActivity.errorHandler.sendMessage(msg);
                    e.printStackTrace();
                }
                if (downloading) {
                    downloadFile(fileId);
                }
            }

            // number of "##12" header packets received so far
            int headerCount = 0;
            // Time of the last received data, used for the five-minute idle limit.
            long lastReadTime = System.currentTimeMillis();
            // Labelled so that exits deep in the inner loop can leave both loops at once.
            readLoop:
            while (true) {
                try {
                    while(true) {
                        // Each read takes at most 100,000 bytes; only bytesRead of them are kept.
                        byte[] chunk = new byte[100000];
                        int bytesRead = inputStream.read(chunk);
                        if(bytesRead != -1) {
                            lastReadTime = System.currentTimeMillis();
                            byte[] data = new byte[bytesRead];
                            System.arraycopy(chunk, 0, data, 0, bytesRead);
                            String chunkString = new String(data, "UTF-8");
                            // The traffic count uses the decoded text re-encoded with the platform
                            // charset rather than bytesRead.
                            AppState.receivedBytes += chunkString.getBytes().length;
                            // splitPacket yields two parts here: the "##12" prefix with the size
                            // digits, and the content. For "##12500000^<bytes>" with 2048 bytes on
                            // disk, chunkLength is 500000, downloadTotal is 502048 and
                            // formatThousands receives "490", the total in whole kilobytes.
                            if (chunkString.indexOf("##12") == 0) {
                                List parts = splitPacket(data);
                                chunkLength = Integer.parseInt(new String((byte[]) parts.get(0), "UTF-8").substring(4));
                                byte[] content = (byte[]) parts.get(1);
                                DownLoadActivity.downloadTotal = (long) chunkLength + downloadedBytes;
                                DownLoadActivity.downloadedBytes = downloadedBytes;
                                DownLoadActivity.downloadingName = TextUtils2.formatThousands(DownLoadActivity.downloadTotal / 1024L + "");

                                fileOutput.write(content);
                                DownLoadActivity.downloadedBytes += (long) content.length;
                                // A nonzero count marks later chunks as continuation data rather
                                // than a reply without a header.
                                headerCount++;
                            } else {
                                // A first chunk without the header is not written; the download is
                                // reported as finished with a what-0 message carrying fileId.
                                if (headerCount == 0) {
                                    finished = true;
                                    DownLoadActivity.progressHandler.sendMessage(Message.obtain(DownLoadActivity.progressHandler, 0, fileId));
                                    break readLoop;
                                }

                                fileOutput.write(data);
                                DownLoadActivity.downloadedBytes += (long) data.length;
                            }

                            // Every written chunk posts a progress message whose obj is fileId.
                            if (DownLoadActivity.downloadedBytes > 0L) {
                                Message progressMsg = Message.obtain();
                                progressMsg.obj = fileId;
                                DownLoadActivity.progressHandler.sendMessage(progressMsg);
                            }

                            // Completion allows one byte short of the total: with downloadTotal
                            // 502048, the loop ends once 502047 bytes are counted.
                            if (DownLoadActivity.downloadedBytes > 0L && DownLoadActivity.downloadedBytes >= DownLoadActivity.downloadTotal - 1L) {
                                closeStreams();
                                break readLoop;
                            }

                            // Cancelling marks DownLoadActivity idle and resets its fields:
                            // nothing downloaded, total 1, index -1, no code, not downloading.
                            if (cancelRequested) {
                                closeStreams();
                                DownLoadActivity.downloadIdle = true;
                                cancelRequested = false;
                                DownLoadActivity.downloadedBytes = 0L;
                                DownLoadActivity.downloadTotal = 1L;
                                DownLoadActivity.downloadingIndex = -1;
                                DownLoadActivity.downloadingCode = null;
                                DownLoadActivity.downloading = false;
                                break readLoop;
                            }
                            // Leaves only the inner loop, so the outer completion check runs
                            // before the next read.
                            break;
                        } else {
                            // End of stream before completion does not end the loop; it sleeps 500
                            // ms and reads again until 300,000 ms pass with no data, then resets
                            // DownLoadActivity and signals errorHandler.
                            if(System.currentTimeMillis() - lastReadTime > 5 * 60 * 1000) {
                                closeStreams();
                                DownLoadActivity.downloadIdle = true;
                                cancelRequested = false;
                                DownLoadActivity.downloadedBytes = 0L;
                                DownLoadActivity.downloadTotal = 1L;
                                DownLoadActivity.downloadingIndex = -1;
                                DownLoadActivity.downloadingCode = null;
                                DownLoadActivity.downloading = false;
                                Message msg=Message.obtain();
                                DownLoadActivity.errorHandler.sendMessage(msg);
                                break readLoop;
                            }
                            Thread.sleep(500L);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a missing second part from splitPacket or
                    // non-numeric size digits, closes the streams; unless a cancel is pending it
                    // marks the download finished and posts a what-0 message with fileId.
                    closeStreams();
                    e.printStackTrace();
                    if (!cancelRequested) {
                        finished = true;
                        DownLoadActivity.progressHandler.sendMessage(Message.obtain(DownLoadActivity.progressHandler, 0, fileId));
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    break;
                }
                // Same one-byte-short test as inside the loop; downloading is cleared here on
                // completion.
                if (DownLoadActivity.downloadedBytes > 0L && DownLoadActivity.downloadedBytes >= DownLoadActivity.downloadTotal - 1L) {
                    closeStreams();
                    downloading = false;
                    break;
                }
            }
            // Shared cleanup for every exit from the read loop; after closeStreams inputStream is
            // usually already null, so the main effect is disconnecting the connection.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Closes the file, response and socket streams and sets them to null; the finally block runs
     * even when shutdownInput throws.
     */
    public static void closeStreams() {
        try {
            if (socket != null) {
                socket.shutdownInput();
            }
        } catch(Exception e) {
            try {
                e.printStackTrace();
            } catch(Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            inputStream = null;
            outputStream = null;
            socket = null;
            fileOutput  = null;
        }
    }

    /**
     * Prints the request to standard output, then sends it as a UTF-8 POST body to mapIndex.url
     * with a five-second connect timeout; on success the response stream goes to the shared
     * inputStream field, and any exception gives false.
     */
    private static boolean postRequest(String request) {
        System.out.println("发送图片请求：" + request);
        try {
            URL url = new URL(mapIndex.url);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(request.getBytes("utf-8"));
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            // An HTTP error status makes getInputStream throw, so the false branch is taken.
            inputStream = connection.getInputStream();
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // splits off the part before the first '^' (94); the rest stays in one piece
    private static List splitPacket(byte[] packetData) {
        List parts = new ArrayList();
        int split = 0;
        int start = 0;
        for(int i = 0; i < packetData.length; ++i) {
            if(packetData[i] == 94) {
                ++split;
                parts.add(TextUtils2.copyRange(packetData, start, i - start));
                start = i + 1;
            }

            // Stopping after the first '^' keeps separator bytes inside the file content intact.
            if(split == 1) {
                break;
            }
        }
        // With no '^' the list holds only this one part, so parts.get(1) in downloadFile throws
        // and its catch ends the download.
        parts.add(TextUtils2.copyRange(packetData, start, packetData.length - start));
        return parts;
    }
}
