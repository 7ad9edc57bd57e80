package com.ixdaza.h;

import android.content.Context;
import android.widget.TextView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

/**
 * The constructor's 150x55 size and text size are replaced on each fitText call.
 */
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
		// Opaque black, 0xFF000000.
		setTextColor(-16777216);

		setGravity(17);
	}

	public final void fitText(String text) {
		// Cuts at the first 上行 or 下行, then at the first bracket of either kind.
		if (text.indexOf("上行") != -1)
			text = text.substring(0, text.indexOf("上行"));
		else if (text.indexOf("下行") != -1)
			text = text.substring(0, text.indexOf("下行"));
		if (text.indexOf("(") != -1)
			text = text.substring(0, text.indexOf("("));
		else if (text.indexOf(")") != -1) {
			text = text.substring(0, text.indexOf(")"));
		}
		new StringBuilder(String.valueOf(mapIndex.zoomLevel)).toString();

		char[] arrayOfChar = text.toCharArray();
		text = "";
		int j = 0;
		int k = 0;
		int m = 1;

		// Characters above Latin-1 count as two columns; wrap near 22 columns.
		for (int i = 0; i < arrayOfChar.length; i++) {
			char c = arrayOfChar[i];

			text = text + c;

			if (c <= 'ÿ') {
				k++;
				j++;
			} else {
				k += 2;
				j += 2;
			}

			if (Math.abs(j - 22) > 2) {
				continue;
			}
			m++;
			text = text + "\n";
			j = 0;
		}
		if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
			m--;
		}
		int n = Integer.parseInt(getResources().getString(
				R.string.tip_font_width));
		int i1 = Integer.parseInt(getResources().getString(
				R.string.tip_font_height));
		int i2 = Integer.parseInt(getResources()
				.getString(R.string.tip_width));
		int i5 = Integer.parseInt(getResources().getString(
				R.string.tip_padding));
		// Same sizing as TipView plus one extra n on the width: k=9 gives n*6+15, and longer text
		// gives n plus tip_width.
		if ((m == 1) && (k < 17)) {
			if (k % 2 == 0)
				tipWidth = (n + (n * (k / 2) + 15));
			else
				tipWidth = (n + (n * (k / 2 + 1) + 15));
		} else {
			tipWidth = (n + i2);
		}
		tipHeight = (i1 * m + i5);
		// At 320 dpi this adds 8, where TipView adds 9.
		if (mapIndex.screenDensityDpi == 320) {
			tipHeight = (i1 * m + i5 + 8);
		}
		setText(text.toString());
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
