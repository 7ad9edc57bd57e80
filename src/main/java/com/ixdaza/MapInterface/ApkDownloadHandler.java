/*
 * Handles a finished download whose message carries the package bytes: it writes them to
 * ixdaza.apk under /sdcard/ixdaza, records the traffic counters in flow.txt, asks mapIndex to
 * install the file, and then dismisses the progress dialog.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

final class ApkDownloadHandler extends Handler {
   public void handleMessage(Message msg) {
      // The state is set to done before any write, so it stays done even when writing fails.
      mapIndex.downloadState = mapIndex.doneState;
      byte[] data = (byte[])msg.obj;
      FileOutputStream stream = null;

      try {
         File dir = new File("/sdcard/ixdaza/");
         if(!dir.exists()) {
            dir.mkdirs();
         }

         File apkFile = new File("/sdcard/ixdaza/ixdaza.apk");
         stream = new FileOutputStream(apkFile);
         stream.write(data);
         // as after an offered update: the next start shows the 新版功能 notes
         FileWriter flow = new FileWriter("/sdcard/ixdaza/flow.txt");
         // The line holds three comma-separated fields: 0, then the sent and received byte counts,
         // for example "0,1200,56000".
         flow.write("0" + "," + AppState.sentBytes + "," + AppState.receivedBytes);
         flow.close();
         mapIndex.installApk(apkFile);
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      // only reached on success or after an IOException; other errors propagate
      mapIndex.progressDialog.dismiss();
   }
}
