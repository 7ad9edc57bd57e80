/*
 * Shows a short toast on SearchResultActivity.activeInstance for any message, whatever it holds.
 * activeInstance must be set before a message arrives.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class NoResultHandler extends Handler{
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Toast.makeText(  SearchResultActivity.activeInstance, "没有搜索到结果", Toast.LENGTH_SHORT).show();	

	}

}
