package com.ixdaza.h;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Bubble whose width and height are recomputed by fitText from the text it shows.
 */
public final class TipView extends LinearLayout {
	public int width = 400;
	public int height = 100;
	String hint = "地图上的点";
	private TextView label;
	private SendTipTask loadTask;
	private View.OnClickListener findClick = new FindClickListener(this);
	private View.OnClickListener searchClick = new SearchClickListener(this);

	public TipView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Attaches the inflated layout to this view, so findViewById below finds its label.
		inflater.inflate(R.layout.randload, this, true);

		label = ((TextView) findViewById(R.id.tv1));
		hint = "地图上的点";

		// The task reads hint when it runs, so it may post the default hint or one set later by
		// updateTip.
		if (MapOverlayLayout.searchActive) {
			loadTask = new SendTipTask(this);
			loadTask.execute(new Void[0]);
		}
		setGravity(Gravity.CENTER);
	}

	private void fitText(String text) {
		// Text that starts with that name and goes on past it drops the name and its last character.
		if (text.startsWith("秦皇岛市") && text.length() > 5)
			text = text.substring(4, text.length() - 1);
		if (text.indexOf("(") != -1)
			text = text.substring(0, text.indexOf("("));
		if ((text.indexOf("市") != -1) && (text.indexOf("区") != -1)
				&& (text.indexOf("市") < text.indexOf("区"))) {
			text = text.substring(text.indexOf("市") + 1);
		}

		// Short or space-free text is kept whole; otherwise the part after the first space loses
		// everything up to its first comma and is joined back with a comma.
		if ((text.indexOf(" ") == -1) || (text.length() <= 18)) {
			hint = text;
		} else {
			String substring1 = text
					.substring(0, text.indexOf(" "));
			String substring2 = text
					.substring(text.indexOf(" ") + 1);
			if (substring2.indexOf(",") != -1)
				substring2 = substring2
						.substring(substring2.indexOf(",") + 1);
			hint = substring1 + "," + substring2;
		}

		text = "";
		int lineColumns = 0;
		int totalColumns = 0;
		int lineCount = 1;
		char[] chars = hint.toCharArray();

		// Characters above Latin-1 count as two columns; wrap near 22 columns.
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];

			text = text + c;

			if (c <= 'ÿ') {
				totalColumns++;
				lineColumns++;
			} else {
				totalColumns += 2;
				lineColumns += 2;
			}

			// A break is added whenever the running count lands in 20..24, so eleven wide
			// characters give 22 and end a line.
			if (Math.abs(lineColumns - 22) > 2)
				continue;
			lineCount++;
			text = text + "\n";
			lineColumns = 0;
		}

		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
			lineCount--;
		}
		// These resource strings must hold integers, or parseInt throws.
		int fontWidth = Integer.parseInt(getResources().getString(
				R.string.tip_font_width));
		int fontHeight = Integer.parseInt(getResources().getString(
				R.string.tip_font_height));
		int maxWidth = Integer.parseInt(getResources()
				.getString(R.string.tip_width));
		int padding = Integer.parseInt(getResources().getString(
				R.string.tip_padding));
		// A single line under 17 columns gets fontWidth per two columns, rounded up, plus 15;
		// totalColumns=9 gives fontWidth*5+15. Anything longer uses tip_width.
		if ((lineCount == 1) && (totalColumns < 17)) {
			if (totalColumns % 2 == 0)
				width = (fontWidth * (totalColumns / 2) + 15);
			else
				width = (fontWidth * (totalColumns / 2 + 1) + 15);
		} else {
			width = maxWidth;
		}
		// One font height per line plus padding, so three lines give 3*fontHeight+padding; 320 dpi adds 9.
		height = (fontHeight * lineCount + padding);
		if (mapIndex.screenDensityDpi == 320) {
			height = (fontHeight * lineCount + padding + 9);
		}

		label.setText(text.toString());
		// Denser screens get smaller text, from 20 at 120 dpi or less down to 12 above 320.
		if (mapIndex.screenDensityDpi <= 120)
			label.setTextSize(20.0F);
		else if ((mapIndex.screenDensityDpi > 120)
				&& (mapIndex.screenDensityDpi <= 160))
			label.setTextSize(18.0F);
		else if ((mapIndex.screenDensityDpi > 160)
				&& (mapIndex.screenDensityDpi <= 240))
			label.setTextSize(16.0F);
		else if ((mapIndex.screenDensityDpi > 240)
				&& (mapIndex.screenDensityDpi <= 320))
			label.setTextSize(14.0F);
		else if (mapIndex.screenDensityDpi > 320)
			label.setTextSize(12.0F);
	}

	public final void updateTip(String text) {
		fitText(text);
	}

	public final void refreshTip(String text) {
		fitText(text);
	}

	public final String getHint() {
		return hint;
	}
}
