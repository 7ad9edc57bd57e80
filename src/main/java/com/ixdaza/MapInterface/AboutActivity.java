/*
 * Shows the About screen, built in code rather than from a layout: one padded text view with the
 * application label, a blank line, and the soft.version.code value that ConfigReader reads for
 * this context.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixdaza.helper.ConfigReader;

/**
 * 关于: the app's name and its version (soft.version.code of res/raw/config).
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于");
		TextView textView = new TextView(this);
		textView.setPadding(20, 20, 20, 20);
		textView.setTextSize(18);
		textView.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n\n版本："
				+ new ConfigReader(this).getString("soft.version.code"));
		setContentView(textView);
	}
}
