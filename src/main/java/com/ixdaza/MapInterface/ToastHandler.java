/*
 * Shows the message object's string as a short toast through SearchLineActivity.appContext.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
   public void handleMessage(Message message) {
      String text = message.obj.toString();
      Toast.makeText(SearchLineActivity.appContext, text, Toast.LENGTH_SHORT).show();
   }
}
