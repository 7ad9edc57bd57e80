/*
 * Background thread that deletes any earlier APK at the fixed sdcard path, then runs a fresh APK
 * download on this same thread using the request from RequestBuilder.buildRequest50.
 */
package com.ixdaza.MapInterface;

import com.ixdaza.ToIxdaza.ApkDownloader;
import com.ixdaza.ToIxdaza.RequestBuilder;

import java.io.File;

final class ApkCleanupThread extends Thread {
   private UpdateConfirmListener owner = null;

   ApkCleanupThread(UpdateConfirmListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      try {
         try {
            // With the old file gone, ApkDownloader finds no existing length, so the download
            // starts from byte zero.
            if(new File("/sdcard/ixdaza/ixdaza.apk").exists()) {
               new File("/sdcard/ixdaza/ixdaza.apk").delete();
            }
         } catch (NullPointerException e) {
            e.printStackTrace();
         }

         ApkDownloader.downloadFile(new RequestBuilder().buildRequest50());
         Thread.sleep(100L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }
}
