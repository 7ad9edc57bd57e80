/*
 * Downloads an APK by HTTP POST to mapIndex.url, appends it to /sdcard/ixdaza/ixdaza.apk, and then
 * hands the file to mapIndex.installApk. downloadFile opens the file and calls postRequest, which
 * stores the response stream. A read loop then writes chunks, tracking bytes written in
 * mapIndex.lastUpdateTime against the expected size in mapIndex.lastCheckTime. Only the first
 * chunk carries a "##50" header, which splitPacket takes apart. All streams are static fields
 * shared across calls, and closeStreams closes and clears them.
 */
package com.ixdaza.ToIxdaza;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class  ApkDownloader {
    private static Socket socket = null;
    private static InputStream inputStream = null;
    private static OutputStream outputStream = null;
    private static long fileOffset = 0;
    private static String tag = "A";
    private static List urls = new ArrayList();
    private static long timestamp = 0;
    private static int segments = 0;
    private static int retries = 0;
    private static FileOutputStream fileOutput = null;
    private static boolean retrying = false;
    private static boolean resuming = false;
    public static boolean cancelled = false;
    private static int chunkLength = 0;
    private static HttpURLConnection connection = null;
    private static long existingLength = 0;
    private int index = 0;

    /**
     * Blocks the caller for at least two seconds plus the whole transfer; requestData is sent
     * unchanged as the POST body.
     */
    public static void downloadFile(String requestData) {
        if(!resuming) {
            try {
                File apkDir = new File("/sdcard/ixdaza/");
                if(!apkDir.exists()) {
                    apkDir.mkdirs();
                }

                // Reset first so a missing file counts as zero; this length is added to the size
                // the server reports, e.g. 300,000 bytes on disk plus a header size of 700,000
                // gives an expected total of 1,000,000.
                existingLength = 0;
                File apkFile = new File("/sdcard/ixdaza/ixdaza.apk");
                if(apkFile.exists()) {
                    existingLength = apkFile.length();
                }

                if(fileOutput != null) {
                    fileOutput.close();
                }

                // Append mode keeps the existing bytes, so new data continues after them.
                fileOutput = new FileOutputStream(apkFile, true);
            } catch (Exception e) {
            }

            try {
                postRequest(requestData);
                Thread.sleep(2000L);
            } catch (Exception e) {
                // Reached only if the pause throws, since postRequest catches its own exceptions;
                // it waits two seconds, or two and a half when retrying is set, then still goes on
                // to read.
                try {
                    if(retrying) {
                        Thread.sleep(500L);
                    }

                    Thread.sleep(2000L);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if(resuming) {
                downloadFile(requestData);
            }
        }

        while(true) {
            try {
                // Each read takes at most 1,000,000 bytes; only the bytesRead bytes are copied and
                // used.
                byte[] chunk = new byte[1000000];
                int bytesRead = inputStream.read(chunk);
                if (bytesRead != -1) {
                    byte[] data = new byte[bytesRead];
                    System.arraycopy(chunk, 0, data, 0, bytesRead);
                    String chunkString = new String(data, "UTF-8");
                    AppState.receivedBytes += bytesRead;
                    // splitPacket cuts at the first three '^', so for "##50^X^700000^<bytes>" the
                    // second-to-last part is "700000" and the last is file content, which may
                    // itself hold '^' bytes.
                    if (chunkString.startsWith("##50")) {
                        List parts = splitPacket(data);
                        String sizeStr = new String((byte[]) parts.get(parts.size() - 2), "UTF-8");
                        chunkLength = Integer.parseInt(sizeStr);
                        byte[] content = (byte[]) parts.get(parts.size() - 1);
                        // Expected final size is the reported remainder plus what was already on
                        // disk; progress restarts at the on-disk length before the header's
                        // content is counted.
                        mapIndex.lastCheckTime = (long) chunkLength + existingLength;
                        mapIndex.lastUpdateTime = existingLength;
                        fileOutput.write(content);
                        mapIndex.lastUpdateTime += (long) content.length;
                    } else {
                        fileOutput.write(data);
                        mapIndex.lastUpdateTime += (long) data.length;
                    }

                    // The greater-than-zero test keeps a state where both values are zero from
                    // counting as finished.
                    if (mapIndex.lastUpdateTime > 0L && mapIndex.lastUpdateTime >= mapIndex.lastCheckTime) {
                        // The APK stream is closed before the file is passed to installApk.
                        closeStreams();
                        FileWriter fileWriter = null;

                        try {
                            File ixdazaDir = new File("/sdcard/ixdaza");
                            if (!ixdazaDir.exists()) {
                                ixdazaDir.mkdirs();
                            }

                            File flowFile = new File("/sdcard/ixdaza/flow.txt");
                            fileWriter = new FileWriter(flowFile);
                            // FileWriter without append replaces flow.txt with "0,sent,received"
                            // taken from the AppState counters.
                            fileWriter.write("0" + "," + AppState.sentBytes + "," + AppState.receivedBytes);
                            fileWriter.flush();
                        } catch(Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            if(fileWriter != null) {
                                try {
                                    fileWriter.close();
                                } catch(IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        File apkFile = new File("/sdcard/ixdaza/ixdaza.apk");
                        mapIndex.installApk(apkFile);
                        break;
                    }
                } else {
                    // End of stream before the expected size is reached: the progress dialog is
                    // cancelled and the method returns without installing.
                    mapIndex.progressDialog.cancel();
                    return;
                }

            } catch (Exception e) {
                // Any failure in reading, in parsing the size (NumberFormatException on
                // non-digits) or in writing closes all streams and ends the download.
                closeStreams();
                e.printStackTrace();
                break;
            }

            if (mapIndex.lastUpdateTime < mapIndex.lastCheckTime) {
                continue;
            }

            closeStreams();
            resuming = false;
            break;
        }
    }

    /**
     * Closes the file, response and socket streams and sets them to null so the next downloadFile
     * opens new ones; the finally block runs even when shutdownInput throws and the catch returns.
     */
    public static void closeStreams() {
        try {
            if(socket != null) {
                socket.shutdownInput();
            }
        } catch(Exception e) {
            try {
                e.printStackTrace();
                return;
            } catch(Exception e1) {
                e1.printStackTrace();
                return;
            }
        } finally {
            if(fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
            }
            if(socket != null) {
                try {
                    socket.close();
                } catch(IOException e3) {
                    e3.printStackTrace();
                }
            }

            inputStream = null;
            outputStream = null;
            socket = null;
            fileOutput = null;
        }
    }

    /**
     * Sends data as a UTF-8 POST body with a five-second connect timeout and stores the response
     * stream in the shared inputStream field; any exception is printed and gives false, leaving
     * inputStream as it was.
     */
    private static boolean postRequest(String data) {
        try {
            URL url = new URL(mapIndex.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(data.getBytes("utf-8"));
            connection.getOutputStream().flush();
            connection.getOutputStream().close();


                // An HTTP error status makes getInputStream throw, which ends in the false branch.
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

    // splits at the first three '^' (94); everything after the third stays in one piece
    private static List splitPacket(byte[] data) {
        List result = new ArrayList();
        int separators = 0;
        int start = 0;
        for(int i = 0; i < data.length; ++i) {
            byte current = data[i];
            if(current == 94) {
                ++separators;
                byte[] part = TextUtils2.copyRange(data, start, i - start);
                result.add(part);
                start = i + 1;
            }

            // Stopping after the third separator keeps '^' bytes inside the file content from
            // splitting it further.
            if(separators == 3) {
                break;
            }
        }
        // The rest of the array forms the last part; with no '^' at all the list holds only the
        // whole array.
        byte[] tail = TextUtils2.copyRange(data, start, data.length - start);
        result.add(tail);
        return result;
    }
}
