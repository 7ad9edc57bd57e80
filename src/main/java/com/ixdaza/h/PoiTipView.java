/*
 * A text bubble for a point of interest; fitText trims a name, wraps it and sizes the bubble. It
 * cuts the text before the first of two fixed markers and before a parenthesis, and counts Latin-1
 * characters as one column and all others as two. Lines break near 22 columns, and tipWidth and
 * tipHeight are then set from integer string resources. The text size is then picked from the
 * screen density. tipWidth and tipHeight hold 150 and 55 until fitText recomputes them.
 */
package com.ixdaza.h;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

public final class PoiTipView extends TextView {
	public int tipHeight;
	public int tipWidth;

	public PoiTipView(Context context) {
		super(context);
		tipWidth = 150;
		tipHeight = 55;
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.poiinfo_tips));

		setTextSize(15.0F);
		setTextColor(Color.BLACK);

		setGravity(Gravity.CENTER);
	}

	public final void fitText(String text) {
		// Only one marker is applied: the second is looked for only when the first is absent.
		if (text.indexOf("上行") != -1)
			text = text.substring(0, text.indexOf("上行"));
		else if (text.indexOf("下行") != -1)
			text = text.substring(0, text.indexOf("下行"));
		// Text with ")" but no "(" is cut at the ")" instead.
		if (text.indexOf("(") != -1)
			text = text.substring(0, text.indexOf("("));
		else if (text.indexOf(")") != -1) {
			text = text.substring(0, text.indexOf(")"));
		}
		new StringBuilder(String.valueOf(mapIndex.zoomLevel)).toString();

		char[] chars = text.toCharArray();
		text = "";
		int lineColumns = 0;
		int totalColumns = 0;
		int lineCount = 1;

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

			// The line breaks when its count is 20 to 24. With only two-column characters the
			// count reaches 20 after ten of them, so ten wide characters fill a line.
			if (Math.abs(lineColumns - 22) > 2) {
				continue;
			}
			lineCount++;
			text = text + "\n";
			lineColumns = 0;
		}
		// A break added after the last character is removed, so a text that exactly fills its
		// final line gets no empty line.
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
			lineCount--;
		}
		// Each of these four resource strings must parse as an integer, or parseInt throws
		// NumberFormatException.
		int fontWidth = Integer.parseInt(getResources().getString(
				R.string.tip_font_width));
		int fontHeight = Integer.parseInt(getResources().getString(
				R.string.tip_font_height));
		int maxWidth = Integer.parseInt(getResources()
				.getString(R.string.tip_width));
		int padding = Integer.parseInt(getResources().getString(
				R.string.tip_padding));
		// Same sizing as TipView plus one extra fontWidth on the width: totalColumns=9 gives
		// fontWidth*6+15, and longer text gives fontWidth plus tip_width.
		if ((lineCount == 1) && (totalColumns < 17)) {
			// Empty text leaves totalColumns 0, so the width is fontWidth + 15.
			if (totalColumns % 2 == 0)
				tipWidth = (fontWidth + (fontWidth * (totalColumns / 2) + 15));
			else
				tipWidth = (fontWidth + (fontWidth * (totalColumns / 2 + 1) + 15));
		} else {
			tipWidth = (fontWidth + maxWidth);
		}
		// One fontHeight per line plus tip_padding. At exactly 320 dpi, 8 more is added, so two
		// lines give 2*fontHeight + padding + 8.
		tipHeight = (fontHeight * lineCount + padding);
		if (mapIndex.screenDensityDpi == 320) {
			tipHeight = (fontHeight * lineCount + padding + 8);
		}
		setText(text.toString());
		// The density bands are: up to 120 gives size 20, 121 to 160 gives 18, 161 to 240 gives
		// 16, 241 to 320 gives 14, and above 320 gives 12. This replaces the 15 set in the
		// constructor.
		if (mapIndex.screenDensityDpi <= 120)
			setTextSize(20.0F);
		else if ((mapIndex.screenDensityDpi > 120)
				&& (mapIndex.screenDensityDpi <= 160))
			setTextSize(18.0F);
		else if ((mapIndex.screenDensityDpi > 160)
				&& (mapIndex.screenDensityDpi <= 240))
			setTextSize(16.0F);
		else if ((mapIndex.screenDensityDpi > 240)
				&& (mapIndex.screenDensityDpi <= 320))
			setTextSize(14.0F);
		else if (mapIndex.screenDensityDpi > 320)
			setTextSize(12.0F);
	}
}
