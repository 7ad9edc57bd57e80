/*
 * Reacts to a map download timeout by showing a long toast that says so and setting
 * AppState.isVisible to true.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.helper.AppState;

final class DownloadTimeoutHandler extends Handler {
   public void handleMessage(Message message) {
      Toast.makeText(mapIndex.instance, "地图下载超时", Toast.LENGTH_LONG).show();
      AppState.isVisible = true;
   }
}
