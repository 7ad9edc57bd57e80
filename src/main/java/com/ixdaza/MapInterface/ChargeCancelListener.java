/*
 * Aborts a charge exchange from a dialog button. It stops NetClient, records chargeCancel as the
 * shared step, queues a what=0 message to mapIndex.trackHandler and closes the dialog.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;
import android.os.Message;

import com.ixdaza.charge.ChargeData;
import com.ixdaza.charge.ChargeStep;
import com.ixdaza.charge.NetClient;

final class ChargeCancelListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		NetClient.stop();
		// The step is set before the message is queued, so trackHandler already sees the cancelled
		// step when it runs.
		ChargeData.step = ChargeStep.chargeCancel;
		Message message = new Message();
		message.what = 0;
		mapIndex.trackHandler.sendMessage(message);
		dialog.cancel();
	}
}
