/*
 * Keeps one RGB_565 bitmap covering a grid of 256-pixel tiles around the map centre taken from
 * MapOverlayLayout.mapBounds, and places this layout so that the centre point sits mid-screen.
 * initialize and updateViewport size the grid, then call updateLayoutPosition and refreshTiles,
 * which keeps, shifts or rescales the old pixels, stamps blank tiles into cells needing content
 * and starts tile loading. layoutOverlays puts each visible tile's cached overlay icons into
 * MapOverlayLayout.baseTileView, using addOverlay's collision grid to drop icons covered by ones
 * with precedence. Nearly all state is static, so every instance shares the buffer, the tile image
 * and the caches.
 */
package com.ixdaza.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.helper.AppState;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.PoiTipView;
import com.ixdaza.h.TipView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图瓦片视图。
 * <p>
 * 在一张缓冲位图上绘制 256x256 的地图瓦片，
 * 并按瓦片管理覆盖层图标的位置与相互遮挡。
 * </p>
 */
public final class TileMapView extends AbsoluteLayout {

    /**
     * 瓦片大小（像素）
     */
    public static int tileSize = 256;

    /**
     * 缩放后的瓦片大小
     */
    private static int scaledTileSize = 256;

    /**
     * 视图容器尺寸
     */
    public static int viewHeight = 0;
    public static int viewWidth = 0;

    /**
     * 视图偏移量
     */
    public static int offsetY = 0;
    public static int offsetX = 0;

    /**
     * 中心瓦片两侧各显示的瓦片数
     */
    public static int tileRadiusX = 0;
    public static int tileRadiusY = 0;

    /**
     * 瓦片覆盖层缓存
     * Key: "行号_列号" (如 "123_456")
     * Value: 该瓦片上的覆盖层 ImageView 列表
     */
    public static LinkedHashMap tileCache = new LinkedHashMap();

    private static HashMap tileIndexMap = null;

    /**
     * 256x256 tile filled with the map background colour; refreshTiles stamps it into cells whose
     * content must be reloaded, and rebuilds it through initBlankTile while it is null.
     */
    public static Bitmap blankTile = null;
    private static HashMap tileTags = new HashMap();
    /**
     * Maps each visible "row_column" key to the {left, top} pixel position of that tile in the
     * unscaled buffer; replaced on every full refresh in refreshTiles and read by both overlay
     * layout passes.
     */
    public static HashMap tileOffsets = null;
    /**
     * Reverse lookup of tileTimestamps, from the millisecond time string to the tile key;
     * refreshTiles removes a key's old entry before adding its new one.
     */
    private static HashMap tileKeyByTime = new HashMap();
    /**
     * Per-tile state string keyed "row_column"; refreshTiles keeps only entries for tiles still in
     * the grid and sets "0" for each tile whose pixels were blanked or rescaled.
     */
    public static HashMap tileState = new HashMap();
    /**
     * Collision grid for overlay placement, keyed "cellX_cellY" over cells of gridCellWidth by
     * gridCellHeight pixels; each value is a list of int[6] boxes {left, top, right+3, bottom+3,
     * index into overlayViews, priority}. Cleared at the start of every refreshTiles.
     */
    private static Map tileGrid = new HashMap();
    /**
     * Set by the constructor when the reported memory is under 200 MB; it forces tileRadiusX to 1
     * and makes zoom changes clear the buffer instead of drawing a rescaled transition.
     */
    public static boolean smallMap = false;
    private static ImageView[][] tileViews = null;


    /**
     * Draws into tileBitmap; reassigned whenever tileBitmap is reallocated so that both refer to
     * the same buffer.
     */
    public static Canvas canvas = null;
    /**
     * Map background colour; 0 means not read yet, so initBlankTile reads it from AppState.config
     * on first use.
     */
    private static int backgroundColor = 0;

    /**
     * Display scale applied to the unscaled buffer; viewWidth, viewHeight and overlay positions
     * are multiplied by it.
     */
    public static float scale = 1.0f;

    private static Matrix matrix = new Matrix();
    private static double[] tileBoundsX = null;

    private static double[] tileBoundsY = null;
    private static int anchorX = 0;
    private static int anchorY = 0;
    private static int anchorZ = 0;

    private static boolean firstLoad = true;

    /**
     * The ImageView that shows tileBitmap; being static, it can still be a child of another
     * TileMapView, which the unchanged-grid path in refreshTiles handles.
     */
    public static android.widget.ImageView tileImage = null;
    static Bitmap tileBitmap = null;
    /**
     * Unscaled buffer size in pixels, (2*tileRadiusX+1)*256 wide; for example tileRadiusX 2 gives
     * 1280.
     */
    private static int bufferWidth = 0;

    private static int bufferHeight = 0;

    /**
     * Inclusive tile index range of the buffer: the centre cell from mapBounds[0] and mapBounds[1]
     * plus or minus tileRadiusX and tileRadiusY.
     */
    public static int minCellX = 0;
    private static int maxCellX = 0;
    public static int minCellY = 0;

    private static int maxCellY = 0;
    /**
     * Cell range of the last full refresh; prevMinCellX stays 0 until one happens, which
     * refreshTiles reads as having no old frame to shift.
     */
    private static int prevMinCellX = 0;
    private static int prevMinCellY = 0;

    private static int cellCount = 0;
    private static int scratchIndex1 = 0;
    private static int scratchIndex2 = 0;
    private static int scratchIndex3 = 0;
    private static int scratchIndex4 = 0;
    private static int scratchIndex5 = 0;

    private static int scratchIndex6 = 0;
    private static int scratchIndex7 = 0;
    private static int scratchIndex8 = 0;
    private static int prevMaxCellX = 0;

    private static int prevMaxCellY = 0;
    /**
     * Values of the last full refresh, compared by refreshTiles to choose between rebuilding,
     * shifting, rescaling or only re-laying overlays.
     */
    private static float lastScale = 0.0f;
    private static int lastOffsetX = 0;
    private static int lastOffsetY = 0;
    private static int lastZoomLevel = 0;
    private static List pendingList = new ArrayList();
    private static String lastMapId = "";
    private static long lastUpdateTime = 0L;
    /**
     * Tile keys "row_column" of the buffer in spiral order from the centre tile outward, so
     * overlays of central tiles are registered first in the collision grid.
     */
    public static List visibleTileKeys = new ArrayList();

    /**
     * Screen rectangle in map pixels, half a screen either side of the centre pixel mapBounds[4],
     * mapBounds[5]; layoutOverlays only places icons for tiles meeting it.
     */
    public static int viewMinX = 0;
    public static int viewMinY = 0;
    public static int viewMaxX = 0;
    public static int viewMaxY = 0;
    /**
     * Buffer size of the last full refresh; 0 before the first one, so the first full refresh
     * always reallocates the buffer.
     */
    private static int lastBufferWidth = 0;
    private static int lastBufferHeight = 0;
    /**
     * Collision grid cell size in scaled pixels; an overlay at x 250, y 130 falls in cell "2_2".
     */
    private static int gridCellWidth = 100;
    private static int gridCellHeight = 60;

    /**
     * 已放置的覆盖层视图，下标记录在 tileGrid 的碰撞框中
     */
    private static List overlayViews = new ArrayList();
    public static Handler tileLoadHandler = new TileBitmapDrawHandler();
    private static Handler updateHandler = new TileDecodeHandler();
    public static Handler refreshHandler = new OverlayLayoutHandler();
    private static HashMap tileTimestamps = new HashMap();
    private static int unusedCellSize = 40;
    private static Handler cleanupHandler = new TileDrawHandler();
    public android.widget.ImageView locationMarker = null;
    public PoiTipView poiLabel = null;
    public PoiTipView stopLabel = null;
    private TipView tipView = null;
    public PoiTipView overlayLayer = null;
    public PoiTipView trafficLayer = null;
    public PoiTipView satelliteLayer = null;
    public TipView locationTip = null;
    public StationInfo currentStation = new StationInfo();
    private android.widget.ImageView placeholderView = new android.widget.ImageView(getContext());
    private boolean firstDraw = true;
    private boolean drawEnabled = true;
    private HashMap tileMetaCache = null;
    /**
     * Extra tile rings kept beyond half the screen on each side; raised to 2 by the second
     * constructor.
     */
    private int radiusPadding = 1;
    private Handler redrawHandler = new RefreshHandler(this);
    private Handler refreshCellHandler = new CoordinateUpdateHandler(this);

    public TileMapView(Context context) {
        super(context);
    }

    /**
     * Sets radiusPadding to 2 when RequestBuilder.imei parses above 4, and smallMap when
     * mapIndex.memoryMb is under 200, before initialize recomputes the radii and sizes with both
     * applied and draws the first frame. Integer.parseInt throws NumberFormatException on a value
     * that is not a number.
     */
    public TileMapView(Context context, byte initMode) {
        this(context);
        if (Integer.parseInt(RequestBuilder.imei) > 4) {
            radiusPadding = 2;
        }
        // Example: screenWidth 720 gives 720/256 = 2, halved to 1, plus padding 1, so tileRadiusX
        // 2 and a five-tile-wide buffer of 1280 pixels.
        tileRadiusX = mapIndex.screenWidth / tileSize / 2 + radiusPadding;
        tileRadiusY = mapIndex.screenHeight / tileSize / 2 + radiusPadding;
        if (mapIndex.memoryMb < 200) {
            smallMap = true;
        }
        bufferWidth = (tileRadiusX * 2 + 1) * tileSize;
        bufferHeight = (tileRadiusY * 2 + 1) * tileSize;
        viewWidth = (int) (bufferWidth * scale);
        viewHeight = (int) (bufferHeight * scale);
        tileViews = null;
        // initialize(true) draws the first frame and, on the full-refresh path, calls
        // TileLoader.enableFullLoad instead of starting a loader thread; initBlankTile then builds
        // the blank tile again.
        initialize(true);
        initBlankTile();
    }

    /**
     * 从起始格子开始按螺旋顺序生成网格内的瓦片键（"行_列"）。
     */
    private static List buildTileKeys(int columns, int rows, int column, int row, int columnOffset, int rowOffset) {
        // Walks a square spiral from (column, row): one step right, one down, then two left, two
        // up, three right, three down and so on, with radius the leg length and delta the
        // direction. Cells outside the columns by rows grid are stepped over but not added.
        // Example in a 5x5 grid from (2,2): (2,2), (3,2), (3,3), (2,3), (1,3), (1,2), (1,1) and
        // onward.
        List keys = new ArrayList();
        int radius = 1;
        int count = 0;
        int delta = 1;
        while (true) {
            for (int i = 0; Math.abs(i * delta) < radius; i += delta) {
                if (column < columns && row < rows && column >= 0 && row >= 0) {
                    // Keys are absolute tile indices, row first: row 2 and column 3 with rowOffset
                    // 98 and columnOffset 198 give "100_201".
                    keys.add(new StringBuilder(String.valueOf(rowOffset + row))
                            .append("_").append(columnOffset + column).toString());
                    ++count;
                }
                column += delta;
            }
            for (int j = 0; Math.abs(j * delta) < radius; j += delta) {
                if (column < columns && row < rows && column >= 0 && row >= 0) {
                    keys.add(new StringBuilder(String.valueOf(rowOffset + row))
                            .append("_").append(columnOffset + column).toString());
                    ++count;
                }
                row += delta;
            }
            delta = -delta;
            // Checked only after both legs; because the spiral never revisits a cell, the steps
            // left in the final turn are off-grid and add nothing.
            if (count >= columns * rows) {
                return keys;
            }
            ++radius;
        }
    }

    /**
     * 在碰撞网格中登记覆盖层的矩形。
     * 与相邻格子中已登记的矩形重叠时，若已有矩形优先，返回 true；否则移除被遮挡的视图。
     */
    public static boolean addOverlay(int cellX, int cellY, int left, int top, int right, int bottom, int priority, ImageView view) {
        // cellKey is the overlay's own cell; only that cell gets a new box list when none exists,
        // while neighbours get a box only if they already hold a list.
        String cellKey = new StringBuilder(String.valueOf(cellX)).append("_").append(cellY).toString();
        // All nine cells around the overlay's cell are searched, so boxes registered in
        // neighbouring cells are still tested against an overlay near a cell edge.
        for (int x = cellX - 1; x <= cellX + 1; x++) {
            for (int y = cellY - 1; y <= cellY + 1; y++) {
                String key = new StringBuilder(String.valueOf(x)).append("_").append(y).toString();
                if (tileGrid.get(key) != null) {
                    List boxes = (List) tileGrid.get(key);
                    for (int k = 0; k < boxes.size(); k++) {
                        int[] box = (int[]) boxes.get(k);
                        // Closed-interval overlap test against the stored box, whose right and
                        // bottom carry 3 extra pixels. Example: new box 100..140 by 50..70 against
                        // stored 120..163 by 60..83 overlaps, since 140 >= 120, 100 <= 163, 50 <=
                        // 83 and 70 >= 60.
                        if (right >= box[0] && left <= box[2] && top <= box[3] && bottom >= box[1]) {
                            // A smaller priority number wins: if the new one is equal or larger
                            // the stored overlay keeps its place and true tells the caller not to
                            // show the new view; otherwise the stored view is removed from
                            // baseTileView and the search goes on.
                            if (priority >= box[5]) {
                                return true;
                            }
                            ImageView hidden = (ImageView) overlayViews.get(box[4]);
                            MapOverlayLayout.baseTileView.removeView(hidden);
                        }
                    }
                    // The new box is appended to this existing neighbour list too, with its own
                    // entry in overlayViews whose index goes in box[4], so one view can be
                    // recorded in several cells.
                    int[] box = new int[6];
                    box[0] = left;
                    box[1] = top;
                    box[2] = right + 3;
                    box[3] = bottom + 3;
                    box[5] = priority;
                    overlayViews.add(view);
                    box[4] = overlayViews.size() - 1;
                    boxes.add(box);
                    tileGrid.put(key, boxes);
                } else if (cellKey.equals(key)) {
                    List boxes = new ArrayList();
                    int[] box = new int[6];
                    box[0] = left;
                    box[1] = top;
                    box[2] = right + 3;
                    box[3] = bottom + 3;
                    box[5] = priority;
                    overlayViews.add(view);
                    box[4] = overlayViews.size() - 1;
                    boxes.add(box);
                    tileGrid.put(key, boxes);
                }
            }
        }
        // false means the overlay was registered and no stored overlay with precedence overlaps
        // it, so the caller shows it.
        return false;
    }

    /**
     * 初始化空白瓦片
     * 创建以背景色填充的空白瓦片图片
     */
    private static void initBlankTile() {
        Canvas canvas;
        try {
            // The colour is read once; later calls reuse it.
            if (TileMapView.backgroundColor == 0) {
                TileMapView.backgroundColor = AppState.config.getColor(AppState.language + ".map.bgcolor");
            }
            // RGB_565 is the same format as the tile buffer.
            TileMapView.blankTile = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
            canvas = new Canvas(blankTile);
            canvas.drawColor(backgroundColor);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
    }

    /**
     * 更新布局位置
     */
    private void updateLayoutPosition(int bufferOffsetX, int bufferOffsetY) {
        // mapBounds[2] and mapBounds[3] are multiplied by the scaled tile size, giving a pixel
        // distance into the centre tile.
        int centerOffsetX = (int) (MapOverlayLayout.mapBounds[2] * (tileSize * scale));
        int centerOffsetY = (int) (MapOverlayLayout.mapBounds[3] * (tileSize * scale));
        int marginX = -((viewWidth - mapIndex.screenWidth) / 2);
        // The offset puts buffer point tileRadiusX*256 + mapBounds[2]*256 (at scale 1) at
        // mid-screen. Example: screen 720, buffer 1280, mapBounds[2] 0.25: marginX -280, offsetX =
        // 128 - 64 - 280 = -216, and buffer x 576 lands at 576 - 216 = 360.
        TileMapView.offsetX = (int) (TileMapView.tileSize * TileMapView.scale) / 2 - centerOffsetX + marginX;
        TileMapView.offsetY = -((TileMapView.viewHeight - mapIndex.screenHeight) / 2) + ((int) (TileMapView.tileSize * TileMapView.scale) / 2 - centerOffsetY);
        // The caller's deltas are added after centring; initialize passes 0, 0.
        TileMapView.offsetX += bufferOffsetX;
        TileMapView.offsetY += bufferOffsetY;
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, offsetX, offsetY);
        setLayoutParams(layoutParams);
        // Each overlay container gets the full view size at 0,0 of its parent; any that is null is
        // skipped.
        if (MapOverlayLayout.overlayTileView != null) {
            AbsoluteLayout.LayoutParams overlayParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0);
            MapOverlayLayout.overlayTileView.setLayoutParams(overlayParams);
        }
        if (MapOverlayLayout.baseTileView != null) {
            AbsoluteLayout.LayoutParams overlayContainerParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0);
            MapOverlayLayout.baseTileView.setLayoutParams(overlayContainerParams);
        }
        if (MapOverlayLayout.busOverlay != null) {
            AbsoluteLayout.LayoutParams busOverlayParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0);
            MapOverlayLayout.busOverlay.setLayoutParams(busOverlayParams);
        }
    }

    /**
     * Rebuilds the tile buffer when the zoom level or the top-left cell changed since the last
     * full refresh; otherwise it only re-attaches the image and re-lays overlays if the scale or
     * centre pixel moved. mapBounds[0], [1] give the centre cell and [4], [5] the centre in map
     * pixels. skipBlankFill true makes a full refresh end with TileLoader.enableFullLoad instead
     * of a TileLoaderRunnable thread; a failed pan copy forces the thread.
     */
    private void refreshTiles(boolean skipBlankFill) {
        int centerCellX = (int) MapOverlayLayout.mapBounds[0];
        int centerCellY = (int) MapOverlayLayout.mapBounds[1];
        // Cleared on every call, so collision boxes from the previous overlay layout never block
        // the next one.
        TileMapView.tileGrid = new HashMap();
        int centerPixelX = (int) MapOverlayLayout.mapBounds[4];
        int centerPixelY = (int) MapOverlayLayout.mapBounds[5];
        TileMapView.minCellX = centerCellX - TileMapView.tileRadiusX;
        TileMapView.maxCellX = centerCellX + TileMapView.tileRadiusX;
        TileMapView.minCellY = centerCellY - TileMapView.tileRadiusY;
        TileMapView.maxCellY = TileMapView.tileRadiusY + centerCellY;
        TileMapView.viewMinX = centerPixelX - mapIndex.screenWidth / 2;
        TileMapView.viewMinY = centerPixelY - mapIndex.screenHeight / 2;
        TileMapView.viewMaxX = mapIndex.screenWidth / 2 + centerPixelX;
        TileMapView.viewMaxY = mapIndex.screenHeight / 2 + centerPixelY;
        // Zoom level and top-left cell decide the path; a change of scale or centre pixel alone
        // takes the lighter else branch.
        if (TileMapView.lastZoomLevel != mapIndex.zoomLevel || TileMapView.prevMinCellX != TileMapView.minCellX || TileMapView.prevMinCellY != TileMapView.minCellY) {
            int shiftY;
            int shiftX;
            // shiftX is how many tiles the old content moves right: with minCellX going from 98 to
            // 99 it is -1, so pixels move 256 to the left.
            if (TileMapView.prevMinCellX > 0) {
                shiftX = TileMapView.prevMinCellX - TileMapView.minCellX;
                shiftY = TileMapView.prevMinCellY - TileMapView.minCellY;
            } else {
                shiftY = 0;
                shiftX = 0;
            }

            TileMapView.lastUpdateTime = new Date().getTime();
            int rows = TileMapView.maxCellY - TileMapView.minCellY + 1;
            int columns = TileMapView.maxCellX - TileMapView.minCellX + 1;
            TileMapView.cellCount = rows * columns + 2;
            // A new zoom level or a missing tile image drops all cached overlays, since keys at
            // another zoom name other tiles.
            if (TileMapView.tileImage == null || TileMapView.lastZoomLevel != mapIndex.zoomLevel) {
                TileMapView.tileCache = new LinkedHashMap();
                if (TileMapView.tileImage == null) {
                    try {
                        // Missing tile image: allocate the buffer, its canvas and the ImageView,
                        // then paint the background.
                        TileMapView.tileBitmap = Bitmap.createBitmap(TileMapView.bufferWidth, TileMapView.bufferHeight, Bitmap.Config.RGB_565);
                        TileMapView.canvas = new Canvas(TileMapView.tileBitmap);
                        if (this.indexOfChild(TileMapView.tileImage) == -1) {
                            TileMapView.tileImage = new ImageView(this.getContext());
                            this.addView(TileMapView.tileImage);
                        }

                        TileMapView.backgroundColor = AppState.config.getColor(AppState.language + ".map.bgcolor");
                        TileMapView.canvas.drawColor(TileMapView.backgroundColor);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                    }
                } else if (!TileMapView.smallMap && TileMapView.lastZoomLevel < mapIndex.zoomLevel) {
                    // 放大：取旧缓冲中心区域放大两倍作为过渡
                    Matrix zoomMatrix = new Matrix();
                    zoomMatrix.postScale(2.0F, 2.0F);
                    int oldCenterX = TileMapView.prevMinCellX + TileMapView.tileRadiusX;
                    int oldCenterY = TileMapView.prevMinCellY + TileMapView.tileRadiusY;
                    // Source is a 512x512 square centred on the old centre tile, starting half a
                    // tile left of it; doubled it becomes 1024x1024. Example: tileRadiusX 2 gives
                    // srcX 384, covering 384..896 around the tile centre at 640.
                    int srcX = TileMapView.tileRadiusX * 256 - 128;
                    int srcY = TileMapView.tileRadiusY * 256 - 128;
                    // Destination, in new buffer pixels, is cell 2*oldCenterX-2 relative to
                    // minCellX; with oldCenterX 100 and minCellX 198 it is (200-2)*256 - 198*256 =
                    // 0.
                    int destX = (oldCenterX * 2 - 2) * 256 - TileMapView.minCellX * 256;
                    int destY = (oldCenterY * 2 - 2) * 256 - TileMapView.minCellY * 256;
                    Bitmap zoomed = Bitmap.createBitmap(TileMapView.tileBitmap, srcX, srcY, 512, 512, zoomMatrix, true);
                    zoomed.getWidth();
                    zoomed.getHeight();
                    // Clearing first leaves background wherever the enlarged block does not reach.
                    TileMapView.canvas.drawColor(TileMapView.backgroundColor);
                    TileMapView.canvas.drawBitmap(zoomed, (float) destX, (float) destY, null);
                    TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
                } else if (!TileMapView.smallMap && TileMapView.lastZoomLevel > mapIndex.zoomLevel) {
                    // 缩小：将旧缓冲整体缩小一半作为过渡
                    Matrix zoomMatrix = new Matrix();
                    zoomMatrix.postScale(0.5F, 0.5F);
                    // The whole old buffer is halved and drawn at (prevMinCellX - 2*minCellX +
                    // 1)*128; prevMinCellX 198 and minCellX 98 give 3*128 = 384.
                    int newOriginX = TileMapView.minCellX * 2 - 1;
                    int newOriginY = TileMapView.minCellY * 2 - 1;
                    int destX = TileMapView.prevMinCellX * 128 - newOriginX * 128;
                    int destY = TileMapView.prevMinCellY * 128 - newOriginY * 128;
                    Bitmap zoomed = Bitmap.createBitmap(TileMapView.tileBitmap, 0, 0, TileMapView.bufferWidth, TileMapView.bufferHeight, zoomMatrix, true);
                    zoomed.getWidth();
                    zoomed.getHeight();
                    TileMapView.canvas.drawColor(TileMapView.backgroundColor);
                    TileMapView.canvas.drawBitmap(zoomed, (float) destX, (float) destY, null);
                    TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
                } else {
                    // Small-map zoom change: no rescaled transition, only background.
                    TileMapView.canvas.drawColor(TileMapView.backgroundColor);
                }
            }
            // The buffer is reallocated when its size differs from the last drawn frame, such as
            // after the tile radius was recomputed. The new buffer holds no old pixels to shift.
            if (TileMapView.lastBufferWidth != TileMapView.bufferWidth || TileMapView.lastBufferHeight != TileMapView.bufferHeight) {
                shiftX = shiftY = 0;
                TileMapView.tileBitmap = Bitmap.createBitmap(TileMapView.bufferWidth, TileMapView.bufferHeight, Bitmap.Config.RGB_565);
                TileMapView.canvas = new Canvas(TileMapView.tileBitmap);
                TileMapView.canvas.drawColor(TileMapView.backgroundColor);
                TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
                // The ImageView is replaced as well; the new one receives the bitmap at the end of
                // the full refresh.
                this.removeView(TileMapView.tileImage);
                TileMapView.tileImage = new ImageView(this.getContext());
                this.addView(TileMapView.tileImage);
            }

            // The image always fills the whole scaled view at 0,0, so buffer pixel x appears at
            // x*scale.
            AbsoluteLayout.LayoutParams imageParams = new AbsoluteLayout.LayoutParams(TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
            TileMapView.tileImage.setLayoutParams(imageParams);

            boolean shifted;
            // Panning reuses pixels only within the same cityCode and zoom; otherwise shifted
            // stays false and every tile is reset below.
            if (TileMapView.lastMapId.equals(mapIndex.cityCode) && TileMapView.lastZoomLevel == mapIndex.zoomLevel && (shiftX != 0 || shiftY != 0)) {
                // 平移：把旧缓冲中仍可见的部分挪到新位置
                int shiftPixelsX = TileMapView.tileSize * shiftX;
                int shiftPixelsY = TileMapView.tileSize * shiftY;
                int srcX = 0;
                int srcY = 0;
                // With a negative shift pixels come from -shift and go to 0, with a positive one
                // they come from 0 and go to shift. Example: buffer 1280 and shiftX -1 copy x
                // 256..1280 to 0..1024.
                if (shiftPixelsX > 0) {
                    srcX = 0;
                } else if (shiftPixelsX < 0) {
                    srcX = -shiftPixelsX;
                }

                if (shiftPixelsY > 0) {
                    srcY = 0;
                } else if (shiftPixelsY < 0) {
                    srcY = -shiftPixelsY;
                }

                // Buffer sizes are equal here, because a size change zeroes the shifts above, so
                // the margins are 0 and the copy spans the buffer minus the shift.
                int marginY = (TileMapView.bufferHeight - TileMapView.lastBufferHeight) / 2;
                int copyWidth = (TileMapView.bufferWidth - TileMapView.lastBufferWidth) / 2 + (TileMapView.lastBufferWidth - Math.abs(shiftPixelsX));
                int copyHeight = marginY + (TileMapView.lastBufferHeight - Math.abs(shiftPixelsY));
                // A shift of the whole buffer or more leaves nothing to copy, but shifted is still
                // set, so only cells outside the previous range are blanked below.
                if (copyWidth > 0 && copyHeight > 0) {
                    try {
                        int destX = shiftPixelsX < 0 ? 0 : shiftPixelsX;
                        int destY = shiftPixelsY < 0 ? 0 : shiftPixelsY;
                        // The strip is copied out first because source and destination are the
                        // same bitmap.
                        Bitmap part = Bitmap.createBitmap(TileMapView.tileBitmap, srcX, srcY, copyWidth, copyHeight);
                        TileMapView.canvas.drawBitmap(part, (float) destX, (float) destY, null);
                        part.recycle();
                        TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        e.printStackTrace();
                        // After a failed copy the refresh ends by starting a TileLoaderRunnable
                        // thread instead of calling TileLoader.enableFullLoad.
                        skipBlankFill = false;
                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                        skipBlankFill = false;
                    }
                }
                shifted = true;
            } else {
                shifted = false;
            }

            TileMapView.tileOffsets = new HashMap();
            // The spiral starts at grid index (tileRadiusX, tileRadiusY), the centre tile.
            TileMapView.visibleTileKeys = TileMapView.buildTileKeys(columns, rows, TileMapView.tileRadiusX, TileMapView.tileRadiusY, TileMapView.minCellX, TileMapView.minCellY);
            // Only entries of tiles still in the grid survive, inserted in spiral order.
            LinkedHashMap keptCache = new LinkedHashMap();
            HashMap keptState = new HashMap();

            for (int i = 0; i < TileMapView.visibleTileKeys.size(); ++i) {
                String key = TileMapView.visibleTileKeys.get(i).toString();
                if (TileMapView.tileCache.get(key) != null) {
                    keptCache.put(key, TileMapView.tileCache.get(key));
                }

                if (TileMapView.tileState.get(key) != null) {
                    keptState.put(key, TileMapView.tileState.get(key));
                }
            }

            TileMapView.tileCache = keptCache;
            TileMapView.tileState = keptState;
            if (TileMapView.blankTile == null) {
                TileMapView.initBlankTile();
            }

            // Each visible key gets a fresh millisecond stamp, with its old reverse entry removed
            // first.
            for (int i = 0; i < TileMapView.visibleTileKeys.size(); ++i) {
                String key = TileMapView.visibleTileKeys.get(i).toString();
                if (TileMapView.tileTimestamps.get(key) != null) {
                    TileMapView.tileKeyByTime.remove(TileMapView.tileTimestamps.get(key).toString());
                    TileMapView.tileTimestamps.remove(key);
                }

                long time = new Date().getTime();
                TileMapView.tileKeyByTime.put("" + time, key);
                TileMapView.tileTimestamps.put(key, "" + time);
                String[] parts = key.split("_");
                int row = Integer.parseInt(parts[0]);
                int column = Integer.parseInt(parts[1]);
                if (TileMapView.minCellX <= column && column <= TileMapView.maxCellX && TileMapView.minCellY <= row && row <= TileMapView.maxCellY) {
                    // Buffer pixel position at scale 1: a tile two rows below minCellY has top
                    // 512.
                    int left = (column - TileMapView.minCellX) * TileMapView.tileSize;
                    int top = (row - TileMapView.minCellY) * TileMapView.tileSize;
                    int[] position = new int[]{left, top};
                    TileMapView.tileOffsets.put(key, position);
                    // A tile is reset when nothing was shifted, the zoom changed, or it lies
                    // outside the previous range and so was not among the moved pixels. After a
                    // zoom change the blank tile is not drawn, leaving the rescaled transition
                    // visible, while its state still becomes "0".
                    if (!shifted || TileMapView.lastZoomLevel != mapIndex.zoomLevel || column < TileMapView.prevMinCellX || column > TileMapView.prevMaxCellX || row < TileMapView.prevMinCellY || row > TileMapView.prevMaxCellY) {
                        if (TileMapView.lastZoomLevel == mapIndex.zoomLevel) {
                            TileMapView.canvas.drawBitmap(TileMapView.blankTile, (float) left, (float) top, null);
                        }

                        TileMapView.tileState.put(row + "_" + column, "0");
                    }
                }
            }

            // The last* and prev* values below are written only after every comparison above has
            // used the previous frame's values.
            TileMapView.layoutOverlays();
            TileMapView.lastOffsetX = centerPixelX;
            TileMapView.lastOffsetY = centerPixelY;
            TileMapView.lastZoomLevel = mapIndex.zoomLevel;
            TileMapView.lastMapId = mapIndex.cityCode;
            TileMapView.lastBufferHeight = TileMapView.bufferHeight;
            TileMapView.lastBufferWidth = TileMapView.bufferWidth;
            TileMapView.lastScale = TileMapView.scale;
            TileMapView.prevMinCellX = TileMapView.minCellX;
            TileMapView.prevMinCellY = TileMapView.minCellY;
            TileMapView.prevMaxCellX = TileMapView.maxCellX;
            TileMapView.prevMaxCellY = TileMapView.maxCellY;
            TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
            this.firstDraw = false;
            if (skipBlankFill) {
                TileLoader.enableFullLoad();
            } else {
                (new Thread(new TileLoaderRunnable(this))).start();
            }
        } else {
            // This unchanged-grid path re-attaches the tile image, taking it out of the last
            // layout's view. When the scale or the centre pixel moved it lays out overlays again
            // and loads the tiles that came into view.
            if (this.indexOfChild(TileMapView.tileImage) == -1) {
                if (TileMapView.tileImage.getParent() != null)
                    ((TileMapView) TileMapView.tileImage.getParent()).removeView(TileMapView.tileImage);
                this.addView(TileMapView.tileImage);
                AbsoluteLayout.LayoutParams imageParams = new AbsoluteLayout.LayoutParams(TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
                TileMapView.tileImage.setLayoutParams(imageParams);
            }

            if (TileMapView.lastScale != TileMapView.scale || TileMapView.lastOffsetX != centerPixelX || TileMapView.lastOffsetY != centerPixelY) {
                TileMapView.layoutOverlays();
                TileLoader.enableFullLoad();
            }

        }
    }

    /**
     * Rebuilds the overlay layer from scratch: empties baseTileView and overlayViews, then, for
     * each visible key in spiral order whose tile meets the screen rectangle, places that tile's
     * cached views. Tiles nearer the centre register first, so on equal priority their icons win.
     * Relies on tileGrid being cleared and tileOffsets filled by refreshTiles.
     */
    private static void layoutOverlays() {
        if (MapOverlayLayout.baseTileView != null && MapOverlayLayout.baseTileView.getChildCount() > 0) {
            MapOverlayLayout.baseTileView.removeAllViews();
        }

        TileMapView.overlayViews = new ArrayList();

        for (int idx = 0; idx < TileMapView.visibleTileKeys.size(); ++idx) {
            String key = TileMapView.visibleTileKeys.get(idx).toString();
            String[] parts = key.split("_");
            // Tile rectangle in map pixels, column from the second key part and row from the
            // first; tile "100_201" spans x 51456..51712 and y 25600..25856.
            int left = Integer.parseInt(parts[1]) * TileMapView.tileSize;
            int top = Integer.parseInt(parts[0]) * TileMapView.tileSize;
            int right = TileMapView.tileSize + left;
            int bottom = TileMapView.tileSize + top;
            if (right >= TileMapView.viewMinX && left <= TileMapView.viewMaxX && top <= TileMapView.viewMaxY) {
                try {
                    if (bottom >= TileMapView.viewMinY) {
                        if (TileMapView.tileCache.get(key) == null) {
                            // Tiles with no entry get a null one, keeping the key in the cache.
                            TileMapView.tileCache.put(key, null);
                        } else {
                            TileMapView.tileCache.get(key);

                            try {
                                if (TileMapView.tileCache.get(key) != null) {
                                    List views = (List) TileMapView.tileCache.get(key);
                                    if (views != null && views.size() > 0) {
                                        for (int i = 0; i < views.size(); ++i) {
                                            try {
                                                ImageView view = (ImageView) views.get(i);
                                                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
                                                // Tags are '^'-separated: [0],[1] offset inside the
                                                // tile, [2],[3] width and height, [4] min zoom, [8]
                                                // priority; updateOverlayPositions also reads [7] as
                                                // the tile key.
                                                String[] tags = view.getTag().toString().split("\\^");
                                                int offsetInTileX = Integer.parseInt(tags[0]);
                                                int offsetInTileY = Integer.parseInt(tags[1]);
                                                int minzoom = Integer.parseInt(tags[4]);
                                                int priority = Integer.parseInt(tags[8]);
                                                if (tags[5].equals("\u752f\u54e5\u555b\u74ba\ue21c\u73ef")) {
                                                    System.out.println(tags[5]);
                                                }

                                                int[] offsets = (int[]) TileMapView.tileOffsets.get(key);
                                                // Position in the scaled view is (offset in tile +
                                                // tile buffer offset) * scale. Example: offset
                                                // 40,100 in a tile at 512,256 with scale 1.5 gives
                                                // 828, 534, collision cell "8_8".
                                                int newX = (int) ((float) (offsetInTileX + offsets[0]) * TileMapView.scale);
                                                int newY = (int) ((float) (offsets[1] + offsetInTileY) * TileMapView.scale);
                                                params.x = newX;
                                                params.y = newY;
                                                int width = Integer.parseInt(tags[2]);
                                                int height = Integer.parseInt(tags[3]);
                                                // Collision uses the unnudged position and the
                                                // unscaled width and height; true means an
                                                // overlapping icon with precedence keeps the place
                                                // and this view is not added.
                                                if (!TileMapView.addOverlay(newX / TileMapView.gridCellWidth, newY / TileMapView.gridCellHeight, newX, newY, newX + width, newY + height, priority, view)) {
                                                    // Icons with min zoom below 12 are nudged by 10 and
                                                    // 30 pixels per unit of scale above 1; at scale 1.5
                                                    // that is +5, +15.
                                                    if (minzoom < 12) {
                                                        params.x = (int) ((float) newX + 10.0F * (TileMapView.scale - 1.0F));
                                                        params.y = (int) ((float) newY + 30.0F * (TileMapView.scale - 1.0F));
                                                    }
                                                    view.setLayoutParams(params);
                                                    if (MapOverlayLayout.baseTileView.indexOfChild(view) == -1) {
                                                        MapOverlayLayout.baseTileView.addView(view);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

    }

    /**
     * 更新覆盖层的位置（用于缩放）
     * 仅更新覆盖层的位置，不重新创建覆盖层
     */
    private static void updateOverlayPositions() {
        // Repositions the views already in baseTileView for the current scale with the same
        // formula and nudge as layoutOverlays, finding the tile through tag [7] in tileOffsets;
        // children that are not ImageViews are skipped. No collision test runs, so the set of
        // shown icons stays as the last layout left it.
        for (int i = 0; i < MapOverlayLayout.baseTileView.getChildCount(); i++) {
            if (MapOverlayLayout.baseTileView.getChildAt(i) instanceof ImageView) {
                ImageView overlayView = (ImageView) MapOverlayLayout.baseTileView.getChildAt(i);
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) overlayView.getLayoutParams();
                String[] tags = overlayView.getTag().toString().split("\\^");
                int offsetInTileX = Integer.parseInt(tags[0]);
                int offsetInTileY = Integer.parseInt(tags[1]);
                int minzoom = Integer.parseInt(tags[4]);
                int[] offsets = (int[]) TileMapView.tileOffsets.get(tags[7]);
                int newX = (int) ((offsets[0] + offsetInTileX) * TileMapView.scale);
                int newY = (int) ((offsets[1] + offsetInTileY) * TileMapView.scale);
                params.x = newX;
                params.y = newY;
                if (minzoom < 12) {
                    params.x = (int) (newX + 10 * (TileMapView.scale - 1));
                    params.y = (int) (newY + 30 * (TileMapView.scale - 1));
                }
                overlayView.setLayoutParams(params);
            }
        }
    }

    /**
     * Applies a scale without redrawing: the static scale and view sizes change, the caller's x, y
     * become the layout position directly, the tile image and baseTileView are resized, and shown
     * overlays move. Needs tileImage and MapOverlayLayout.baseTileView to be non-null. Example:
     * bufferWidth 1280 at scale 1.5 gives viewWidth 1920.
     */
    public final void applyScale(float scale, int x, int y){
        this.scale = scale;
        scaledTileSize = (int) (tileSize * scale);
        viewWidth = (int) (bufferWidth * scale);
        viewHeight = (int) (bufferHeight * scale);
        offsetX = x;
        offsetY = y;
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, offsetX, offsetY);
        this.setLayoutParams(params);

        AbsoluteLayout.LayoutParams imageParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0);
        tileImage.setLayoutParams(imageParams);

        AbsoluteLayout.LayoutParams overlayLayoutparams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0);
        MapOverlayLayout.baseTileView.setLayoutParams(overlayLayoutparams);

        updateOverlayPositions();
    }

    /**
     * Recomputes the grid for the current screen and smallMap, positions the layout with the given
     * pixel deltas and refreshes with skipBlankFill false, so a full refresh ends by starting a
     * TileLoaderRunnable thread.
     */
    public final void updateViewport(int deltaX, int deltaY) {
        tileSize =256;
        tileRadiusX = (mapIndex.screenWidth / tileSize) / 2 + radiusPadding ;
        tileRadiusY = (mapIndex.screenHeight / tileSize) / 2 + radiusPadding ;
        if(smallMap){
            // Small-map mode keeps a three-tile-wide buffer of 768 pixels whatever the screen
            // width.
            tileRadiusX = 1;
        }
        bufferWidth = (1 + 2 * tileRadiusX) * tileSize;
        bufferHeight = (1 + 2 * tileRadiusY) * tileSize;


        viewWidth = (int) (bufferWidth * scale);
        viewHeight = (int) (bufferHeight * scale);


        updateLayoutPosition(deltaX, deltaY);

        refreshTiles(false);
    }

    /**
     * Same sizing as updateViewport without a delta; refresh is passed on to refreshTiles as
     * skipBlankFill.
     */
    public final void initialize(boolean refresh)
    {
        tileSize =256;
        tileRadiusX = (mapIndex.screenWidth / tileSize) / 2 + radiusPadding ;
        tileRadiusY = (mapIndex.screenHeight / tileSize) / 2 + radiusPadding ;
        if(smallMap){
            tileRadiusX = 1;
        }
        bufferWidth = (1 + 2 * tileRadiusX) * tileSize;
        bufferHeight = (1 + 2 * tileRadiusY) * tileSize;
        viewWidth = (int) (bufferWidth * scale);
        viewHeight = (int) (bufferHeight * scale);

        updateLayoutPosition(0, 0);

        refreshTiles(refresh);
    }

}
