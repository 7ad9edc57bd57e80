/*
 * Saves the chosen place from SelectPoiActivity2 as one favorite record, after checking SD card
 * space and duplicate names. The record is written to favorite.txt through TextFiles.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextFiles;
import com.ixdaza.mapview.MapOverlayLayout;

import java.util.List;

final class FavoriteSaveDialogListener implements
		DialogInterface.OnClickListener {

	private MoreOptionsListener host;

	FavoriteSaveDialogListener(MoreOptionsListener host) {
		this.host = host;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Free space reported as zero or less stops the save and shows the warning through
		// SelectPoiActivity2.instance.
		if (mapIndex.getAvailableSdcardMb() <= 0) {
			Toast.makeText(SelectPoiActivity2.instance,
					"SDcard存储空间不足,请删除部分文件后再下载!", Toast.LENGTH_LONG).show();
		} else {
			// Overlay children are removed only when no search is active.
			if (!MapOverlayLayout.searchActive)
				MapOverlayLayout.overlayTileView.removeAllViews();
			AppState.isSearchOpen = false;
			switch (which) {
			case 0:
				// Duplicates are found by whole name among the saved names.
				List<String> oldData = TextFiles.readFavorites();
				if ( (!SelectPoiActivity2.poiNameView.getText().toString().equals(""))
						&& (oldData.contains(SelectPoiActivity2.poiNameView.getText().toString()))) {
					Toast.makeText(host.activity, "此地点已存在收藏夹中!",
							Toast.LENGTH_SHORT).show();
				}
				// This test is the exact opposite of the duplicate test above, so a tap gives
				// either the duplicate toast or a save, never both. An empty name gives neither.
				if ( (!SelectPoiActivity2.poiNameView.getText().toString().equals(""))
						&& (!oldData.contains(SelectPoiActivity2.poiNameView.getText().toString()))) {
					// 保存至本地数据文件favorite.txt中,只一条
					String directory = new String(
							"/sdcard/ixdaza/favorites/");
					// One record joined by '^': name, address, longitude, latitude, phone plus a
					// space, timestamp, trailing '^'. Empty names are never saved.
					String[] data = new String[1];
					data[0] = SelectPoiActivity2.poiNameView.getText().toString()
							+ "^" + host.activity.addrView.getText().toString()
							+ "^" + host.activity.longitude + "^"
							+ host.activity.latitude + "^"
							+ host.activity.phoneNumber + " ^"
							+ SelectPoiActivity2.timeStamp
							+ "^";
					// 将收藏信息写入文件
					TextFiles.writeLines(data, directory,
							"favorite.txt");
					Toast.makeText(host.activity, "收藏成功!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Any other button skips the save, though the overlay clearing and the isSearchOpen
			// reset above have already run.
			default:
				break;
			}

		}
	}
}
