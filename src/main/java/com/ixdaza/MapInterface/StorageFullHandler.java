/*
 * Shows a long toast on mapIndex.instance warning that SD card space is low, for any message it
 * receives.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * This handler handles short information prompt. 
 */
final class StorageFullHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Toast.makeText(mapIndex.instance, "SDcard存储空间不足,请删除部分文件后再继续浏览!", Toast.LENGTH_LONG).show();
	}
}
