/*
 * Handler that, on any message, empties the shared start and end city strings.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppState;

final class ClearInputHandler extends Handler {

	public final void handleMessage(Message msg) {
		AppState.startCity = "";
		AppState.endCity = "";
	}
}
