/*
 * Uses the Drawable in each message's obj as the background of StartActivity.mapLayout; any other
 * obj type fails the cast.
 */
package com.ixdaza.MapInterface;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * This handler handles setting map snap background. 
 */
final class BackgroundDrawableHandler 
	extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		Drawable back = (Drawable) msg.obj;
		StartActivity.mapLayout.setBackgroundDrawable(back);
	}
}
