/*
 * Starts the charge authentication exchange on a thread with its own looper. It waits 20 seconds
 * if mapIndex reports a pending APN, deletes the old log file, builds ChargeData.url from authUrl
 * and the protocol version, sets the step to chargeGetUrl and starts NetClient. Looper.loop then
 * keeps the thread running until its looper quits.
 */
package com.ixdaza.MapInterface;

import android.os.Looper;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.charge.ChargeData;
import com.ixdaza.charge.ChargeStep;
import com.ixdaza.charge.NetClient;

import java.io.File;

final class WapAuthThread extends Thread {
	private mapIndex mapActivity;

	WapAuthThread(mapIndex activity) {
		this.mapActivity = activity;
	}

	@Override
	public final void run() {
		try {
			// Looper.prepare must come before Looper.loop, and it lets Handlers be created on this
			// thread.
			Looper.prepare();
			if (mapIndex.isApnPending(this.mapActivity)) {
				Thread.sleep(20000L);
			}

			(new File("/sdcard/ixdaza/uu_wap_log.txt")).delete();
			ChargeData.url = ChargeData.authUrl + RequestBuilder.protocolVersion;
			ChargeData.step = ChargeStep.chargeGetUrl;
			NetClient.start();
			Looper.loop();
		} catch (InterruptedException e) {
			// An interrupt during the wait skips the whole authentication start.
			e.printStackTrace();
		}

	}
}
