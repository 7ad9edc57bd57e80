/*
 * Splits the reply on '^' and takes updateMode from the text before the first '.' in its fourth
 * field, then starts UpdateCheckTask. Only 0, 1 or 2 trigger anything.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

final class ResponseParseHandler extends Handler {
   public void handleMessage(Message paramMessage) {
      String[] parts = paramMessage.obj.toString().split("\\^");
      // For "a^b^c^0.5" the mode is 0 and newVersion becomes "0.5". The other modes leave
      // newVersion unchanged.
      if ("0".equals(parts[3].split("\\.")[0])) {
         mapIndex.updateMode = 0;
         if (parts.length >= 4) {
            mapIndex.newVersion = parts[3];
         }
         new UpdateCheckTask().execute(new Void[0]);
      } else if ("1".equals(parts[3].split("\\.")[0])) {
         mapIndex.updateMode = 1;
         new UpdateCheckTask().execute(new Void[0]);
      } else if ("2".equals(parts[3].split("\\.")[0])) {
         mapIndex.updateMode = 2;
         new UpdateCheckTask().execute(new Void[0]);
      }
   }
}
