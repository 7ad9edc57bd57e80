/*
 * Binds saved favorites to list rows and acts on them. Each row shows a date and a name read from
 * a HashMap item, and its ok and delete buttons get an ItemActionListener. Deleting rewrites
 * favorite.txt without the lines whose first ^-field equals the row's name, then reloads
 * FavoriteActivity.favoriteSet from the file. Opening clears map overlays, finds the matching
 * line, and passes a single StationInfo marker to mapIndex's route overlay handler. State is
 * shared through static fields of FavoriteActivity, MapOverlayLayout, mapIndex and AppState.
 */
package com.ixdaza.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixdaza.MapInterface.FavoriteActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextFiles;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

/***
 * 收藏Tab页面显示的收藏夹列表
 * 
 */
public final class FavoriteAdapter extends BaseAdapter {
	public static boolean refreshNeeded = false;

	/***
	 * 映射响应主文件界面的数据
	 */
	private ArrayList items;
	/***
	 * 原始数据，便于过滤、删除等操作
	 */
	private ArrayList originalList = null;
	/***
	 * 设置视图标识
	 */
	private int[] viewIds;
	/***
	 * 设置视图特征
	 */
	private String[] keys;
	/***
	 * 界面访问上下文
	 */
	Context context;
	/**
	 * Static, so it is shared by all adapters; it is set to true once any favorite is opened.
	 */
	private static boolean opened = false;
	/***
	 * 执行数据内容填充
	 */
	private LayoutInflater inflater;
	/***
	 * 定义适配器内显示列表的内容
	 */
	FavoriteViewHolder holder = null;

	/***
	 * 删除收藏列表确认提示
	 */
	final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
			FavoriteActivity.activityContext);

	/**
	 * items and originalList start as the same list object, so a removal through one shows in the
	 * other. keys and viewIds are copied, so later edits to the caller's arrays do not change
	 * binding. FavoriteActivity.activityContext must already be set, since the dialog builder
	 * field is built from it.
	 */
	public FavoriteAdapter(Context context, ArrayList list, String[] keys,
			int[] viewIds) {
		this.items = list;
		originalList = this.items;
		this.context = context;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.keys = new String[keys.length];
		this.viewIds = new int[viewIds.length];

		System.arraycopy(keys, 0, this.keys, 0, keys.length);
		System.arraycopy(viewIds, 0, this.viewIds, 0, viewIds.length);
	}

	/***
	 * 删除收藏夹
	 * 
	 * @param position
	 *            收藏记录位置标识
	 */
	public final void deleteFavorite(int position) {
		/***
		 * 重新初始化，以免发生错乱
		 */
		items = originalList;
		/***
		 * 记录文件favorite.txt中一行数据
		 */
		String favoriteLine;
		/***
		 * 临时记录，对于删除记录进行重置
		 */
		String[] tempFavorite = new String[1];

		// Opening with append false truncates favorite.txt to empty; a failure here is swallowed
		// and the rewrite below still runs.
		String strPath = "/sdcard/ixdaza/favorites/";
		try {
			FileWriter fWriter = new FileWriter(new File(strPath
					+ "favorite.txt"), false);
			fWriter.close();
		} catch (Exception e) {
		}

		// Lines are matched on their first ^-separated field, so every stored line with this name
		// is dropped. For example, Home^Main St^… is left out when the row's name is Home.
		String name = (String) ((HashMap) items.get(position)).get("name");
		for (Object strObj : FavoriteActivity.favoriteSet) {
			favoriteLine = String.valueOf(strObj);
			String[] fields = favoriteLine.split("\\^");
			if (!name.equals(fields[0])) {
				tempFavorite[0] = favoriteLine;
				TextFiles.writeLines(tempFavorite, strPath, "favorite.txt");
			}
		}

		// The row is removed only after its name was read. Because originalList is the same list,
		// it shrinks too, and re-reading the file keeps favoriteSet in step with what was written.
		items.remove(position);
		FavoriteActivity.favoriteSet = TextFiles
				.readLines("/sdcard/ixdaza/favorites/favorite.txt");
		originalList = items;
		this.notifyDataSetChanged();
	}

	/***
	 * 开启对应位置的收藏地址，在地图显示
	 * 
	 * @param index
	 *            收藏记录位置标识
	 */
	public final void openFavorite(int index) {
		opened = true;
		try {
			// Exceptions while hiding the location tip, such as when the overlay view is not built
			// yet, are ignored so the favorite still opens.
			MapOverlayLayout.locationTipHidden = true;
			MapOverlayLayout.overlayTileView
					.removeView(MapOverlayLayout.overlayTileView.locationTip);
		} catch (Exception e) {
		}
		// Leaves locate mode and resets its button to the locate drawable.
		if (MapOverlayLayout.locateSelected) {
			MapOverlayLayout.locateSelected = false;
			Bitmap image = BitmapFactory.decodeResource(mapIndex.instance
					.getResources(), R.drawable.locate);
			MapOverlayLayout.locateButton.setImageBitmap(image);
		}

		if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.tipView) != -1) {
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
		}
		MapOverlayLayout.busOverlay = null;

		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
			MapOverlayLayout.locationTipHidden = true;
		}

		String favoriteLine;

		FavoriteActivity.favoriteSet = TextFiles
				.readLines("/sdcard/ixdaza/favorites/favorite.txt");
		String name = (String) ((HashMap) items.get(index)).get("name");

		// Each matching line rebuilds stationList, so the last match wins.
		for (Object strObj : FavoriteActivity.favoriteSet) {
			favoriteLine = String.valueOf(strObj);
			// Fields are 0 name, 1 address, 2 longitude, 3 latitude and 4 phone. For example,
			// Home^Main St^116.4^39.9^555 centers the map at 116.4, 39.9.
			String[] fields = favoriteLine.split("\\^");
			if (name.equals(fields[0])) {
				mapIndex.centerCoords[0] = Double
						.parseDouble(fields[2]);
				mapIndex.centerCoords[1] = Double
						.parseDouble(fields[3]);

				String subName = fields[1];
				String phoneNum = fields[4];

				// 在地图上绘制选择的POI点
				MapOverlayLayout.stationList = new ArrayList<StationInfo>();
				IndexedImageView imageView = new IndexedImageView(
						MapOverlayLayout.context, 0);
				imageView.setImageBitmap(BitmapFactory.decodeResource(
						MapOverlayLayout.context.getResources(),
						R.drawable.poi));

				imageView.setOnClickListener(new FavoriteOpenListener(this));

				StationInfo favoriteStation = new StationInfo();
				favoriteStation.setIcon(imageView);
				favoriteStation.setLongitude(mapIndex.centerCoords[0]);
				favoriteStation.setLatitude(mapIndex.centerCoords[1]);
				favoriteStation.setName(name);
				favoriteStation.setAddress(subName);
				favoriteStation.setIndex(0);
				favoriteStation.deselect();
				favoriteStation.setPhone(phoneNum);

				MapOverlayLayout.overlayTileView.currentStation = favoriteStation;
				AppState.startName = "";

				MapOverlayLayout.stationList.add(favoriteStation);
				MapOverlayLayout.overlayTileView.removeAllViews();
				AppState.startAddress = "FavoriteActivity"; // 给起点赋初值
				AppState.endAddress = "FavoriteActivity"; // 给终点赋初值
				AppState.isSearchOpen = false;
				Message msg = Message.obtain();
				// handleMessage is called directly, so the overlay update runs on this thread at
				// once instead of being queued.
				mapIndex.routeOverlayHandler.handleMessage(msg);
				SelectPoiActivity2.callDisabled = true;
			}
		}
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		View viewBase;
		if (convertView != null) {
			viewBase = convertView;
			holder = (FavoriteViewHolder) convertView.getTag();
		} else {
			viewBase = inflater.inflate(R.layout.favorite_item, null);
			// The holder field ends up pointing at the last row bound. ItemActionListener compares
			// clicked ids with its buttons, which works because every row comes from the same
			// layout and viewIds.
			holder = new FavoriteViewHolder(this);

			// viewIds order: ok button, date, name, delete button.
			holder.okButton = (Button) viewBase.findViewById(viewIds[0]);
			holder.dateView = (TextView) viewBase.findViewById(viewIds[1]);
			holder.nameView = (TextView) viewBase.findViewById(viewIds[2]);
			holder.deleteButton = (Button) viewBase.findViewById(viewIds[3]);

			viewBase.setTag(holder);
		}

		// keys[0] picks the date and keys[1] the name; a null item leaves a recycled row showing
		// its previous text and listeners.
		HashMap item = (HashMap) items.get(position);
		if (null != item) {
			// 填充视图
			String dateText = ((String) item.get(keys[0]));
			String nameText = ((String) item.get(keys[1]));

			holder.dateView.setText(dateText);
			holder.nameView.setText(nameText);

			// Name size steps down with density: 20 up to 120 dpi, 18 up to 160, 16 up to 240, 14
			// up to 320, and 12 above. A 240 dpi screen gets 16.
			if (mapIndex.screenDensityDpi <= 120) {
				holder.nameView.setTextSize(20);
			} else if (mapIndex.screenDensityDpi > 120
					&& mapIndex.screenDensityDpi <= 160) {
				holder.nameView.setTextSize(18);
			} else if (mapIndex.screenDensityDpi > 160
					&& mapIndex.screenDensityDpi <= 240) {
				holder.nameView.setTextSize(16);
			} else if (mapIndex.screenDensityDpi > 240
					&& mapIndex.screenDensityDpi <= 320) {
				holder.nameView.setTextSize(14);
			} else if (mapIndex.screenDensityDpi > 320) {
				holder.nameView.setTextSize(12);
			}

			// Both buttons get the same listener type, which tells them apart by view id and keeps
			// the position for delete or open.
			holder.okButton.setOnClickListener(new ItemActionListener(this,
					position));
			holder.deleteButton.setOnClickListener(new ItemActionListener(this,
					position));
		}
		return viewBase;
	}
}
