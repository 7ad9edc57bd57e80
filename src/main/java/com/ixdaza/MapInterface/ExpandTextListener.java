/*
 * Toggles the activity's contentView between a short preview and the full HTML held in infoBuffer,
 * and flips activity.isVisible on each tap.
 */
package com.ixdaza.MapInterface;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

final class ExpandTextListener implements View.OnClickListener {
	private SelectPoiActivity2 activity;

	ExpandTextListener(final SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {

		// isVisible being true means the full text is showing, so this tap collapses it. The
		// preview is the text before the first "<br>". Without one, it is the first fifth of the
		// buffer, so a 100-character buffer gives 20 characters followed by "...".
		if (activity.isVisible) {
			String content = "";
			if (activity.infoBuffer.toString().indexOf("<br>") != -1) {
				content = activity.infoBuffer.toString().substring(0,
						activity.infoBuffer.toString().indexOf("<br>"));
			} else {
				content = activity.infoBuffer.toString().substring(
						0,
						activity.infoBuffer.toString().length()
								/ 5);
			}

			content = content + "...";
			activity.contentView.setText(Html.fromHtml(content));
			activity.contentView.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			activity.contentView.setText(Html
					.fromHtml(activity.infoBuffer.toString()));
			activity.contentView.setEllipsize(null);
		}
		activity.isVisible = !activity.isVisible;
	}

}
