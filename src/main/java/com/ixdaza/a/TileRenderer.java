/*
 * Renders one map tile into a padded Bitmap from binary tile records, and turns label records into
 * label bitmaps or positioned ImageViews. renderTile first fills water and land-use polygons from
 * the water-layer data onto a 256-pixel canvas. It then copies that onto a larger canvas with a
 * `padding` border and strokes the road layers in a per-zoom order, drawing an outline pass before
 * each fill pass and drawing boundary layer "23" dashed. The draw helpers share the `canvas` and
 * `paint` fields that renderTile sets, so they only work inside a renderTile call. The static
 * label methods are separate: layoutLabels and layoutPoiLabels collect LabelItems per tile key,
 * and addLabelViews and addScaledLabelViews store ImageViews in TileMapView.tileCache, keeping the
 * lower priority number when two labels overlap.
 */
package com.ixdaza.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.MapState;
import com.ixdaza.mapview.TileMapView;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;
import com.ixdaza.helper.TileMath;
import com.ixdaza.g.DisplayOptions;
import com.ixdaza.g.LabelItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图块渲染器（Canvas 版本）
 * 将解码后的瓦片数据渲染为 Bitmap，并生成标注
 */
public final class TileRenderer {
	
	/**
	 * Base text size for every label bitmap; getImageFromAssetsFile also scales icons by
	 * fontSize/20 when it is below 20.
	 */
	public static int fontSize = 14;

	/**
	 * Edge length of a tile in pixels; renderTile sets it back to 256 on each call, and the
	 * end-cap tests in the outline and dashed helpers measure against it.
	 */
	private static int tileSize = 256;
	/**
	 * Border added on every side of the rendered tile, so renderTile returns a 266 by 266 bitmap;
	 * the line helpers add it to every coordinate, while polygons are drawn before the border
	 * exists and do not.
	 */
	public static int padding = 5;
	// 不显示的标注名称
	private static String ignoredRoadNames = ",\u78a7\u6ce2\u8def\u9ad8\u79d1\u8def,\u534e\u4f57\u8def\u8fbe\u5c14\u6587\u8def,\u534e\u4f57\u8def\u79d1\u82d1\u8def,\u8521\u4f26\u8def\u91d1\u79d1\u8def,\u8521\u4f26\u8def\u54c8\u96f7\u8def,\u54e5\u767d\u5c3c\u8def\u674e\u51b0\u8def,\u7d2b\u8587\u8def\u9ad8\u65af\u8def,\u5f20\u6c5f\u4e2d\u5b66,\u9ad8\u65af\u8def\u5f20\u6c5f\u8def,\u5e7f\u5170\u8def\u7956\u51b2\u4e4b\u8def,\u5e7f\u5170\u8def\u4e39\u6842\u8def,\u4e39\u6842\u8def\u9752\u6850\u8def,\u4e39\u6842\u8def\u5f20\u4e1c\u8def,\u5f20\u4e1c\u8def\u91d1\u79cb\u8def,";
	// 直辖市及省会城市
	private static String cityNames = "\u5317\u4eac\u5e02,\u5929\u6d25\u5e02,\u77f3\u5bb6\u5e84\u5e02,\u592a\u539f\u5e02,\u547c\u548c\u6d69\u7279\u5e02,\u6c88\u9633\u5e02,\u957f\u6625\u5e02,\u54c8\u5c14\u6ee8\u5e02,\u4e0a\u6d77\u5e02,\u5357\u4eac\u5e02,\u676d\u5dde\u5e02,\u5408\u80a5\u5e02,\u798f\u5dde\u5e02,\u5357\u660c\u5e02,\u6d4e\u5357\u5e02,\u90d1\u5dde\u5e02,\u6b66\u6c49\u5e02,\u957f\u6c99\u5e02,\u5e7f\u5dde\u5e02,\u5357\u5b81\u5e02,\u6d77\u53e3\u5e02,\u91cd\u5e86\u5e02,\u6210\u90fd\u5e02,\u8d35\u9633\u5e02,\u6606\u660e\u5e02,\u62c9\u8428\u5e02,\u897f\u5b89\u5e02,\u5170\u5dde\u5e02,\u897f\u5b81\u5e02,\u94f6\u5ddd\u5e02,\u4e4c\u9c81\u6728\u9f50\u5e02";
	/**
	 * Looked up with indexOf on the whole comma list, so any label name found as a substring of
	 * this text gets level "0" in layoutPoiLabels.
	 */
	private static String islandNames = "\u897f\u6c99\u7fa4\u5c9b,\u4e2d\u6c99\u7fa4\u5c9b,\u4e1c\u6c99\u7fa4\u5c9b,\u5357\u6d77,\u4e1c\u6d77,\u5357\u6c99\u7fa4\u5c9b,\u66fe\u6bcd\u6697\u6c99,\u9ec4\u5ca9\u5c9b\uff08\u6c11\u4e3b\u7901\uff09,\u9493\u9c7c\u5c9b,\u9ec4\u6d77,\u6e24\u6d77,\u6fb3\u95e8,\u9999\u6e2f,\u53f0\u6e7e";

	/**
	 * Drawing target shared by the draw helpers; it points at the 256-pixel bitmap while polygons
	 * are filled and at the padded bitmap while lines are stroked.
	 */
	private Canvas canvas = null;
	/**
	 * Fill paint for water and land-use polygons; the land-use branches replace it with a new
	 * Paint, and the replacement stays on the field for later calls.
	 */
	private Paint paint = new Paint();

	/**
	 * 渲染瓦片
	 * 
	 * @param displayedCacheKey
	 *            需要显示的瓦片坐标
	 * @param byLevelTileKey
	 *            道路层瓦片坐标
	 * @param nwTileByzmLayer
	 *            道路瓦片数据
	 * @param waTileKey
	 *            水域层瓦片坐标
	 * @param allWaTiles
	 *            水域瓦片数据
	 * @param zoomLevel
	 *            当前显示层级
	 * @return 渲染后的Bitmap
	 */
	public final Bitmap renderTile(String displayedCacheKey,
			String byLevelTileKey, Map nwTileByzmLayer, String waTileKey,
			Map allWaTiles, int zoomLevel) {
		// Fixes the tile edge at 256 before any size arithmetic below uses it.
		tileSize = 256;
		byte[] data = null;
		// 创建瓦片Bitmap
		Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize,
				Bitmap.Config.ARGB_8888);
		// Points the shared canvas at the unpadded bitmap so drawPolygon fills in plain 0..256
		// tile coordinates.
		canvas = new Canvas(bitmap);
		// The filter removes the antialias and bitmap-filter flags from every paint drawn through
		// this canvas, whatever the paints themselves request.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// 设置抗锯齿
		paint.setAntiAlias(true);

		// Level at which water data is stored for this zoom; the comparison below decides whether
		// water tiles are merged or cut.
		int waLevel = CacheStore.getLayerLevel(zoomLevel, "wa");
		// Level at which road data is stored; its distance from zoomLevel sets how many road tiles
		// form this tile, or how much one road tile is enlarged.
		int displayMaxLevel = CacheStore.getLayerLevel(zoomLevel, "nw");

		// Merge case: ratio × ratio finer water tiles are each drawn into a 256/ratio cell. For
		// example, with zoom 10 and waLevel 11, ratio is 2, each cell is 128 pixels, and
		// drawPolygon gets levelDiff -1, so coordinates are halved.
		if (zoomLevel <= waLevel) {// 当前显示层级不超过水域层级，合并下层水域瓦片
			
			// Keys are "row_column": part 1 is the column (X) and part 0 is the row (Y).
			String[] keyParts = displayedCacheKey.split("_");
			int rootX = Integer.parseInt(keyParts[1]);
			int rootY = Integer.parseInt(keyParts[0]);
			// 计算下层瓦片的根码
			int ratio = (int) Math.pow(2, waLevel - zoomLevel);
			// First child index for 1-based tile numbers: k*ratio - ratio + 1. For example, key
			// "3_5" with ratio 2 gives first column 9 and first row 5, so the children are 5_9,
			// 5_10, 6_9 and 6_10.
			rootX = rootX * ratio - ratio + 1;
			rootY = rootY * ratio - ratio + 1;
			// Each child covers tileSize/ratio pixels; startX and startY below place the child in
			// its cell.
			int newTileSize = tileSize / ratio;
			for (int yy = 0; yy < ratio; yy++) {
				for (int xx = 0; xx < ratio; xx++) {
					String subcacheKey = (rootY + yy) + "_" + (rootX + xx);
					int startX = (xx) * newTileSize;
					int startY = (yy) * newTileSize;

					// Children absent from the map are skipped, which leaves their cell
					// transparent.
					if (allWaTiles.get(subcacheKey) != null) {
						data = (byte[]) allWaTiles.get(subcacheKey);
						// 解析当前瓦片，返回图层坐标映射
						Map byLevelTileMap = parseTileData(data);
						// Replaces the raw bytes in the caller's map with the parsed map, so after
						// this call the caller's entry holds a Map, not a byte[].
						allWaTiles.put(subcacheKey, byLevelTileMap);
						// Stamps the parsed map with the displayed tile key; the label methods
						// print this "id" when a record fails.
						byLevelTileMap.put("id", displayedCacheKey);
						// Records of four bytes or fewer are parsed but nothing is drawn from
						// them.
						if (data.length > 4) {
							// **************** 渲染水域 ****************
							if (byLevelTileMap.get("21") != null
									&& !byLevelTileMap.get("21").equals("")) {
								// Layer "21" is filled with the colour read from
								// "<language>.wa.color", and layer "22" below with
								// "<language>.lu.color".
								List polys = parseSegments("21", byLevelTileMap);
								paint.setAntiAlias(true);
								paint.setStyle(Paint.Style.FILL);
								// Colours come from AppState.config under keys prefixed with the
								// current language, so each language can carry its own palette.
								int color = AppState.config.getColor(AppState.language
										+ ".wa.color");
								paint.setColor(color);

								drawPolygon(polys, startX, startY, zoomLevel
										- waLevel);
							}
							if (byLevelTileMap.get("22") != null
									&& !byLevelTileMap.get("22").equals("")) {
								List polys = parseSegments("22", byLevelTileMap);
								// A fresh Paint before land use resets every attribute on the
								// shared field; water is filled with the earlier paint state.
								paint = new Paint();
								paint.setAntiAlias(true);
								paint.setStyle(Paint.Style.FILL);
								int color = AppState.config.getColor(AppState.language
										+ ".lu.color");
								paint.setColor(color);

								drawPolygon(polys, startX, startY, zoomLevel
										- waLevel);
							}
						}
					}
				}
			}
		} else {
			// 当前显示层级大于水域层级，需要切分水域瓦片
			String[] keyParts = waTileKey.split("_");
			// Cut case: one coarser water tile covers ratio × ratio displayed tiles, and only the
			// slice under this tile is shown.
			int rootX = Integer.parseInt(keyParts[1]);
			int rootY = Integer.parseInt(keyParts[0]);
			// 计算下层瓦片的根码
			int ratio = (int) Math.pow(2, zoomLevel - waLevel);

			// 计算当前瓦片在水域瓦片中偏移的位置
			keyParts = displayedCacheKey.split("_");
			int currentX = Integer.parseInt(keyParts[1]);
			int currentY = Integer.parseInt(keyParts[0]);

			// Pixel offset of this tile inside the enlarged water tile. For example, waTileKey
			// "2_3", zoom 12 and waLevel 11 give ratio 2 and first child column 5 and row 3;
			// displayed key "4_6" gives startX 256 and startY 256, so drawPolygon doubles the
			// coordinates and subtracts 256 to show the bottom-right quarter.
			int startX = (currentX - (rootX * ratio - ratio + 1)) * tileSize; // 当前瓦片的X起始位置
			int startY = (currentY - (rootY * ratio - ratio + 1)) * tileSize;// 当前瓦片的y起始位置

			// With no water tile, the lower canvas stays transparent and only roads are drawn.
			if (allWaTiles.get(waTileKey) != null) {
				data = (byte[]) allWaTiles.get(waTileKey);
				// 解析当前瓦片，返回图层坐标映射
				Map byLevelTileMap = parseTileData(data);
				allWaTiles.put(waTileKey, byLevelTileMap);
				byLevelTileMap.put("id", displayedCacheKey);
				// **************** 渲染水域 ****************
				if (byLevelTileMap.get("21") != null
						&& !byLevelTileMap.get("21").equals("")) {

					List polys = parseSegments("21", byLevelTileMap);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					int color = AppState.config.getColor(AppState.language + ".wa.color");
					paint.setColor(color);

					// levelDiff is positive here, so drawPolygon scales up and subtracts the slice
					// offset.
					drawPolygon(polys, startX, startY, zoomLevel - waLevel);
				}
				if (byLevelTileMap.get("22") != null
						&& !byLevelTileMap.get("22").equals("")) {

					List polys = parseSegments("22", byLevelTileMap);
					// Same reset of the shared paint as in the merge branch, so land use never
					// inherits water settings.
					paint = new Paint();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					int color = AppState.config.getColor(AppState.language + ".lu.color");
					paint.setColor(color);

					drawPolygon(polys, startX, startY, zoomLevel - waLevel);
				}
			}
		}

		// Padded target: the water bitmap is copied in at (padding, padding), and every line
		// helper adds padding itself so roads line up with the water.
		Bitmap bigBitmap = Bitmap.createBitmap(tileSize + padding * 2,
				tileSize + padding * 2, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bigBitmap);
		// The copy is drawn before the draw filter is set on the new canvas.
		canvas.drawBitmap(bitmap, padding, padding, null);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		bitmap = bigBitmap;
		// Comma-separated road layer ids in drawing order, chosen by zoom; later ids paint over
		// earlier ones. smallMap drops some layers at zoom 9 to 13. Below zoom 4 the string stays
		// empty and splits into one empty id, which no parsed tile holds, so no roads are drawn.
		String config = "";
		if (zoomLevel >= 17) {
			config = "9,8,5,4,3,2,1,7,6,0,11";
		} else if (zoomLevel == 16) {
			config = "9,8,5,4,3,2,1,7,6,0,11";
		} else if (zoomLevel == 15 || zoomLevel == 14) {
  			config = "8,9,5,4,3,2,1,7,6,0,11";
		} else if (zoomLevel == 13) {
			if(TileMapView.smallMap){
				config = "5,4,3,2,1,7,6,0,11";
			}else{
				config = "8,5,4,3,2,1,7,6,0,11";
			}			
		} else if (zoomLevel == 12 || zoomLevel == 11) {
			if(TileMapView.smallMap){
				config = "2,1,6,0,11,23";
			}else{
				config = "7,2,1,6,0,11,23";
			}
		} else if (zoomLevel >= 9 && zoomLevel <= 10) {
			if(TileMapView.smallMap){
				config = "2,1,6,0,23";
			}else{
				config = "7,2,1,6,0,23";
			}
		} else if (zoomLevel == 8 || zoomLevel == 7) {
			config = "2,1,0,23";
		} else if (zoomLevel == 6) {
			config = "1,0,23";
		} else if (zoomLevel == 5) {
			config = "0,23";
		} else if (zoomLevel == 4) {
			config = "23";
		}
		// Each entry is a layer key that parseTileData stores as "start,end" index ranges.
		String[] level = config.split(",");

		Map loadedTiles = null;
		// ********************渲染道路********************
		int gap = Math.abs(displayMaxLevel - zoomLevel);// 当前切分层级和绘图层级的差值

		String resultcacheKey = "";
		// Zooms 4 to 16 take the root tile from the displayed key; other zooms take it from the
		// road-layer key.
		if (zoomLevel >= 4 && zoomLevel <= 10 || zoomLevel >= 11
				&& zoomLevel <= 16) {
			resultcacheKey = displayedCacheKey;
		} else {
			resultcacheKey = byLevelTileKey;
		}
		// Same "row_column" order as the water keys: part 1 is X and part 0 is Y.
		String[] keyParts = resultcacheKey.split("_");
		int rootX = Integer.parseInt(keyParts[1]);
		int rootY = Integer.parseInt(keyParts[0]);

		// 计算下层瓦片的根码
		int cellsPerSide = (int) Math.pow(2, gap);
		// cellsPerSide = 2^gap, and the same 1-based first-child formula as for water. With a gap
		// of 0 this is one tile at the same key.
		rootX = rootX * cellsPerSide - cellsPerSide + 1;
		rootY = rootY * cellsPerSide - cellsPerSide + 1;

		// Every road tile is parsed once up front so the layer loop below can read parsed maps.
		// Each raw entry in nwTileByzmLayer is overwritten with its parsed map.
		if (zoomLevel <= displayMaxLevel) { // 当前层级小于等于道路层级
			for (int yy = 0; yy < cellsPerSide; yy++) {
				for (int xx = 0; xx < cellsPerSide; xx++) {
					String childKey = (rootY + yy) + "_" + (rootX + xx);
					if (nwTileByzmLayer.get(childKey) == null)
						continue;
					// 解析当前瓦片，返回图层坐标映射
					data = (byte[]) nwTileByzmLayer.get(childKey);
					Map byLevelTileMap = parseTileData(data);
					nwTileByzmLayer.put(childKey, byLevelTileMap);
					byLevelTileMap.put("id", displayedCacheKey);
				}
			}
		} else { // 当前要显示层级大于道路层级
			// Single coarser road tile; it must be present, because a missing entry reaches
			// parseTileData as null.
			data = (byte[]) nwTileByzmLayer.get(byLevelTileKey);
			// 解析当前瓦片，返回图层坐标映射
			Map byLevelTileMap = parseTileData(data);
			nwTileByzmLayer.put(byLevelTileKey, byLevelTileMap);
			byLevelTileMap.put("id", displayedCacheKey);
		}
		// Layers are drawn one at a time across all child tiles, so a higher layer covers a lower
		// one even where it crosses a child boundary.
		for (int i = 0; i < level.length; i++) {
			String layerName = level[i];
			if (zoomLevel <= displayMaxLevel) {
				// Pixel size of one child cell; startX and startY are that cell's offset in the
				// tile.
				int newTileSize = tileSize / cellsPerSide;// 瓦片分切后 每个瓦片的实际尺寸
				// Boundary layer "23" gets only the dashed pass in the merge case, with no outline
				// or fill pass.
				if (layerName.equals("23")) {// 行政边界
					for (int yy = 0; yy < cellsPerSide; yy++) {
						for (int xx = 0; xx < cellsPerSide; xx++) {
							int startX = (xx) * newTileSize;
							int startY = (yy) * newTileSize;
							String childKey = (rootY + yy) + "_"
									+ (rootX + xx);
							if (nwTileByzmLayer.get(childKey) == null)
								continue;
							loadedTiles = (Map) nwTileByzmLayer.get(childKey);
							// 当前层级没有该图层的瓦片数实例时跳过
							if (loadedTiles.get(layerName) == null)
								continue;
							drawDashedLine(loadedTiles, zoomLevel,
									displayMaxLevel, layerName, startX, startY);
						}//end for xx
					}//end for yy
				} else {
					// Outlines are drawn only at zoom 8 and above, and on the small map only above
					// zoom 11. Layer 11 never gets an outline, and the remaining terms leave out
					// specific zoom and layer pairs, such as layer 9 at zoom 15, layer 8 at zooms
					// 13 and 14, and layer 7 at zooms 9 to 11.
					if ((!TileMapView.smallMap || zoomLevel > 11)
							&& zoomLevel >= 8
							&& !(zoomLevel == 15 && layerName.equals("9"))
							&& !(zoomLevel == 14 && layerName.equals("9") && layerName.equals("8"))
							&& !(zoomLevel == 13 && layerName.equals("8"))
							&& !(layerName.equals("11"))
							&& !((zoomLevel == 9 || zoomLevel == 10 || zoomLevel == 11) && layerName.equals("7"))
							&& !((zoomLevel == 14 || zoomLevel == 13) && layerName.equals("8"))
					) {
						// 先绘制所有瓦片的边线
						for (int yy = 0; yy < cellsPerSide; yy++) {
							// Outlines of every child are finished before any fill is stroked, so
							// no child's wider outline paints over a neighbour's fill.
							for (int xx = 0; xx < cellsPerSide; xx++) {
								int startX = (xx) * newTileSize;
								int startY = (yy) * newTileSize;
								String childKey = (rootY + yy) + "_"
										+ (rootX + xx);
								if (nwTileByzmLayer.get(childKey) == null)
									continue;
								loadedTiles = (Map) nwTileByzmLayer.get(childKey);
								// 当前层级没有该图层的瓦片数实例时跳过
								if (loadedTiles.get(layerName) == null)
									continue;
								// The outline uses the ".bd.color" key and a width 2 pixels wider
								// (0.3 below zoom 8), so the fill drawn next leaves a border on
								// each side.
								drawOutlinedLine(loadedTiles, zoomLevel,
										displayMaxLevel, layerName, startX,
										startY);
							}//end for xx
						}//end for yy
					}
					// Fill pass over the outlines; getRoadColor reads the non-outline key here.
					for (int yy = 0; yy < cellsPerSide; yy++) {
						for (int xx = 0; xx < cellsPerSide; xx++) {
							int startX = (xx) * newTileSize;
							int startY = (yy) * newTileSize;
							String childKey = (rootY + yy) + "_"
									+ (rootX + xx);
							if (nwTileByzmLayer.get(childKey) == null)
								continue;
							loadedTiles = (Map) nwTileByzmLayer.get(childKey);
							// 当前层级没有该图层的瓦片数实例时跳过
							if (loadedTiles.get(layerName) == null)
								continue;
							drawLine(loadedTiles, zoomLevel, displayMaxLevel,
									layerName, startX, startY);
						}//end for xx
					}//end for yy
				}
			} else {
				// 当前要显示层级大于道路层级
				keyParts = displayedCacheKey.split("_");

				int currentX = Integer.parseInt(keyParts[1]);
				int currentY = Integer.parseInt(keyParts[0]);

				// Offset of this tile inside the enlarged road tile. For example, byLevelTileKey
				// "10_20" at zoom 18 with road level 17 gives first column 39 and first row 19;
				// displayed key "20_40" gives startX 256 and startY 256, so the helpers double
				// each coordinate and subtract 256.
				int startX = (currentX - rootX) * tileSize; // 当前瓦片的X起始位置
				int startY = (currentY - rootY) * tileSize;// 当前瓦片的y起始位置

				loadedTiles = (Map) nwTileByzmLayer.get(byLevelTileKey);

				// 当前层级没有该图层的瓦片数实例时跳过
				if (loadedTiles.get(layerName) == null)
					continue;
				// In the cut case layer "23" goes through the outline and fill passes too, and
				// then gets the dashed pass on top.
				if ((zoomLevel >= 8) && !(layerName.equals("11")))
					drawOutlinedLine(loadedTiles, zoomLevel, displayMaxLevel,
							layerName, startX, startY);
				drawLine(loadedTiles, zoomLevel, displayMaxLevel, layerName,
						startX, startY);
				// 行政边界单独绘制
				if (layerName.equals("23")) {
					drawDashedLine(loadedTiles, zoomLevel, displayMaxLevel,
							layerName, startX, startY);
				}
			}
		}
		
		// The padded bitmap is returned; the unpadded one is only an intermediate.
		return bitmap;
	}//end method
	
	/**
	 * Builds one Path from every polygon string and fills it once with the shared paint. Each
	 * string is "x,y,x,y," from parseSegments, and String.split drops the trailing empty piece. No
	 * padding is added, because this runs while the canvas still targets the unpadded bitmap.
	 */
	private void drawPolygon(List polys,int startX,int startY,int levelDiff){
		Path polygonPath = new Path();
		int polyCount = polys.size();
		for (int j = 0; j < polyCount; j++) {
			// The first pair of each polygon starts a new subpath with moveTo, so separate
			// polygons do not join.
			String[] polygonPoints = polys.get(j).toString().split(",");
			int pointsCount = polygonPoints.length;
			for (int k = 0; k < pointsCount; k += 2) {
				int x = Integer.parseInt(polygonPoints[k]);
				int y = Integer.parseInt(polygonPoints[k + 1]);
				// Coordinates are stored as 0..255, and 255 is moved to 256 so a shape at the last
				// pixel reaches the far tile edge.
				if (x == 255) {
					x = 256;
				}
				if (y == 255) {
					y = 256;
				}
				// Negative levelDiff merges: coordinates shrink by 2^-levelDiff and are placed at the
				// child cell offset. Positive levelDiff cuts: coordinates grow by 2^levelDiff and the
				// slice offset is subtracted.
				if (levelDiff != 0 && levelDiff < 0) {
					// For example, levelDiff -1, x 200 and startX 128 give 100 + 128 = 228, inside
					// the right-hand cell.
					x = x >> Math.abs(levelDiff);
					y = y >> Math.abs(levelDiff);
					if (k == 0) {
						polygonPath.moveTo(x + startX, y + startY); // 画线起点
					} else {
						polygonPath.lineTo(x + startX, y + startY); // 一条线段
					}
				} else if (levelDiff != 0 && levelDiff > 0) {
					// For example, levelDiff 1, x 200 and startX 256 give 400 - 256 = 144 in this
					// tile; points that map outside 0..256 are clipped by the canvas.
					x = x << levelDiff;
					y = y << levelDiff;
					if (k == 0) {
						polygonPath.moveTo(x - startX, y - startY); // 画线起点
					} else {
						polygonPath.lineTo(x - startX, y - startY); // 一条线段
					}
				} else {
					// levelDiff 0 means one child at offset 0, so the coordinates are used as they
					// are.
					if (k == 0) {
						polygonPath.moveTo(x, y); // 画线起点
					} else {
						polygonPath.lineTo(x, y); // 一条线段
					}
				}

			}
		}
		// Even and odd polygons are filled together in one call, with the Path's default fill
		// rule.
		canvas.drawPath(polygonPath, paint);
	}
	
	/**
	 * 画地图要素
	 * 
	 * @param loadedTiles
	 *            需要绘制的要素层
	 * @param zoomLevel
	 *            当前显示层级
	 * @param displayMaxLevel
	 *            道路数据所在层级
	 * @param layerName
	 *            图层类型
	 * @param startX
	 *            当前瓦片的X偏移
	 * @param startY
	 *            当前瓦片的Y偏移
	 */
	private void drawLine(Map loadedTiles,int zoomLevel,int displayMaxLevel,String layerName,int startX,int startY){
		// levelDiff is the level difference. It uses the same merge and cut rules as drawPolygon, but
		// also adds padding.
		int levelDiff = zoomLevel - displayMaxLevel;
		// levelDiff is zoom minus road level: below 0 the tile is one of several merged cells,
		// above 0 it is a slice of an enlarged tile.
		int polylineCount = 0;
		int[] data = null;
		int x = 0;
		int y = 0;

		if (loadedTiles.get(layerName) == null)
			return;
		// 返回该图层在当前瓦片(图层)中的分段值
		data = (int[]) loadedTiles.get("data");
		// The layer value is "start,end", an end-exclusive range into the int "data" array. Inside
		// it, '+' (43) separates polylines and every other value is an x,y pair.
		String[] poiproperty = loadedTiles.get(layerName).toString().split(",");
		int start = Integer.parseInt(poiproperty[0]);
		int end = Integer.parseInt(poiproperty[1]);
		Paint linePaint = new Paint();
		// Stroke width is looked up per zoom and layer, and colour per zoom and layer with the
		// non-outline key.
		float width = getLineWidth(layerName, zoomLevel);
		int lineColor = getRoadColor(layerName, zoomLevel, false);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(width);
		
		// beginX and endX hold the first and last pixel points of the current polyline for the
		// round end caps.
		int endX[] = new int[2];
		int beginX[] = new int[2];
		Path linePath = new Path();
		Paint capPaint = new Paint();
		capPaint.setStrokeWidth(width/2);
		capPaint.setColor(lineColor);
		for (int j = start; j < end; j++) {
			// A separator closes the current polyline. It is drawn only once a point has been
			// recorded, which the 0,0 test on endX detects, so a leading '+' draws nothing.
			if (data[j] == '+') {
				if (endX[0] != 0 || endX[1] != 0) {
					canvas.drawPath(linePath, linePaint);
					//起点和终点画圆，确保线的闭合
					canvas.drawCircle(beginX[0], beginX[1], width/2, capPaint);
					canvas.drawCircle(endX[0], endX[1], width/2, capPaint);
				}
				// 当前分段结束，开始一个新的分段
				linePath = new Path();
				polylineCount = 0;
			} else {
				if (polylineCount == 0 && layerName.equals("11")) {
					// 分段开始的4个值为线路编号和等级
					String id = data[j] + "";
					// Layer 11 polylines begin with four values: three id parts, each padded to
					// two digits, and a grade. For example, 1,12,3,2 gives config key
					// "dt.011203.2", which sets the colour and a 2-pixel stroke for this and later
					// polylines in the call.
					if (id.length() == 1)
						id = "0" + id;
					String id2 = data[j + 1] + "";
					if (id2.length() == 1)
						id2 = "0" + id2;
					String id3 = data[j + 2] + "";
					if (id3.length() == 1)
						id3 = "0" + id3;
					String grade = data[j + 3] + "";
					id = id + id2 + id3 + "." + grade;
					linePaint.setColor(AppState.config.getColor("dt." + id));
					linePaint.setStrokeWidth(2);
					// Skips those four values, so data[j] now holds the first x.
					j += 4;
				}
				// x and y are read as a pair; the loop later steps j past y.
				x = data[j];
				y = data[j + 1];
				if (x == 255)
					x = 256;
				if (y == 255)
					y = 256;

				if (levelDiff != 0 && levelDiff < 0) {
					x = (x >> Math.abs(levelDiff)) + startX + padding;
					y = (y >> Math.abs(levelDiff)) + startY + padding;
				} else if (levelDiff != 0 && levelDiff > 0) {
					x = (x << levelDiff) - startX + padding;
					y = (y << levelDiff) - startY + padding;
				} else {// 正常情況瓦块不需要分裂或合并
					// Only reached when levelDiff is 0, so the shift changes nothing and only the
					// offset and padding apply.
					x = (x >> levelDiff) + startX + padding;
					y = (y >> levelDiff) + startY + padding;
				}

				if (polylineCount == 0) {
					// 分段的第一个节点
					linePath.moveTo(x, y); // 画线起点
					//记录起点位置，在线的末尾绘制一个圆确保线的闭合
					beginX[0] = x;
					beginX[1] = y;
					polylineCount++;
				} else {// 当前点与上一个点不同时才连线
					// A point equal to the previous one adds no segment, though it still updates
					// endX.
					if ((endX[0] != x) || (endX[1] != y)) {
						linePath.lineTo(x, y);
					}
				}
				endX[0] = x;
				endX[1] = y;
				
				// Together with the loop's own j++, this advances by two, one coordinate pair.
				j++;
			}// end else
		}// end for j
		// The last polyline in the range is drawn here, because the range need not end with '+';
		// this final one gets no end caps.
		canvas.drawPath(linePath, linePaint);
	}
	
	/**
	 * 画地图要素的边线
	 * 
	 * @param loadedTiles
	 *            需要绘制的要素层
	 * @param zoomLevel
	 *            当前显示层级
	 * @param displayMaxLevel
	 *            道路数据所在层级
	 * @param layerName
	 *            当前图层
	 * @param startX
	 *            当前瓦片的X偏移
	 * @param startY
	 *            当前瓦片的Y偏移
	 */
	private void drawOutlinedLine(Map loadedTiles,int zoomLevel,int displayMaxLevel,String layerName,int startX,int startY){

		// Extra outline width over the road width: 2 pixels from zoom 8 up and 0.3 below, giving a
		// border of half that on each side of the fill.
		float lineWidth = 2;
		if (zoomLevel < 8) {
			lineWidth = (float) 0.3;
		}

		// Layer 8 at zooms 13 and 14 gets no extra width, so its outline is exactly as wide as its
		// fill.
		if ((zoomLevel == 14 || zoomLevel == 13) && layerName.equals("8")) {

			lineWidth = 0;
		}

		int levelDiff = zoomLevel - displayMaxLevel;
		int polylineCount = 0;
		int[] data = null;
		int x = 0;
		int y = 0;

		if (loadedTiles.get(layerName) == null)
			return;
		// 返回该图层在当前瓦片中的节点标识
		data = (int[]) loadedTiles.get("data");
		String[] poiproperty = loadedTiles.get(layerName).toString().split(",");
		int start = Integer.parseInt(poiproperty[0]);
		int end = Integer.parseInt(poiproperty[1]);
		Paint linePaint = new Paint();

		// Outline width is the extra width plus the configured road width, e.g. 2 + 6 = 8 for a
		// 6-pixel road.
		float width = lineWidth+getLineWidth(layerName, zoomLevel);
		// Outline colour comes from the "nw.zm<zoom>.<layer>.bd.color" key.
		int lineColor = getRoadColor(layerName, zoomLevel, true);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(width);
		int endX[] = new int[2];
		int beginX[] = new int[2];
		Path linePath = new Path();
		Paint capPaint = new Paint();
		capPaint.setStrokeWidth(width / 2);
		capPaint.setColor(lineColor);

		for (int j = start; j < end; j++) {
			if (data[j] == '+') {
				if (endX[0] != 0 || endX[1] != 0) {
					// Adds a final segment to the last point before the polyline is drawn.
					linePath.lineTo(endX[0], endX[1]);
					// Caps are drawn only for ends more than 10 pixels inside the edge, between 11
					// and tileSize - 12 (234) on both axes in the padded coordinates; ends near an
					// edge are left open.
					canvas.drawPath(linePath, linePaint);
					// 起点、终点在瓦片内部时画圆闭合
					if (beginX[0] > 10 && beginX[0] < tileSize - 11
							&& beginX[1] > 10 && beginX[1] < tileSize - 11)
						canvas.drawCircle(beginX[0], beginX[1], width / 2, capPaint);
					if (endX[0] > 10 && endX[0] < tileSize - 11 && endX[1] > 10
							&& endX[1] < tileSize - 11)
						canvas.drawCircle(endX[0], endX[1], width / 2, capPaint);
				}
				// 当前分段结束，开始一个新的分段
				linePath = new Path();
				polylineCount = 0;
			} else {
				x = data[j];
				y = data[j + 1];
				if (x == 255)
					x = 256;
				if (y == 255)
					y = 256;

				if (levelDiff != 0 && levelDiff < 0) {
					x = (x >> Math.abs(levelDiff)) + startX + padding;
					y = (y >> Math.abs(levelDiff)) + startY + padding;
				} else if (levelDiff != 0 && levelDiff > 0) {
					x = (x << levelDiff) - startX + padding;
					y = (y << levelDiff) - startY + padding;
				} else {// 正常情況瓦块不需要分裂或合并
					x = (x >> levelDiff) + startX + padding;
					y = (y >> levelDiff) + startY + padding;
				}

				if (polylineCount == 0) {
					// 分段的第一个节点
					linePath.moveTo(x, y);
					beginX[0] = x;
					beginX[1] = y;
					polylineCount++;
				} else {// 当前点与上一个点不同时才连线
					if ((endX[0] != x) || (endX[1] != y)) {
						linePath.lineTo(x, y);
					}
				}
				endX[0] = x;
				endX[1] = y;
				j++;
			}// end else
		}// end for j
		// Draws the range's final polyline, which has no end caps, as in drawLine.
		canvas.drawPath(linePath, linePaint);
	}
	
	/**
	 * 画行政边界
	 * 
	 * @param loadedTiles
	 *            需要绘制的要素层
	 * @param zoomLevel
	 *            当前显示层级
	 * @param displayMaxLevel
	 *            道路数据所在层级
	 * @param layerName
	 *            当前图层
	 * @param startX
	 *            当前瓦片的X偏移
	 * @param startY
	 *            当前瓦片的Y偏移
	 */
	private void drawDashedLine(Map loadedTiles,int zoomLevel,int displayMaxLevel,String layerName,int startX,int startY){
		
		float lineWidth = 2;
		if (zoomLevel < 8) {
			lineWidth = (float) 0.3;
		}		

		int levelDiff = zoomLevel - displayMaxLevel;
		int polylineCount = 0;
		int[] data = null;
		int x = 0;
		int y = 0;
		// 上一个节点的位置
		int lastX = 0;
		// lastX and lastY track the previous point, while endX holds only the last point that
		// added a segment.
		int lastY = 0;
		String boundaryType = "";
		if (loadedTiles.get(layerName) == null)
			return;
		// 返回该图层在当前瓦片(图层)中的分段值
		data = (int[]) loadedTiles.get("data");
		String[] poiproperty = loadedTiles.get(layerName).toString().split(",");
		int start = Integer.parseInt(poiproperty[0]);
		int end = Integer.parseInt(poiproperty[1]);
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);

		float width = lineWidth+getLineWidth(layerName, zoomLevel);
		int lineColor = getRoadColor(layerName, zoomLevel, true);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(width);

		int endX[] = new int[2];
		int beginX[] = new int[2];
		Path linePath = new Path();

		Paint capPaint = new Paint();
		capPaint.setStrokeWidth(width / 2);
		capPaint.setColor(lineColor);
		for (int j = start; j < end; j++) {
			if (data[j] == '+') {
				if (endX[0] != 0 || endX[1] != 0) {
					canvas.drawPath(linePath, linePaint);
					// 起点、终点在瓦片内部时画圆闭合
					if (beginX[0] > 10 && beginX[0] < tileSize - 11
							&& beginX[1] > 10 && beginX[1] < tileSize - 11)
						canvas.drawCircle(beginX[0], beginX[1], width / 2, capPaint);
					if (endX[0] > 10 && endX[0] < tileSize - 11 && endX[1] > 10
							&& endX[1] < tileSize - 11)
						canvas.drawCircle(endX[0], endX[1], width / 2, capPaint);
				}
				// 当前分段结束，开始一个新的分段
				linePath = new Path();
				polylineCount = 0;
			} else {
				if (polylineCount == 0) {
					// 分段的第一个值为边界类型
					boundaryType = data[j] + "";
					// The first value of each polyline is its boundary type and picks the colour
					// key "<language>.bl.color.<type>".
					int color = AppState.config.getColor(AppState.language+".bl.color."
							+ boundaryType);

					// Type 20 is drawn solid at width 2; any other type gets a 1-pixel line with a
					// 5-on, 5-off dash starting at phase 1.
					if (boundaryType.equals("20")) {
						width = (float) 2.0;						
					} else {
						linePaint.setPathEffect(new DashPathEffect(new float[]{5,5,5,5}, 1)); 
						width = (float) 1.0;
					}
					linePaint.setColor(color);
					linePaint.setStrokeWidth(width);
					capPaint.setStrokeWidth(width /2 );
					capPaint.setColor(color);
					// Steps past the type value, so data[j] below is the first x.
					j++;					
				}
				x = data[j];
				y = data[j + 1];
				if (x == 255)
					x = 256;
				if (y == 255)
					y = 256;

				if (levelDiff != 0 && levelDiff < 0) {
					x = (x >> Math.abs(levelDiff)) + startX + padding;
					y = (y >> Math.abs(levelDiff)) + startY + padding;
				} else if (levelDiff != 0 && levelDiff > 0) {
					x = (x << levelDiff) - startX + padding;
					y = (y << levelDiff) - startY + padding;
				} else {// 正常情況瓦块不需要分裂或合并
					x = (x >> levelDiff) + startX + padding;
					y = (y >> levelDiff) + startY + padding;
				}

				if (polylineCount == 0) {
					// 分段的第一个节点
					linePath.moveTo(x, y); // 画线起点
					beginX[0] = x;
					beginX[1] = y;
					polylineCount++;
				} else {// 当前点与上一个点不同时才连线
					// Compares with the previous point rather than endX, so repeated points are
					// dropped and endX keeps the last drawn point for the cap test.
					if ((lastX != x) || (lastY != y)) {
						linePath.lineTo(x, y); // 一条线段
						endX[0] = x;
						endX[1] = y;
					}
				}
				 
				j++;

				lastX = x;
				lastY = y;
			}// end else
		}// end for j
		// Draws the trailing polyline of the range with whatever dash and width its type set.
		canvas.drawPath(linePath, linePaint);
	}
	
	/**
	 * Builds "nw.zm<zoom>.<layer>.color", or "nw.zm<zoom>.<layer>.bd.color" when outline is true.
	 * For example, zoom 15, layer "3" and outline true read "nw.zm15.3.bd.color".
	 */
	private static int getRoadColor(String layerName, int zm, boolean outline) {
		String key1 = "nw.zm" + zm + "." + layerName + ".color";
		String key2 = outline ? "nw.zm" + zm + "." + layerName + ".bd.color"
				: key1;

		return AppState.config.getColor(key2);
	}
	
	private static float getLineWidth(String layerName,int zm){
		// Reads from key "nw.width.frc<zoom>", passing the layer number as the second argument; a
		// layer id that is not a number throws NumberFormatException.
		return AppState.config.getFloat("nw.width.frc"+zm,Integer.parseInt(layerName));
	}	
	
	/**
	 * Loads an icon from the app's assets through mapIndex.mapView, so that view must exist.
	 * Returns null when the asset cannot be read.
	 */
	private static Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		InputStream inputStream = null;
		try {
			inputStream = mapIndex.mapView.getResources().getAssets().open(fileName);
			// Only the bytes that a single read returns, up to 5000, are decoded.
			byte[] buffer = new byte[5000];
			int count = inputStream.read(buffer);
			byte[] newArr = new byte[count];
			System.arraycopy(buffer, 0, newArr, 0, count);
			image = BitmapFactory.decodeByteArray(newArr, 0, newArr.length);
			if(fontSize<20){
				// 按字号缩放图标
				Matrix m = new Matrix();
				// For example, fontSize 14 gives a scale of 0.7, so a 20-pixel icon becomes 14
				// pixels and stays in proportion to the text.
				float scale = (float)fontSize/(float)20;
				m.preScale(scale, scale);
				image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null on IOException, which callers treat as "no icon".
		return image;
	}
	/**
	 * Decodes one road-name record: byte 0 is x, byte 1 is y, byte 2 is the rotation, byte 3 is
	 * the vertical flag, byte 4 is the feature flag, and the rest is the name in GBK. It returns a
	 * LabelItem with a rotated text bitmap and position, or null when the flag is not shown at
	 * this zoom.
	 */
	private static LabelItem buildLabel(String byLevelTileKey,int zm,byte[] labelRecord){
		LabelItem label = new LabelItem();
		try{
			// 该节点的x轴(像素)
			int x = labelRecord[0];
			// Java bytes are signed, so adding 256 to a negative value restores 0..255; for
			// example, -56 becomes 200.
			if (x < 0)
				x += 256;
			// 该节点的y轴（像素）
			int y = labelRecord[1];
			if (y < 0)
				y += 256;

			TileMath.expandTileKeys(byLevelTileKey, zm == 16 ? 17 : zm, 6);
			// 旋转角度
			int r = labelRecord[2];
			if (r < 0)
				r += 256;
			// 文字方向，非0时竖排
			byte iconType = labelRecord[3];
			// 标注所属要素
			byte flag = labelRecord[4];

			// Everything after the five header bytes is the name.
			byte[] name = new byte[labelRecord.length - 5];
			for (int i = 0; i < name.length; i++) {
				name[i] = labelRecord[i + 5];
			}
			// 获取字符串属性
			String haltName = new String(name, "GBK").trim();

			// Layer list per zoom, the same idea as renderTile's order; a flag missing from it
			// drops the label. An unmatched zoom leaves the list empty, and every label is
			// dropped.
			String show = "";

			if (zm == 17) {
				show = "9,8,5,4,3,2,1,7,6,0,11";
			} else if (zm == 16) {
				show = "9,8,5,4,3,2,1,7,6,0,11";
			} else if (zm == 15) {
				show = "8,9,5,4,3,2,1,7,6,0,11";
			} else if (zm == 14) {
				show = "8,9,5,4,3,2,1,7,6,0,11";
			} else if (zm == 13) {
				show = "5,4,3,2,1,7,6,0,11";
			} else if (zm >= 9 && zm <= 12) {
				show = "2,1,6,0,23";
			} else if (zm == 8 || zm == 7) {
				show = "2,1,0,23";
			} else if (zm == 6) {
				show = "1,0,23";
			} else if (zm == 5) {
				show = "0,23";
			} else if (zm == 4) {
				show = "23";
			}
			// 不在当前层级显示列表中的标注不显示
			if (show.indexOf(flag + "") == -1)
				return null;
			// Stored angles above 90 become negative, so 120 becomes -30, which tilts the other
			// way.
			if (r > 90)
				r = -(r - 90);
			// Decides bold text: flags up to 4 at zoom 13, up to 5 at zooms 14 and 15, and up to 6
			// at zooms 16 to 18. From zoom 13 up, names that contain or end with the listed
			// strings are always bold.
			boolean visible = false;
			DisplayOptions options = new DisplayOptions();
			if(zm>=13 && zm < 14){
				if(flag<=4) visible = true;
			}else if(zm>=14 && zm < 16){
				if(flag<=5) visible = true;
			}else if(zm>=16 && zm < 19){
				if(flag<=6) visible = true;
			}
			if(zm >= 13){
				if(haltName.indexOf("\u9ad8\u67b6")!=-1 || haltName.endsWith("\u96a7\u9053") || haltName.endsWith("\u5927\u6865")){
					visible = true;
				}
			}
			// DisplayOptions carries the size in zoomLevel and bold in visible; both are read back
			// right away.
			options.zoomLevel = fontSize;
			options.visible = visible;
			Bitmap textBitmap;
			
			int fontSize = options.zoomLevel;
			boolean bold = options.visible;
			// Vertical text: one character per row, each row fontSize pixels tall, in a bitmap one
			// font size wide.
			if(iconType != 0){
				// 竖排文字
				int len = haltName.length() * fontSize;
				// Height is the name length times fontSize plus 2. For example, a 4-character name
				// at 14 pixels gives 58.
				textBitmap = Bitmap.createBitmap(fontSize + 1, len+1
						+ 1, Bitmap.Config.ARGB_8888);
				Canvas textCanvas = new Canvas(textBitmap);
				textCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				Paint textPaint = new Paint();
				textPaint.setSubpixelText(true);
				textPaint.setAntiAlias(true); // 设置画笔的抗锯齿为true
				textPaint.setFakeBoldText(bold);
				textPaint.setTextSize(fontSize);
				textPaint.setColor(AppState.config.getColor(AppState.language+".nw.frc"
						+ zm + "." + flag + ".color"));
				int width = 0;
				if(!TileMapView.smallMap){
					// The halo draws each character four times, offset by one pixel, in the
					// "<language>.nw.frc<zoom>.<flag>.color" colour; the small map skips it.
					for (int j = 0; j < haltName.length(); j++) {
						String s = haltName.substring(j, j + 1);					
						width = (int) (fontSize + fontSize * j);					
						textCanvas.drawText(s, 2, width,
								textPaint);
						textCanvas.drawText(s, 0, width,
								textPaint);
						textCanvas.drawText(s, 1, width + 1,
								textPaint);
						
						textCanvas.drawText(s, 1, width - 1,
								textPaint);
					}
				}
				// Brown body text is drawn last, over the halo.
				textPaint.setColor(Color.rgb(81, 53, 21));	
				for(int j=0;j<haltName.length();j++){
					String s = haltName.substring(j, j+1);
					width = (int) (fontSize + fontSize * j);
					textCanvas.drawText(s, 1, width,
							textPaint);
				}//end for j
			}else{
				// 横排文字
				int width = haltName.length() * fontSize;
				// Horizontal text: the bitmap is one font size per character wide and one font
				// size plus 1 tall.
				textBitmap = Bitmap.createBitmap(width , fontSize
						+ 1, Bitmap.Config.ARGB_8888);
				Canvas textCanvas = new Canvas(textBitmap);
				textCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				Paint textPaint = new Paint();
				textPaint.setSubpixelText(true);
				textPaint.setAntiAlias(true); // 设置画笔的抗锯齿为true
				textPaint.setTextSize(fontSize);
				textPaint.setFakeBoldText(bold);
				// The halo here uses the road colour for the feature flag, drawn at four one-pixel
				// offsets before the brown text.
				if(!TileMapView.smallMap){
					textPaint.setColor(getRoadColor(flag + "", zm, false));
					textCanvas.drawText(haltName, 2, fontSize, textPaint);
					textCanvas.drawText(haltName, 0, fontSize, textPaint);
					textCanvas.drawText(haltName, 1,fontSize + 1, textPaint);					
					textCanvas.drawText(haltName, 1,fontSize - 1, textPaint);
					textPaint.setTextSize(fontSize);
				}
					textPaint.setColor(Color.rgb(81, 53, 21));	
										
					textCanvas.drawText(haltName, 1,fontSize, textPaint);				

			}
			
			Paint paint = new Paint();
			paint.setSubpixelText(true);
			paint.setAntiAlias(true);
			Matrix matrix = new Matrix();
			// Rotation enlarges the bitmap to the rotated bounds, so width and height below are
			// read from the rotated bitmap.
			matrix.postRotate(r);
			Bitmap rotateTextBitmap = Bitmap.createBitmap(textBitmap, 0, 0,
					textBitmap.getWidth(), textBitmap.getHeight(), matrix, true);
			label.bitmap = rotateTextBitmap;
			label.width = rotateTextBitmap.getWidth();
			label.height = rotateTextBitmap.getHeight();
			label.x = x;
			// labelInfo records the x and y offsets applied, as text, and is stored behind a
			// leading "2," in label.info.
			String labelInfo = "";			
			//处理x方向偏移
			if(iconType ==1 && r > 0){
				// Rotated vertical labels shift left by half their width at odd zooms and by their
				// full width at even zooms, plus 5. For example, width 40 at zoom 15 gives x - 15.
				if(zm%2 == 1){
					label.x = x - label.width/2+5;
					labelInfo += ((-(label.width/2)+5)+",");
				}else{
					label.x = x - label.width+5;
					labelInfo += -label.width+5;
					labelInfo += ",";
				}
			}else{
				label.x = x-5;
				labelInfo += "-5,";
			}
			
			label.y = y;
			//处理y方向偏移
			if(iconType==0 && r < 0){
				// Horizontal labels with a negative angle move up by half their height at odd
				// zooms or by their full height at even zooms, minus 2; every other label moves up
				// 6.
				if(zm%2 == 1){					
					label.y = y- label.height/2+2;
					labelInfo += (-(label.height/2)+2);
				}else{
					label.y = y- label.height+2;
					labelInfo += (-label.height+2);
					labelInfo += ",";
				}
			}else{
				label.y = y-6;
				labelInfo += "-6,";
			}
			// At odd zooms, coordinates are doubled to the next level's pixel space, where
			// layoutLabels splits them into four child tiles.
			if(zm%2 == 1){
				//x像素需要X2
				label.x *= 2;
				label.y *= 2;
			}
			label.name = haltName;
			label.type = flag;			
			// The "2," prefix marks labels built here.
			label.info = "2," + labelInfo;
		}catch(Exception e){
			e.printStackTrace();
		}
		// On an exception the partly filled label is still returned, not null.
		return label;
	}
	//按'^'拆分主属性，最多拆出num段，余下的作为最后一段
	private static ArrayList splitTileMainProperty(byte[] bytes,int num){
		// Splits at '^' at most num times and keeps the rest, including any later '^', as the last
		// piece. For example, "a^b^c^d" with num 2 gives a, b and "c^d". With fewer separators the
		// list is shorter, so callers that read fixed indexes fail.
		ArrayList list = new ArrayList();

		int n = 0;
		int fieldStart = 0, fieldEnd = 0;
		for (int i = 0; i < bytes.length; i++) {
			// 属性分隔符
			if (bytes[i] == '^') {
				n++;
				fieldEnd = i;
				byte[] field = TextUtils2.copyRange(bytes,fieldStart,fieldEnd-fieldStart);
				fieldStart = fieldEnd + 1;
				list.add(field);
			}
			if (n == num) {
				break;
			}
		}// end for i
		// 分段的结束位置，总长度-结束位置
		fieldEnd = bytes.length;
		byte[] field = TextUtils2.copyRange(bytes, fieldStart,  fieldEnd - fieldStart);
		list.add(field);
		return list;		
	}
	// 拆分节点
	private static List parseSegments(String layerId, Map byLevelTileMap) {
		// Turns a layer's "start,end" range into one string per '+'-separated polygon, e.g.
		// "10,20,30,40,", for drawPolygon. A missing layer gives an empty list.
		List segmentValues = new ArrayList();
		if (byLevelTileMap.get(layerId) != null) {
			int[] tmpValues = (int[]) byLevelTileMap.get("data");
			// 要素在节点表中的起始节点位置集
			String[] segmentIndex = byLevelTileMap.get(layerId).toString()
					.split(",");
			// 起点、终点
			int startIndex = Integer.parseInt(segmentIndex[0]);
			int endIndex = Integer.parseInt(segmentIndex[1]);

			String segment = "";
			for (int i = startIndex; i < endIndex; i++) {
				// 节点分隔符'+'
				if (tmpValues[i] == 43) {
					// Every separator closes the current polygon, including an empty one when two
					// '+' values are adjacent.
					segmentValues.add(segment);
					segment = "";
					continue;
				}
				// A trailing comma follows every value; String.split in drawPolygon drops the
				// final empty piece.
				segment = segment + tmpValues[i] + ",";
			}// end for i
			// The last polygon needs no closing '+'.
			if (segment.length() > 0) {
				segmentValues.add(segment);
			}
		}// end if

		return segmentValues;
	}//end method
	//解析瓦片数据
	private static Map parseTileData(byte[] bytes)  {
	// Converts signed bytes to 0..255 ints, so offsets and coordinates above 127 read correctly.
	int[] data = new int[bytes.length];
		for(int i=0;i<bytes.length;i++){
			data[i] = bytes[i];
			if(data[i]<0){
				data[i] += 256;
			}
		}		
		Map byLevelTileMap = new HashMap();
			// 头部节点的个数
			int headByteSize = data[0];
			// Header layout: data[0] is the header length H, followed by 3-byte entries of layer
			// id and a big-endian 16-bit offset, so H = 1 + 3 × entries.
			byLevelTileMap.put("len", headByteSize);

			// Every layer maps to "start,end", with start = H + offset + 1. For example, with H =
			// 7, entries (21, 0, 0) and (22, 0, 10) give layer 21 "8,18", and layer 22 "18,"
			// followed by data.length - 1.
			for (int i = 1; i < headByteSize; i = i + 3) {
				// 图层标记
				int segmentDesc = data[i];			
				// 高位字节
				int dataIndex1 = data[i + 1];
				// 低位字节
				int dataIndex2 = data[i + 2];
				// High byte × 256 plus low byte; for example, 1 and 4 give 260.
				dataIndex1 = dataIndex1 * 256 + dataIndex2;
				// 要素在节点表中的起始节点位置集
				String segmentIndex = "";
				// 下一个标识
				int dataIndex = i + 4;
				// Offsets count from the byte just past the header.
				int newIndex = headByteSize + dataIndex1 + 1;
				segmentIndex += newIndex + ",";				

				// A layer ends where the next entry's data starts; the last layer ends at
				// data.length - 1, which leaves the final byte outside every range.
				if (dataIndex < headByteSize) {
					dataIndex1 = data[i + 4];
					dataIndex2 = data[i + 5];
					dataIndex1 = dataIndex1 * 256 + dataIndex2;
					newIndex = headByteSize + dataIndex1 + 1;

					segmentIndex += newIndex;
				} else {
					// 当前要素的在节点表中的截止位置为结尾
					segmentIndex += (data.length - 1);
				}
				// Layer ids are stored as decimal strings, which is how renderTile looks up "21",
				// "22" and the road ids.
				byLevelTileMap.put(segmentDesc + "", segmentIndex);
			}			
			// The whole converted array is shared under "data"; the ranges index into it.
			byLevelTileMap.put("data", data);

		return byLevelTileMap;
	}//end method
	
	//生成兴趣点标注
	public static void layoutPoiLabels(String cacheKey,int zm,Map byLevelTileMap,Map allLables){
		// Reads label records from the "poi" range of a byte "data" array. Records are separated
		// by '+', and each starts with eight hex characters for x, y, type and subtype, followed
		// by the name. Labels are collected into allLables lists keyed by tile.
		byte[] data = (byte[]) byLevelTileMap.get("data");
		// A missing "poi" entry throws NullPointerException here, outside the try blocks.
		String[] tmpIndex = byLevelTileMap.get("poi").toString()
				.split(",");
		// 起点、终点
		int startIndex = Integer.parseInt(tmpIndex[0]);
		int endIndex = Integer.parseInt(tmpIndex[1]);
		Map tileIds = new HashMap();
		// At odd zooms, labels belong to the four next-level tiles under this key. Key "3_5" gives
		// tf "5_9", tr "5_10", bf "6_9" and br "6_10".
		if(zm%2 == 1){		
			String[] ztlevel = cacheKey.split("_");
			int y = Integer.parseInt(ztlevel[1]);
			int x = Integer.parseInt(ztlevel[0]);
			x = x*2 ;
			y = y*2 ;
			tileIds.put("tf", (x-1)+"_"+(y-1));
			tileIds.put("tr", (x-1)+"_"+(y));
			tileIds.put("bf", (x)+"_"+(y-1));
			tileIds.put("br", (x)+"_"+(y));	
			// Creates the four child keys with null only when absent, so lists already built for
			// them are kept.
			if(allLables.get((x-1)+"_"+(y-1))== null){
				allLables.put((x-1)+"_"+(y-1), null);
			}
			if(allLables.get((x-1)+"_"+(y))== null){
				allLables.put((x-1)+"_"+(y), null);
			}
			if(allLables.get((x)+"_"+(y-1))== null){
				allLables.put((x)+"_"+(y-1), null);
			}
			if(allLables.get((x)+"_"+(y))== null){
				allLables.put((x)+"_"+(y), null);
			}	
		}
		// begin marks the first byte of the current record.
		int begin = startIndex;
		for (int i = startIndex; i < endIndex; i++) {
			String labelText;
			try{
				// 标注分隔符'+'
				if (data[i] != '+') {
					// Bytes are only gathered until the next '+'; the record is handled at that
					// separator.
					continue;
				}
				byte[] labelRecord = new byte[i - begin];
				System.arraycopy(data, begin, labelRecord, 0, i-begin);
				labelText = new String(labelRecord, "GBK").trim();
			}catch(Exception e){
				System.out.println(byLevelTileMap.get("id"));
				e.printStackTrace();
				continue;
			}
			// For example, "1A2B0C03" followed by a name gives x 26, y 43, type 12 and subtype 3.
			try{
				// 前8个字符为十六进制的x、y、类型和子类型，其后为名称
				int x = Integer.parseInt(labelText.substring(0, 2), 16);
				int y = Integer.parseInt(labelText.substring(2, 4), 16);
				int type = Integer.parseInt(labelText.substring(4, 6), 16);
				int subType = Integer.parseInt(labelText.substring(6, 8), 16);
				String labelName = labelText.substring(8);
				int textSize = fontSize;
				boolean bold = false;
				String iconFile = "";
				Color.rgb(255, 255, 255);
				String level;
				// Level "0" labels are drawn red in the single-line layout below, and level "0" or
				// "1" forces bold next to an icon.
				if (islandNames.indexOf(labelName) != -1) {
					level = "0";
				} else {
					DisplayOptions options = new DisplayOptions();
					int optionSize = fontSize;
					boolean optionBold = false;
					String iconName = "";
					// Types up to 12 get no sizing options and level "10"; only higher types are
					// ranked by name.
					if (type <= 12) {
						options = null;
					} else {
						// 按名称后缀确定行政等级
						int rank = 10;
						// The rank comes from the name's ending: names in cityNames with the first
						// suffix rank 1 and others with it rank 2, the later suffix groups give 3,
						// 4 and 6, and anything else stays at 10.
						if (labelName.endsWith("\u5e02")) {
							if (cityNames.indexOf(labelName) != -1) {
								rank = 1;
							} else {
								rank = 2;
							}
						} else if (labelName.endsWith("\u533a") || labelName.endsWith("\u673a\u573a")) {
							rank = 3;
						} else if (labelName.endsWith("\u53bf")) {
							rank = 3;
						} else if (labelName.endsWith("\u81ea\u6cbb\u5dde") || labelName.endsWith("\u9547")
								|| labelName.endsWith("\u4e61")) {
							rank = 4;
						} else if (labelName.endsWith("\u6751")) {
							rank = 6;
						}
						// Ranks 1 and 2 get an icon only while the current map zoom is 11 or less.
						if (rank == 1) {
							if (mapIndex.currentZoom <= 11) {
								iconName = "xzc_d.gif";
							}
						} else if (rank == 2 && mapIndex.currentZoom <= 11) {
							iconName = "xzc_x.gif";
						}
						// From zoom 12, text grows by 6 - rank, floored at 0, and ranks up to 4
						// are bold. For example, rank 2 at fontSize 14 becomes 18.
						if (zm >= 12) {
							if (rank <= 4) {
								optionBold = true;
							}
							int grow = 6 - rank;
							if (grow < 0) {
								grow = 0;
							}
							optionSize += grow;
						} else if (zm == 11) {
							if (rank <= 3) {
								optionBold = true;
							}
							int grow = 6 - rank;
							if (grow < 0) {
								grow = 0;
							}
							optionSize += grow;
						} else if (zm == 10 && rank <= 2) {
							// At zoom 10 only ranks 1 and 2 grow, by 4 - rank, and are bold; other
							// zooms keep the base size.
							int grow = 4 - rank;
							if (grow < 0) {
								grow = 0;
							}
							optionSize += grow;
							optionBold = true;
						} else {
							optionBold = false;
						}
						options.zoomLevel = optionSize;
						options.level = rank + "";
						options.icon = iconName;
						options.visible = optionBold;
					}
					if (options != null) {
						textSize = options.zoomLevel;
						bold = options.visible;
						level = options.level;
					} else {
						level = "10";
					}
					// Type 12 icons are named in config under "icon.<subtype>", with "" when
					// absent.
					if (type == 12) {
						iconFile = AppState.config.getString("icon." + subType);
						if (iconFile == null) {
							iconFile = "";
						}
					}
				}
				// Names containing this string are forced to level "0" after the ranking.
				if (labelName.indexOf("\u5317\u4eac\u5e02") != -1) {
					level = "0";
				}
				if (type == 21) {
					// 名称前6个字符为图标名
					String iconPrefix = labelName.substring(0, 6);
					// For type 21, the first six characters name the icon file and are removed
					// from the displayed text.
					labelName = labelName.substring(6);
					iconFile = iconPrefix + ".gif";
					level = "0";
				}
				// The icon is loaded only when a file was chosen; a failed load leaves it null and
				// takes the layout without an icon.
				Bitmap icon = null;
				if (!iconFile.equals("")) {
					icon = getImageFromAssetsFile(iconFile);
				}
				int labelY;
				Bitmap labelBitmap;
				// Names over five characters, other than type 21, wrap onto two lines, with the
				// longer half first. For example, 7 characters split 4 and 3.
				if (labelName.length() > 5 && type != 21) {
					// 名称较长时分两行显示
					int lineLength = labelName.length() / 2;
					if (labelName.length() % 2 == 1) {
						lineLength++;
					}
					String line1 = labelName.substring(0, lineLength);
					String line2 = labelName.substring(lineLength);
					// Two rows of textSize plus a margin; the width leaves one font size for the
					// icon plus 2 pixels.
					int bitmapHeight = textSize * 2 + 2;
					int line1Y = textSize + 1;
					int line2Y = textSize * 2 + 1;
					labelBitmap = Bitmap.createBitmap(lineLength * textSize + textSize + 2, bitmapHeight,
							Bitmap.Config.ARGB_8888);
					Canvas labelCanvas = new Canvas(labelBitmap);
					labelCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					Paint labelPaint = new Paint();
					labelPaint.setSubpixelText(true);
					labelPaint.setAntiAlias(true);
					labelPaint.setTextSize(textSize);
					labelPaint.setFakeBoldText(bold);
					labelPaint.setColor(Color.rgb(102, 89, 73));
					int textX;
					// With an icon, the text starts one font size plus 2 to the right. Without
					// one, type 12 gets a small square marker.
					if (icon != null) {
						textX = textSize + 2;
						labelCanvas.drawBitmap(icon, 0, bitmapHeight / 3, labelPaint);
					} else {
						textX = textSize / 2 + 1;
						if (type == 12) {
							labelCanvas.drawRect(0, 12, 6, 18, labelPaint);
						}
					}
					// A white halo at four one-pixel offsets keeps the text readable over roads;
					// the small map skips it.
					if (!TileMapView.smallMap) {
						labelPaint.setColor(Color.rgb(255, 255, 255));
						labelCanvas.drawText(line1, textX - 1, line1Y, labelPaint);
						labelCanvas.drawText(line1, textX + 1, line1Y, labelPaint);
						labelCanvas.drawText(line1, textX, line1Y - 1, labelPaint);
						labelCanvas.drawText(line1, textX, line1Y + 1, labelPaint);
						labelCanvas.drawText(line2, textX - 1, line2Y, labelPaint);
						labelCanvas.drawText(line2, textX + 1, line2Y, labelPaint);
						labelCanvas.drawText(line2, textX, line2Y - 1, labelPaint);
						labelCanvas.drawText(line2, textX, line2Y + 1, labelPaint);
					}
					labelPaint.setColor(Color.rgb(102, 89, 73));
					labelCanvas.drawText(line1, textX, line1Y, labelPaint);
					labelCanvas.drawText(line2, textX, line2Y, labelPaint);
					// Anchors the label 6 pixels above and 3 left of the point.
					labelY = y - 6;
					x -= 3;
				} else {
					// Single-line label. For type 21 at current zoom 14 the length is 0, so the
					// bitmap is one font size wide and holds only the icon.
					int length = labelName.length();
					if (mapIndex.currentZoom == 14 && type == 21) {
						length = 0;
					}
					// One font size per character plus one for the icon slot.
					int bitmapWidth = length * textSize + textSize;
					int bitmapHeight = textSize + 1;
					if (type == 21) {
						bitmapHeight += 2;
					}
					labelBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
					Canvas labelCanvas = new Canvas(labelBitmap);
					labelCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					Paint labelPaint = new Paint();
					labelPaint.setSubpixelText(true);
					labelPaint.setAntiAlias(true);
					// Level "0" text is red; the icon branch below sets its own colours again
					// before drawing.
					if (!level.equals("0")) {
						labelPaint.setColor(Color.rgb(102, 89, 73));
					} else {
						labelPaint.setColor(Color.RED);
					}
					labelPaint.setTextSize(textSize);
					labelPaint.setFakeBoldText(bold);
					if (icon != null) {
						if (type == 21) {
							labelCanvas.drawBitmap(icon, 0, 1, labelPaint);
						} else {
							labelCanvas.drawBitmap(icon, 0, 2, labelPaint);
						}
						// Type 21 at zoom 14 draws no text, only the icon.
						if (type != 21 || zm != 14) {
							if (level.equals("0") || level.equals("1")) {
								labelPaint.setFakeBoldText(true);
							}
							labelPaint.setTextSize(textSize);
							if (!TileMapView.smallMap) {
								labelPaint.setColor(Color.rgb(255, 255, 255));
								labelCanvas.drawText(labelName, textSize - 1, textSize, labelPaint);
								labelCanvas.drawText(labelName, textSize + 1, textSize, labelPaint);
								labelCanvas.drawText(labelName, textSize, textSize - 1, labelPaint);
								labelCanvas.drawText(labelName, textSize, textSize + 1, labelPaint);
							}
							if (!labelName.equals("\u5317\u4eac\u5e02")) {
								labelPaint.setColor(Color.rgb(102, 89, 73));
							} else {
								labelPaint.setColor(Color.RED);
								labelPaint.setFakeBoldText(true);
							}
							if (type == 21) {
								labelPaint.setColor(Color.rgb(255, 61, 83));
							}
							labelCanvas.drawText(labelName, textSize, textSize, labelPaint);
						}
						// Icon labels shift up and left by 14 pixels at zoom 8 and below, by 3 at
						// odd zooms and by 7 at even zooms, so the icon sits on the point.
						if (zm <= 8) {
							labelY = y - 14;
							x -= 14;
						} else if (zm % 2 == 1) {
							labelY = y - 3;
							x -= 3;
						} else {
							labelY = y - 7;
							x -= 7;
						}
					} else {
						// Without an icon, type 12 keeps room for the square marker and other
						// types start the text at 0.
						int textX = textSize / 2 + 1;
						if (type == 12) {
							labelCanvas.drawRect(0, 5, 6, 11, labelPaint);
							labelY = y - 6;
							x -= 3;
						} else {
							textX = 0;
							labelY = y - 6;
						}
						if (!TileMapView.smallMap) {
							labelPaint.setColor(Color.rgb(255, 255, 255));
							labelCanvas.drawText(labelName, textX - 1, textSize, labelPaint);
							labelCanvas.drawText(labelName, textX + 1, textSize, labelPaint);
							labelCanvas.drawText(labelName, textX, textSize - 1, labelPaint);
							labelCanvas.drawText(labelName, textX, textSize + 1, labelPaint);
						}
						if (!labelName.equals("\u5317\u4eac\u5e02")) {
							labelPaint.setColor(Color.rgb(102, 89, 73));
						} else {
							labelPaint.setColor(Color.RED);
							labelPaint.setFakeBoldText(true);
						}
						labelCanvas.drawText(labelName, textX, textSize, labelPaint);
					}
				}
				// info holds the level string here, unlike buildLabel's offset string.
				LabelItem label = new LabelItem();
				label.bitmap = labelBitmap;
				label.name = labelName;
				label.info = level;
				label.type = type;
				label.subType = subType;
				label.width = labelBitmap.getWidth();
				label.height = labelBitmap.getHeight();
				label.x = x;
				label.y = labelY;
				// At odd zooms, the point is doubled into next-level pixels before the quadrant is
				// chosen.
				if(zm%2 == 1){
					//x像素需要X2
					label.x *= 2;
					label.y *= 2;
				}
				if(zm%2 == 1){
					// 分配到下一层级的四个瓦片之一
					String tile = "";
					// A coordinate of exactly 256 stays in the left or top child. For example,
					// doubled x 300 and y 200 go to "tr" with x moved to 44.
					if(label.x<=256){
						if(label.y<=256){
							tile="tf";
						}else{
							tile="bf";
							label.y -= 256;
						}
					}else{
						if(label.y<=256){
							tile="tr";
						}else{
							tile="br";
							label.y -= 256;
						}
						label.x-=256;							
					}
					tile = tileIds.get(tile).toString();
					if (allLables.get(tile) == null) {
						List items = new ArrayList();
						items.add(label);
						allLables.put(tile, items);
					} else {
						((List) allLables.get(tile)).add(label);
					}
				}else{
					// At even zooms, labels stay under this tile's own key.
					if (allLables.get(cacheKey) == null) {
						List items = new ArrayList();
						items.add(label);
						allLables.put(cacheKey, items);
					} else {
						((List) allLables.get(cacheKey)).add(label);
					}
				}
				// 跳过分隔符后的第一个字节
				i++;
				// The loop's i++ then moves past the byte after the separator, and begin points
				// just after '+'.
				begin = i;
			}catch(Exception e){
				// A bad record is printed and skipped, and begin moves past it so the next record
				// starts clean.
				e.printStackTrace();
				System.out.println(labelText);
				i++;
				begin = i;
			}
		}
	}

	//生成下一层级瓦片的标注视图
	public static void addScaledLabelViews(byte[] bytes, String cacheKey) {
		// Places label views for the four next-level tiles under this key into
		// TileMapView.tileCache. Part 1 of the payload lists the record lengths joined by '_', and
		// part 2 holds the records back to back. Each record splits on '^' into type, width,
		// height, x, y, name, priority info and image bytes.
		try {
			String[] keyParts = cacheKey.split("_");
			int column = Integer.parseInt(keyParts[1]);
			int row = Integer.parseInt(keyParts[0]);
			// 下一层级左上角瓦片的行列
			int baseColumn = column * 2 - 1;
			// Top-left child of key "row_column" at the next level. For example, "4_7" gives row 7
			// and column 13.
			int baseRow = row * 2 - 1;
			// Two splits at most, so part 2 keeps every '^' inside the records.
			ArrayList properties = splitTileMainProperty(bytes, 2);
			String lengths = new String((byte[]) properties.get(1), "UTF-8");
			byte[] labelBytes = (byte[]) properties.get(2);
			String[] labelLengths = lengths.split("_");
			int count = labelLengths.length;
			new HashMap();
			int offset = 0;
			for (int k = 0; k < count; k++) {
				// Each record is cut from part 2 by its listed length, in order.
				int recordLength = Integer.parseInt(labelLengths[k]);
				byte[] record = new byte[recordLength];
				System.arraycopy(labelBytes, offset, record, 0, recordLength);
				offset += recordLength;
				// Seven splits leave the image bytes whole as field 7.
				ArrayList fields = splitTileMainProperty(record, 7);
				int type = Integer.parseInt(new String((byte[]) fields.get(0), "UTF-8"));
				// Type 12 records are skipped while the current map zoom is 9 to 11.
				if (mapIndex.currentZoom < 9 || mapIndex.currentZoom > 11 || type != 12) {
					int width = Integer.parseInt(new String((byte[]) fields.get(1), "UTF-8"));
					int height = Integer.parseInt(new String((byte[]) fields.get(2), "UTF-8"));
					String priorityInfo = new String((byte[]) fields.get(6), "UTF-8");
					int offsetX;
					int priority;
					int offsetY;
					// Priority info is either "priority,dx,dy" or just "priority"; dx and dy are
					// subtracted from the position before doubling.
					if (priorityInfo.indexOf(",") != -1) {
						// 优先级,x偏移,y偏移
						String[] parts = priorityInfo.split(",");
						priority = Integer.parseInt(parts[0]);
						offsetX = Integer.parseInt(parts[1]);
						offsetY = Integer.parseInt(parts[2]);
					} else {
						priority = Integer.parseInt(new String((byte[]) fields.get(6), "UTF-8"));
						offsetY = 0;
						offsetX = 0;
					}
					int labelX = Integer.parseInt(new String((byte[]) fields.get(3), "UTF-8"));
					if (offsetX != 0) {
						labelX -= offsetX;
					}
					int tileColumn;
					int left;
					// Doubles the position and picks the child column. For example, x 150 becomes
					// 300, which goes to column baseColumn + 1 at left 44; 128 doubles to exactly
					// 256 and stays in the left column.
					if (labelX * 2 > 256) {
						tileColumn = baseColumn + 1;
						left = labelX * 2 - 256;
					} else {
						left = labelX * 2;
						tileColumn = baseColumn;
					}
					int labelY = Integer.parseInt(new String((byte[]) fields.get(4), "UTF-8"));
					if (offsetY != 0) {
						labelY -= offsetY;
					}
					int tileRow;
					int top;
					if (labelY * 2 > 256) {
						tileRow = baseRow + 1;
						top = labelY * 2 - 256;
					} else {
						top = labelY * 2;
						tileRow = baseRow;
					}
					// The child key in the same "row_column" form that tileCache uses.
					String tileKey = tileRow + "_" + tileColumn;
					ArrayList views = new ArrayList();
					// New views join the list already cached for the child tile.
					if (TileMapView.tileCache.get(tileKey) != null) {
						views = (ArrayList) TileMapView.tileCache.get(tileKey);
					}
					String name = new String((byte[]) fields.get(5), "UTF-8");
					// Names are matched with surrounding commas, so only whole entries of
					// ignoredRoadNames are excluded.
					if (ignoredRoadNames.indexOf("," + name + ",") == -1) {
						if (name.equals("\u5317\u4eac\u5e02")) {
							System.out.println(1);
						}
						byte[] imageBytes = (byte[]) fields.get(7);
						Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						int right = left + width;
						int bottom = top + height;
						// The tag stores left, top, width, height, type, name, list index, tile
						// key and priority joined by '^', and the overlap test reads these fields
						// back from other views.
						ImageView view = new ImageView(MapOverlayLayout.context);
						view.setTag(left + "^" + top + "^" + width + "^" + height + "^" + type + "^" + name + "^"
								+ views.size() + "^" + tileKey + "^" + priority);
						view.setImageBitmap(bitmap);
						view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
						// A view touching the MapState exclusion rectangle is not added. The tests
						// use >= and <=, so rectangles that only share an edge count as
						// overlapping.
						boolean canAdd = true;
						// 与保留区域重叠时不显示
						if (right >= MapState.excludeLeft && left <= MapState.excludeRight
								&& top <= MapState.excludeBottom && bottom >= MapState.excludeTop) {
							canAdd = false;
						}
						// Collects the existing views that the new view displaces.
						ArrayList beaten = new ArrayList();
						for (int n = 0; n < views.size(); n++) {
							String[] tag = ((ImageView) views.get(n)).getTag().toString().split("\\^");
							int otherLeft = Integer.parseInt(tag[0]);
							int otherTop = Integer.parseInt(tag[1]);
							int otherWidth = Integer.parseInt(tag[2]);
							int otherHeight = Integer.parseInt(tag[3]);
							int otherRight = otherWidth + otherLeft;
							int otherBottom = otherHeight + otherTop;
							int otherPriority = Integer.parseInt(tag[8]);
							// 与已有标注重叠时保留优先级数值较小的
							if (right >= otherLeft && left <= otherRight && top <= otherBottom && bottom >= otherTop) {
								// A lower number wins; on a tie or a higher number the existing
								// view stays and the new one is dropped.
								if (priority >= otherPriority) {
									canAdd = false;
									break;
								}
								// The losing views are removed once the new view has beaten every
								// view it overlaps. The new view can displace several existing ones.
								beaten.add(views.get(n));
							}
						}
						// Losers are removed only when the new view wins every overlap; otherwise
						// nothing changes.
						if (canAdd) {
							views.removeAll(beaten);
							views.add(view);
						}
						// The list is written back even when nothing was added.
						TileMapView.tileCache.put(tileKey, views);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//生成当前瓦片的标注视图
	public static void addLabelViews(byte[] bytes, String cacheKey, int originX, int originY, int scaledSize) {
		try {
			if (cacheKey.equals("36_211")) {
				System.out.println(1);
			}
			// A payload of exactly 12 bytes is skipped and leaves the cache for this key
			// untouched.
			if (bytes.length != 12) {
				ArrayList views = new ArrayList();
				// Views are placed in this tile's own list, with no doubling.
				if (TileMapView.tileCache.get(cacheKey) != null) {
					views = (ArrayList) TileMapView.tileCache.get(cacheKey);
				}
				// Same payload layout as addScaledLabelViews: record lengths in part 1 and records
				// in part 2.
				ArrayList properties = splitTileMainProperty(bytes, 2);
				String lengths = new String((byte[]) properties.get(1), "UTF-8");
				byte[] labelBytes = (byte[]) properties.get(2);
				String[] labelLengths = lengths.split("_");
				int count = labelLengths.length;
				new HashMap();
				int offset = 0;
				for (int k = 0; k < count; k++) {
					int recordLength = Integer.parseInt(labelLengths[k]);
					byte[] record = new byte[recordLength];
					System.arraycopy(labelBytes, offset, record, 0, recordLength);
					offset += recordLength;
					ArrayList fields = splitTileMainProperty(record, 7);
					int type = Integer.parseInt(new String((byte[]) fields.get(0), "UTF-8"));
					// Type 12 records are skipped while the current map zoom is 9 to 11.
					if (mapIndex.currentZoom < 9 || mapIndex.currentZoom > 11 || type != 12) {
						int width = Integer.parseInt(new String((byte[]) fields.get(1), "UTF-8"));
						int height = Integer.parseInt(new String((byte[]) fields.get(2), "UTF-8"));
						int left = Integer.parseInt(new String((byte[]) fields.get(3), "UTF-8"));
						int top = Integer.parseInt(new String((byte[]) fields.get(4), "UTF-8"));
						// A positive scaledSize maps 256-pixel tile coordinates onto the displayed
						// size and offsets them. For example, left 128, scaledSize 512 and originX
						// 10 give 266.
						if (scaledSize > 0) {
							// 按瓦片显示尺寸缩放位置
							left = (int) (left / 256.0F * scaledSize) + originX;
							top = (int) (top / 256.0F * scaledSize) + originY;
						}
						String name = new String((byte[]) fields.get(5), "UTF-8");
						if (ignoredRoadNames.indexOf("," + name + ",") == -1) {
							if (mapIndex.currentZoom == 14 && type == 21 && name.indexOf("\u5e7f\u5170\u8def\u7ad9") != -1) {
								System.out.println(12);
							}
							if (name.equals("\u5317\u4eac\u5e02")) {
								System.out.println(1);
							}
							// The "priority,dx,dy" form gets a fixed priority of 2 here, and its
							// offsets are not used.
							int priority;
							if (new String((byte[]) fields.get(6), "UTF-8").indexOf(",") != -1) {
								priority = 2;
							} else {
								priority = Integer.parseInt(new String((byte[]) fields.get(6), "UTF-8"));
							}
							byte[] imageBytes = (byte[]) fields.get(7);
							Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
							int right = left + width;
							int bottom = top + height;
							ImageView view = new ImageView(MapOverlayLayout.context);
							view.setTag(left + "^" + top + "^" + width + "^" + height + "^" + type + "^" + name + "^"
									+ views.size() + "^" + cacheKey + "^" + priority);
							view.setImageBitmap(bitmap);
							view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
							boolean canAdd = true;
							// 与保留区域重叠时不显示
							if (right >= MapState.excludeLeft && left <= MapState.excludeRight
									&& top <= MapState.excludeBottom && bottom >= MapState.excludeTop) {
								canAdd = false;
							}
							// Same overlap rule as addScaledLabelViews: the lower priority number
							// wins, ties keep the existing view, and losers go only once the new
							// view beats them all.
							ArrayList beaten = new ArrayList();
							for (int n = 0; n < views.size(); n++) {
								String[] tag = ((ImageView) views.get(n)).getTag().toString().split("\\^");
								int otherLeft = Integer.parseInt(tag[0]);
								int otherTop = Integer.parseInt(tag[1]);
								int otherWidth = Integer.parseInt(tag[2]);
								int otherHeight = Integer.parseInt(tag[3]);
								int otherRight = otherWidth + otherLeft;
								int otherBottom = otherHeight + otherTop;
								int otherPriority = Integer.parseInt(tag[8]);
								if (mapIndex.currentZoom == 14 && type == 21
										&& tag[5].indexOf("\u5e7f\u5170\u8def\u7ad9") != -1) {
									System.out.println(12);
								}
								// 与已有标注重叠时保留优先级数值较小的
								if (right >= otherLeft && left <= otherRight && top <= otherBottom
										&& bottom >= otherTop) {
									if (priority >= otherPriority) {
										canAdd = false;
										break;
									}
									beaten.add(views.get(n));
								}
							}
							if (canAdd) {
								views.removeAll(beaten);
								views.add(view);
							}
						}
					}
				}
				// Stores the updated list once, after every record.
				TileMapView.tileCache.put(cacheKey, views);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(cacheKey);
		}
	}
	
	//生成道路名称标注
	public static void layoutLabels(String cacheKey,int zm,Map byLevelTileMap,Map allLables){
		// Builds road-name labels from the "nm" range. Records between '+' separators go through
		// buildLabel and are collected per tile key, split into four children at odd zooms.
		byte[] data = (byte[]) byLevelTileMap.get("data");
		String[] tmpIndex = byLevelTileMap.get("nm").toString()
				.split(",");
		// 起点、终点
		int startIndex = Integer.parseInt(tmpIndex[0]);
		int endIndex = Integer.parseInt(tmpIndex[1]);
		Map tileIds = new HashMap();
		// Child keys are built as in layoutPoiLabels; key "3_5" gives "5_9", "5_10", "6_9" and
		// "6_10".
		if(zm%2 == 1){		
			String[] ztlevel = cacheKey.split("_");
			int y = Integer.parseInt(ztlevel[1]);
			int x = Integer.parseInt(ztlevel[0]);
			x = x*2 ;
			y = y*2 ;
			tileIds.put("tf", (x-1)+"_"+(y-1));
			tileIds.put("tr", (x-1)+"_"+(y));
			tileIds.put("bf", (x)+"_"+(y-1));
			tileIds.put("br", (x)+"_"+(y));	
			// These puts always set the four child keys to null, which drops any lists already
			// stored under them.
			allLables.put((x-1)+"_"+(y-1), null);
			allLables.put((x-1)+"_"+(y), null);
			allLables.put((x)+"_"+(y-1), null);
			allLables.put((x)+"_"+(y), null);
		}
		// begin is the first byte of the record being read.
		int begin = startIndex;
		for (int i = startIndex; i < endIndex; i++) {
			try{
			// 标注分隔符'+'
			if (data[i] == '+') {
				
				// The record spans from begin to just before the separator.
				byte[] labelRecord = new byte[i - begin];
				System.arraycopy(data, begin, labelRecord, 0, i-begin);
				// A null label, meaning a flag hidden at this zoom, is skipped.
				LabelItem label = buildLabel(cacheKey,zm,labelRecord);
				
				if(label!=null){
					// The x and y values were already doubled inside buildLabel, so the quadrant
					// split compares them against 256 directly.
					if(zm%2 == 1){
						// 分配到下一层级的四个瓦片之一
						String tile = "";
						if(label.x<=256){
							if(label.y<=256){
								tile="tf";
							}else{
								tile="bf";
								label.y -= 256;
							}
						}else{
							if(label.y<=256){
								tile="tr";
							}else{
								tile="br";
								label.y -= 256;
							}
							label.x-=256;							
						}
						// Maps the quadrant name to its child key.
						tile = tileIds.get(tile).toString();
						if (allLables.get(tile) == null) {
							List items = new ArrayList();
							items.add(label);
							allLables.put(tile, items);
						} else {
							((List) allLables.get(tile)).add(label);
						}
					}else{
						// Even zooms keep the label under this tile's key.
						if (allLables.get(cacheKey) == null) {
								List items = new ArrayList();
								items.add(label);
								allLables.put(cacheKey, items);
								
						} else {
								((List) allLables.get(cacheKey)).add(label);
						}
					}					

				}
				// 跳过分隔符后的第一个字节
				i++;
				// As in layoutPoiLabels, begin moves to the byte after '+', and the loop's i++
				// then steps past it.
				begin = i;
			} 
			}catch(Exception e){
				// On failure the tile's "id" is printed and the loop goes on; begin is not moved,
				// so the next record starts from the same place.
				System.out.println(byLevelTileMap.get("id"));
				e.printStackTrace();
			} 
		}
	}
}
