/*
 * Hosts the tile map and its buttons, and turns touches into panning, pinch zoom, taps and long
 * presses that pick a point. Almost all state is static and shared with other classes: mapBounds,
 * originX/originY and mapIndex.zoomLevel describe the tile grid around the map centre, while
 * TileMapView.offsetX/offsetY/scale describe how that grid is shifted and stretched on screen.
 * Every marker, label and tip is placed the same way: the point's tile info gives its tile column
 * and row relative to mapBounds plus tileRadiusX/Y, the in-tile offset is added, and the sum is
 * multiplied by scale before part of the icon size is subtracted. After bounds or scale change,
 * refreshMapView or refreshAll redraw the tip, bus route, location marker and route markers so
 * they follow the tiles. The constructor must run before any static helper, because it fills
 * context, mapView, overlayTileView and the button fields those helpers use.
 */
package com.ixdaza.mapview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaza.MapInterface.ChangeCityActivity;
import com.ixdaza.MapInterface.LacationService;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.MapLock;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;
import com.ixdaza.h.PoiTipView;
import com.ixdaza.h.RouteOverlayView;
import com.ixdaza.h.TipView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every child is positioned through AbsoluteLayout.LayoutParams with explicit x and y, computed
 * from the screen size or from tile positions.
 */
public final class MapOverlayLayout extends AbsoluteLayout {
	/**
	 * Overwritten by each constructor call; showToast, drawLocationMarker, getCellLocationJson and
	 * the other static helpers use the latest value, so none of them may run before a layout
	 * exists.
	 */
	public static Context context = null;

	/**
	 * Tile info of the map centre at the current zoom: elements 0 and 1 are cast to int and used
	 * as the centre tile's column and row, elements 2 and 3 are multiplied by tileSize to give the
	 * pixel offset inside that tile, and elements 4 and 5 are copied into originX and originY.
	 */
	public static double[] mapBounds = null;

	private static double[] previousBounds = null;

	/**
	 * Pixel origin of the grid; the constructor and zoomToLevel copy it from mapBounds[4] and [5],
	 * while refreshMapView rebuilds it from tile column plus fraction times tileSize.
	 */
	public static long originX = 0l;

	public static long originY = 0l;

	/**
	 * Outer tile view added to this layout; a one-finger drag moves it by giving it new layout
	 * params, and baseTileView and overlayTileView sit inside it so they move along.
	 */
	public static TileMapView mapView = null;

	/**
	 * Child of mapView that holds every marker, label, tip and route view; the draw methods add,
	 * move and remove views here, and a pinch clears it completely.
	 */
	public static TileMapView overlayTileView = null;

	public static TileMapView baseTileView = null;

	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP; move events are ignored while it is false, so a
	 * move with no preceding down does nothing.
	 */
	private static boolean touchActive = false;

	public static boolean addressResolved = false;

	private static int tapCount = 0;

	static ImageView enlargeButton = null;

	static ImageView deflateButton = null;

	public static ImageView prevButton = null;

	public static ImageView nextButton = null;

	private static ImageView centerMarker = null;

	public static ImageView locateButton = null;

	public static int pendingZoom = 0;

	public static boolean overlaysHidden = false;

	public static boolean busRouteShown = false;

	public static boolean mapReady = false;

	/**
	 * Finger position that the drag distance is measured from; the value -20 marks it as stale,
	 * meaning the next one-finger move re-anchors here instead of jumping. It is set to -20 by a
	 * pinch and after a tile reload.
	 */
	private float touchX = 0.0F;

	private float touchY = 0.0F;

	private float currentX = 0.0F;

	private float currentY = 0.0F;

	/**
	 * Position of the original ACTION_DOWN; unlike touchX it is never re-anchored, so the 20 px
	 * long-press cancel test and the long-press pick both use where the finger first landed.
	 */
	private float startX;

	private float startY;

	/**
	 * Becomes true once the finger drifts more than 20 px from startX/startY on either axis, at
	 * which point the pending long press is removed.
	 */
	boolean movedFar;

	boolean clickHandled;

	int clickCount;

	private static float zoomBase = 0.0F;

	private float gestureTrack = 0.0F;

	private float gestureOffset = 0.0F;

	private float pinchAnchorX = 0.0F;

	private float pinchAnchorY = 0.0F;

	private float pinchAnchorZ = 0.0F;

	private boolean firstTouch = true;

	/**
	 * TileMapView.offsetY captured at the drag anchor; each move sets the new offset to this value
	 * minus the drag distance. The same holds for downOffsetX below.
	 */
	private int downOffsetY = 0;

	private int downOffsetX = 0;

	private static boolean gestureLocked = false;

	private AbsoluteLayout.LayoutParams layoutParams = null;

	public ImageView searchBackground = null;

	private ImageView searchButton = null;

	public ImageView listButton = null;

	public ImageView searchIcon = null;

	public ImageView carModelButton = null;

	private ImageView listIcon = null;

	/**
	 * Pointer count of the latest touch event, kept so performLongClick can refuse a long press
	 * that fires while two fingers are down.
	 */
	private int pointerCount = 0;

	public static boolean nearbyMode = false;

	public static boolean locationTipHidden = false;

	public static String currentCity = "";

	private static String lastResponse = "";

	public static String selectedName = "";

	/**
	 * Index into stationList of the selected station; updateStepButtons enables or disables prev
	 * and next from it.
	 */
	public static int selectedIndex = 0;

	/**
	 * Limits the zoom-limit toast to once per gesture; it is reset on finger lift, on a two-finger
	 * down, in refreshMapView and when the pinch direction turns back.
	 */
	public static boolean maxZoomToastShown = false;

	/**
	 * Bubble for the long-pressed point, replaced by a new TipView on each accepted long press and
	 * moved by drawSelectedMarker after redraws.
	 */
	public static TipView tipView = null;

	public static StationInfo selectedStation = null;

	/**
	 * Last picked point, from a tap in pick mode or a long press; drawBusRoute puts the end
	 * station here when its longitude is 0 or above 360.
	 */
	private static double selectedLongitude = 0.0D;

	private static double selectedLatitude = 0.0D;

	public List overlayButtons = new ArrayList();

	private int defaultStep = 2;

	private View.OnClickListener listClickListener = new EmptyClickListener(this);

	private View.OnTouchListener listTouchListener = new ButtonHighlightListener(this);

	private View.OnClickListener searchIconClickListener = new FindClickListener(this);

	private View.OnClickListener listButtonClickListener = new LocateClickListener(this);

	private View.OnTouchListener carModelTouchListener = new CarModelTouchListener(this);

	private View.OnTouchListener searchIconTouchListener = new ResetTouchListener(this);

	private View.OnTouchListener listButtonTouchListener = new ListTouchListener(this);

	private View.OnClickListener carModelClickListener = new EmptyClickListener2(this);

	private View.OnClickListener searchBgClickListener = new NewSearchClickListener(this);

	private View.OnClickListener searchButtonClickListener = new SearchClickListener(this);

	private View.OnTouchListener searchButtonTouchListener = new SearchTouchListener(this);

	private View.OnTouchListener searchBgTouchListener = new SearchButtonTouchListener(this);

	private View.OnTouchListener locateTouchListener = new LocateTouchListener(this);

	private View.OnTouchListener enlargeTouchListener = new EnlargeTouchListener(this);

	private View.OnTouchListener prevTouchListener = new PrevTouchListener(this);

	private View.OnTouchListener nextTouchListener = new NextTouchListener(this);

	private View.OnTouchListener deflateTouchListener = new DeflateTouchListener(this);

	private View.OnClickListener locateClickListener = new ActionClickListener(this);

	private View.OnClickListener nextClickListener = new NextClickListener(this);

	private View.OnClickListener prevClickListener = new PrevClickListener(this);

	private View.OnClickListener enlargeClickListener = new EnlargeClickListener(this);

	private View.OnClickListener deflateClickListener = new DeflateClickListener(this);

	/**
	 * True while locate mode is on: enterLocateMode sets it and every finger lift clears it. It
	 * chooses the locate icon in the constructor and the last field of the message posted by
	 * parseLocationResponse.
	 */
	public static boolean locateSelected = false;

	/**
	 * True while the long-press tip is showing; drawSelectedMarker only repositions the tip while
	 * it is set, and a later tap clears it together with the tip.
	 */
	public static boolean searchActive = false;

	public static boolean longPressed = false;

	public TextView overlayText;

	private float prevX1 = 0.0F;

	private float prevY1 = 0.0F;

	private float prevX2 = 0.0F;

	private float prevY2 = 0.0F;

	/**
	 * Finger distance when the current pinch step began; 0 means no step is running, and the next
	 * two-finger move records fresh start values. Pointer-up, finger lift, a finger jump, a
	 * one-finger move and a zoom-level change all reset it.
	 */
	private float pinchStartDistance = 0.0F;

	/**
	 * Map view size at the start of the pinch step, used with ratioX/ratioY to find where the
	 * pinch centre lands after scaling.
	 */
	private float startViewWidth = 0.0F;

	private float startViewHeight = 0.0F;

	/**
	 * Pinch centre as a fraction of the start view size; for example 0.25 when the centre is 200
	 * px into an 800 px wide view.
	 */
	private float ratioX = 0.0F;

	private float ratioY = 0.0F;

	/**
	 * TileMapView.scale at the start of the pinch step; the new scale is this value times the
	 * distance ratio.
	 */
	private float scaleStart = 0.0F;

	/**
	 * Drag distance from the previous move event; comparing it with the current one tells whether
	 * the finger has held still between moves.
	 */
	private float lastDx = 0.0F;

	private float lastDy = 0.0F;

	/**
	 * Offsets before the latest drag step; they are only printed on finger lift.
	 */
	private float prevOffsetY = 0.0F;

	private float prevOffsetX = 0.0F;

	/**
	 * Finger distance of the previous pinch move; comparing with it gives pinchMode, 1 when the
	 * fingers spread and 2 when they close.
	 */
	private float lastPinchDistance = 0.0F;

	private static boolean overlayActive = false;

	private static int retryCount = 0;

	private Long firstTapTime = Long.parseLong("0");

	private Long secondTapTime = Long.parseLong("0");

	private int tapIndex = 0;

	private boolean moveEnabled = true;

	private float spareX1 = 0.0F;

	private float spareY1 = 0.0F;

	private float spareX2 = 0.0F;

	private float spareY2 = 0.0F;

	/**
	 * Consecutive one-finger moves whose drag changed by at most 2 px on both axes; three in a row
	 * with a drag over 257 px trigger a tile reload.
	 */
	private int stillCount = 0;

	private int moveCount = 0;

	static long lastSeenMillis;

	/**
	 * Route view for the bus-line action; while it is set, drawRouteMarkers draws nothing.
	 */
	public static RouteOverlayView busOverlay;

	/**
	 * Posted on ACTION_DOWN with the system long-press timeout and removed on lift or once
	 * movedFar is set, so it only runs for a finger held nearly still.
	 */
	private Runnable longPressRunnable;

	@SuppressWarnings("unused")
	private ContentResolver contentResolver;

	/**
	 * Incremented on every failed or empty cell-location request or parse.
	 */
	public static int errorCount = 0;

	public static double[] savedCoords = new double[2];

	/**
	 * Stations of the current route or result; drawBusRoute treats index 0 as the start and the
	 * last element as the end, and drawPoiMarkers and updateStepButtons need it to be non-null.
	 */
	public static List<StationInfo> stationList = null;

	public static double savedLongitude = 0.0D;

	public static double savedLatitude = 0.0D;

	/**
	 * Builds the view tree and stores the context and bounds in static fields for the static
	 * helpers. Child order matters: mapView holds baseTileView and then overlayTileView, so
	 * overlays draw above tiles, and the buttons are added after mapView so they stay above the
	 * map.
	 */
	public MapOverlayLayout(Context context, double[] mapBounds) {
		super(context);
		MapOverlayLayout.context = context;
		this.contentResolver = getContext().getContentResolver();

		this.longPressRunnable = new LongClickRunnable(this);

		AbsoluteLayout.LayoutParams screenLayout = new AbsoluteLayout.LayoutParams(
				mapIndex.screenWidth, mapIndex.screenHeight, 0, 0);
		setLayoutParams(screenLayout);

		MapOverlayLayout.mapBounds = mapBounds;
		originX = (int) (mapBounds[0] * TileMapView.tileSize + mapBounds[2]
				* TileMapView.tileSize);
		originY = (int) (mapBounds[1] * TileMapView.tileSize + mapBounds[3]
				* TileMapView.tileSize);

		// The grid origin comes from elements 4 and 5 of the bounds, the same values zoomToLevel
		// uses.
		originX = (long) mapBounds[4];
		originY = (long) mapBounds[5];

		// mapView is created anew for each layout and is the view that panning repositions.
		mapView = new TileMapView(context, (byte) 0);
		addView(mapView);

		// baseTileView is static and built once, so later layouts reuse it (taken out of the last
		// layout's view first), while mapView and overlayTileView are new each time.
		if (baseTileView == null)
			baseTileView = new TileMapView(context);
		else if (baseTileView.getParent() != null)
			((TileMapView) baseTileView.getParent()).removeView(baseTileView);

		// Both inner views get TileMapView.viewWidth by viewHeight, the size of the whole tile
		// grid, at 0,0 inside mapView.
		AbsoluteLayout.LayoutParams baseLayout = new AbsoluteLayout.LayoutParams(
				TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
		baseTileView.setLayoutParams(baseLayout);
		mapView.addView(baseTileView);

		overlayTileView = new TileMapView(context);
		AbsoluteLayout.LayoutParams overlayLayout = new AbsoluteLayout.LayoutParams(
				TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
		overlayTileView.setLayoutParams(overlayLayout);
		mapView.addView(overlayTileView);

		// The margin is 30 dp on screens at least 800 px tall, for example 45 px at density 1.5;
		// shorter screens read it from the img_padding string resource, which must parse as an
		// integer or the constructor throws.
		float density = mapIndex.density;
		int margin = 0;
		if (mapIndex.screenHeight >= 800) {
			margin = (int) (30.0F * density);
		} else {
			margin = Integer.parseInt(getResources().getString(
					R.string.img_padding));
		}

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.list);
		listButton = new ImageView(getContext());
		listButton.setImageBitmap(bitmap);
		int left = margin / 2;
		// Puts the list button two button heights plus one margin above the bottom; on an 800 px
		// screen with 60 px icons and a 45 px margin that is 800 - 120 - 45 = 635.
		int top = mapIndex.screenHeight - 2 * bitmap.getHeight() - margin / 1;
		// Fixed placements for 930 px tall and 640 px wide screens replace the computed ones.
		if (mapIndex.screenHeight == 930) {
			top = 801 - bitmap.getHeight() - 5;
		}
		if (mapIndex.screenWidth == 640) {
			left = 5;
		}
		AbsoluteLayout.LayoutParams listLayout = new AbsoluteLayout.LayoutParams(
				bitmap.getWidth(), bitmap.getHeight(), left, top);
		listButton.setLayoutParams(listLayout);
		listButton.setOnTouchListener(this.listButtonTouchListener);
		listButton.setOnClickListener(this.listButtonClickListener);

		prevButton = new ImageView(getContext());
		Bitmap prevBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.prev);
		prevButton.setImageBitmap(prevBitmap);
		// prev sits one button width plus the margin plus 1 px from the left, and next two button
		// widths plus the margin, both one margin above the bottom edge.
		AbsoluteLayout.LayoutParams prevLayout = new AbsoluteLayout.LayoutParams(
				prevBitmap.getWidth(), prevBitmap.getHeight(), prevBitmap.getWidth()
						+ margin + 1, mapIndex.screenHeight
						- prevBitmap.getHeight() - margin);
		prevButton.setLayoutParams(prevLayout);
		prevButton.setOnClickListener(this.prevClickListener);
		prevButton.setOnTouchListener(this.prevTouchListener);

		nextButton = new ImageView(getContext());
		Bitmap nextBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.next);
		nextButton.setImageBitmap(nextBitmap);
		AbsoluteLayout.LayoutParams nextLayout = new AbsoluteLayout.LayoutParams(
				nextBitmap.getWidth(), nextBitmap.getHeight(),
				nextBitmap.getWidth() * 2 + margin, mapIndex.screenHeight
						- nextBitmap.getHeight() - margin);
		nextButton.setLayoutParams(nextLayout);
		nextButton.setOnClickListener(this.nextClickListener);
		nextButton.setOnTouchListener(this.nextTouchListener);

		centerMarker = new ImageView(getContext());
		// The 7 by 7 centre marker has its top-left corner at the exact screen centre.
		centerMarker.setImageBitmap(loadAssetBitmap("cen.gif"));
		AbsoluteLayout.LayoutParams centerMarkerLayout = new AbsoluteLayout.LayoutParams(7,
				7, mapIndex.screenWidth / 2, mapIndex.screenHeight / 2);
		centerMarker.setLayoutParams(centerMarkerLayout);

		Bitmap carModelBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.carmodel_normal);
		carModelButton = new ImageView(getContext());
		carModelButton.setImageBitmap(carModelBitmap);
		// carModelButton and searchIcon share the top-right corner, flush with the right edge.
		AbsoluteLayout.LayoutParams carModelLayout = new AbsoluteLayout.LayoutParams(
				carModelBitmap.getWidth(), carModelBitmap.getHeight(), mapIndex.screenWidth
						- carModelBitmap.getWidth(), 0);
		carModelButton.setLayoutParams(carModelLayout);
		carModelButton.setOnTouchListener(this.carModelTouchListener);
		carModelButton.setOnClickListener(this.carModelClickListener);

		Bitmap searchIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sousuo_second);
		searchIcon = new ImageView(getContext());
		searchIcon.setImageBitmap(searchIconBitmap);
		AbsoluteLayout.LayoutParams searchIconLayout = new AbsoluteLayout.LayoutParams(
				searchIconBitmap.getWidth(), searchIconBitmap.getHeight(), mapIndex.screenWidth
						- searchIconBitmap.getWidth(), 0);
		searchIcon.setLayoutParams(searchIconLayout);
		searchIcon.setOnTouchListener(this.searchIconTouchListener);
		searchIcon.setOnClickListener(this.searchIconClickListener);

		searchButton = new ImageView(getContext());
		Bitmap searchButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sousuo_first);
		searchButton.setImageBitmap(searchButtonBitmap);
		// searchButton shares searchIcon's left edge, and searchBackground fills the width to its
		// left with searchButton's height.
		searchButton.setLayoutParams(new AbsoluteLayout.LayoutParams(searchButtonBitmap
				.getWidth(), searchButtonBitmap.getHeight(), mapIndex.screenWidth
				- searchIconBitmap.getWidth(), 0));
		searchButton.setOnClickListener(this.searchButtonClickListener);
		searchButton.setOnTouchListener(this.searchButtonTouchListener);

		searchBackground = new ImageView(getContext());
		searchBackground.setBackgroundResource(R.drawable.sousuobg);
		Bitmap searchLogoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.searchlogo);
		searchBackground.setScaleType(ImageView.ScaleType.FIT_START);
		searchBackground.setImageBitmap(searchLogoBitmap);
		searchBackground.setLayoutParams(new AbsoluteLayout.LayoutParams(
				mapIndex.screenWidth - searchIconBitmap.getWidth(), searchButtonBitmap.getHeight(),
				0, 0));
		searchBackground.setOnTouchListener(this.searchBgTouchListener);
		searchBackground.setOnClickListener(this.searchBgClickListener);

		Bitmap listIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.list);
		listIcon = new ImageView(getContext());
		listIcon.setImageBitmap(listIconBitmap);
		// listIcon sits four margins above the bottom edge.
		listIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(listIconBitmap
				.getWidth(), listIconBitmap.getHeight(), margin, mapIndex.screenHeight
				- margin * 4));
		listIcon.setOnTouchListener(this.listTouchListener);
		listIcon.setOnClickListener(this.listClickListener);

		Bitmap locateBitmap;
		locateButton = new ImageView(getContext());
		// The locate icon follows locateSelected, which is static and so carries over from the
		// previous layout.
		if (locateSelected) {
			locateBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.locate_selected_a);
		} else {
			locateBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.locate);
		}
		locateButton.setImageBitmap(locateBitmap);
		left = margin / 2;
		// The locate button sits one margin above the bottom, and the zoom-out button reuses this
		// top value, so the two share a row.
		top = mapIndex.screenHeight - locateBitmap.getHeight() - margin;
		if (mapIndex.screenHeight == 930) {
			top = 801;
		}
		if (mapIndex.screenWidth == 640) {
			left = 5;
		}
		AbsoluteLayout.LayoutParams locateLayout = new AbsoluteLayout.LayoutParams(
				locateBitmap.getWidth(), locateBitmap.getHeight(), left, top);
		locateButton.setLayoutParams(locateLayout);
		locateButton.setOnClickListener(this.locateClickListener);
		locateButton.setOnTouchListener(this.locateTouchListener);

		deflateButton = new ImageView(getContext());
		Bitmap deflateBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.deflation);
		// Zoom 4 is the lowest level this class allows and 18 the highest, so the zoom-out icon
		// starts greyed at 4 and the zoom-in icon at 18.
		if (mapIndex.zoomLevel == 4) {
			deflateBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.deflation_disabled);
		}
		deflateButton.setImageBitmap(deflateBitmap);
		left = mapIndex.screenWidth - deflateBitmap.getWidth() - margin / 1;
		AbsoluteLayout.LayoutParams deflateLayout = new AbsoluteLayout.LayoutParams(
				deflateBitmap.getWidth(), deflateBitmap.getHeight(), left, top);
		deflateButton.setLayoutParams(deflateLayout);
		deflateButton.setOnClickListener(this.deflateClickListener);
		deflateButton.setOnTouchListener(this.deflateTouchListener);

		enlargeButton = new ImageView(getContext());
		Bitmap enlargeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.enlarge);
		if (mapIndex.zoomLevel == 18) {
			enlargeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.enlarge_disabled);
		}
		enlargeButton.setImageBitmap(enlargeBitmap);
		left = mapIndex.screenWidth - enlargeBitmap.getWidth() - margin / 1;

		// The zoom-in button's top depends on density: at 160 dpi three screen-height cases apply,
		// at 240 and 320 dpi it stacks above zoom-out with a fixed adjustment, and any other
		// density puts it at the top; all cases then move it 6 px up. At 240 dpi on an 800 px
		// screen with 60 px icons the top is 800 - 60 - 60 + 2 = 682, placed at 676.
		if (mapIndex.screenDensityDpi == 160) {// 160dpi

			if (mapIndex.screenHeight >= 956) {
				top = mapIndex.screenHeight - deflateBitmap.getHeight() * 2 - 12;
			} else if (mapIndex.screenHeight == 460) {
				top = mapIndex.screenHeight - deflateBitmap.getHeight() * 2 + 7;
			} else {
				top = mapIndex.screenHeight - deflateBitmap.getHeight() - margin
						- enlargeBitmap.getHeight() - 1;
			}
		} else if (mapIndex.screenDensityDpi == 240) {// 240dpi
			top = mapIndex.screenHeight - deflateBitmap.getHeight()
					- enlargeBitmap.getHeight() + 2;
		} else if (mapIndex.screenDensityDpi == 320) {// 320dpi
			top = mapIndex.screenHeight - deflateBitmap.getHeight()
					- enlargeBitmap.getHeight() - 40;
		} else {
			top = 0;
		}

		AbsoluteLayout.LayoutParams enlargeLayout = new AbsoluteLayout.LayoutParams(
				enlargeBitmap.getWidth(), enlargeBitmap.getHeight(), left, top - 6);
		enlargeButton.setLayoutParams(enlargeLayout);
		enlargeButton.setOnClickListener(this.enlargeClickListener);
		enlargeButton.setOnTouchListener(this.enlargeTouchListener);

		// Only these six views are added here; listButton, prevButton, nextButton, carModelButton,
		// searchIcon, listIcon and overlayText are created but not added by this constructor.
		addView(centerMarker);
		addView(enlargeButton);
		addView(deflateButton);
		addView(locateButton);
		addView(searchBackground);
		addView(searchButton);

		// A full-screen text view with the transparent_50 background, built here but not added to
		// the layout.
		overlayText = new TextView(context);
		AbsoluteLayout.LayoutParams overlayParams = new AbsoluteLayout.LayoutParams(
				mapIndex.screenWidth, mapIndex.screenHeight, 0, 0);
		overlayText.setLayoutParams(overlayParams);
		overlayText.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_50));

		// overlayButtons gathers seven of the buttons in this order: zoom in, zoom out, search
		// background, search button, locate, list and search icon.
		this.overlayButtons.add(enlargeButton);
		this.overlayButtons.add(deflateButton);

		this.overlayButtons.add(searchBackground);
		this.overlayButtons.add(searchButton);
		this.overlayButtons.add(locateButton);
		this.overlayButtons.add(listButton);
		this.overlayButtons.add(searchIcon);

		// Gives the new overlay view its own label views; the draw methods position and add them
		// later.
		overlayTileView.poiLabel = new PoiTipView(context);
		overlayTileView.satelliteLayer = new PoiTipView(context);
		overlayTileView.trafficLayer = new PoiTipView(context);
		overlayTileView.stopLabel = new PoiTipView(context);
		overlayTileView.overlayLayer = new PoiTipView(context);
	}

	/**
	 * Straight-line distance between pointers 0 and 1; the event must carry at least two pointers.
	 * Points (100,100) and (400,500) give sqrt(300² + 400²) = 500.
	 */
	private static float getFingerDistance(MotionEvent event) {
		float firstX = event.getX(0);
		float firstY = event.getY(0);
		float secondX = event.getX(1);
		float secondY = event.getY(1);
		float dx = Math.abs(firstX - secondX);
		float dy = Math.abs(firstY - secondY);
		float dxSquared = dx * dx;
		float dySquared = dy * dy;
		return (float) Math.sqrt(dxSquared + dySquared);
	}

	/**
	 * Centres an icon on a geographic point in overlayTileView coordinates. The tile column is
	 * tileRadiusX minus the distance of the point's tile from the centre tile, so the centre tile
	 * sits tileRadiusX tiles in. The in-tile offset is then added and the sum scaled. With
	 * tileSize 256, tileRadiusX 2, centre column 100 and a point in column 101 at fraction 0.5,
	 * tileX is 3 and offsetX 128, giving posX 896 at scale 1, so a 32 px icon starts at 880.
	 */
	public static AbsoluteLayout.LayoutParams buildOverlayParams(double longitude,
																 double latitude, Bitmap icon) {
		AbsoluteLayout.LayoutParams params = null;

		double[] tileInfo = TileMath.getTileInfo(longitude, latitude,
				mapIndex.zoomLevel);
		int tileX = TileMapView.tileRadiusX - ((int) mapBounds[0] - (int) tileInfo[0]);
		int tileY = TileMapView.tileRadiusY - ((int) mapBounds[1] - (int) tileInfo[1]);

		int offsetX = (int) (tileInfo[2] * TileMapView.tileSize);
		int offsetY = (int) (tileInfo[3] * TileMapView.tileSize);

		int posX = (int) ((tileX * TileMapView.tileSize + offsetX) * TileMapView.scale);
		int posY = (int) ((offsetY + tileY * TileMapView.tileSize) * TileMapView.scale);

		params = new AbsoluteLayout.LayoutParams(icon.getWidth(), icon.getHeight(),
				posX - icon.getWidth() / 2, posY - icon.getHeight() / 2);

		return params;
	}

	/**
	 * Wraps the icon in an IndexedImageView carrying the index and places it with
	 * buildOverlayParams; it uses mapView's context, so a layout must already exist.
	 */
	public static IndexedImageView createMarkerView(double longitude, double latitude,
											int index, Bitmap icon) {
		IndexedImageView markerView = null;
		markerView = new IndexedImageView(mapView.getContext(), index);
		markerView.setImageBitmap(icon);
		markerView.setLayoutParams(buildOverlayParams(longitude, latitude, icon));
		return markerView;
	}

	/** Where getCellLocationJson posts the cell-tower request. */
	public static String cellLocationUrl = "http://www.google.com/loc/json";

	/**
	 * Builds a JSON request describing the current GSM cell and posts it with 5 s connect and read
	 * timeouts, returning the reply body. Returns null when there is no cell location or when
	 * anything throws, and counts a thrown failure in errorCount. The first three characters of
	 * the network operator string become the country code and the next two the network code, so a
	 * shorter or non-numeric operator string ends in the catch, as does a cell location that is
	 * not a GsmCellLocation.
	 */
	public static String getCellLocationJson() {
		String responseBody = null;
		DefaultHttpClient httpClient = null;

		try {
			String mobileCountryCode;
			String mobileNetworkCode;
			int cellId;
			int locationAreaCode;

			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager
					.getCellLocation();

			int mcc;
			int mnc;
			if (gsmCellLocation != null) {
				cellId = gsmCellLocation.getCid();
				locationAreaCode = gsmCellLocation.getLac();
				mobileCountryCode = telephonyManager.getNetworkOperator().substring(
						0, 3);
				mcc = Integer.valueOf(mobileCountryCode);
				mobileNetworkCode = telephonyManager.getNetworkOperator().substring(
						3, 5);
				mnc = Integer.valueOf(mobileNetworkCode);

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("version", "1.1.0");
				jsonObject.put("host", "maps.google.com");
				jsonObject.put("address_language", "zh_CN");
				jsonObject.put("request_address", true);
				JSONArray jsonArray = new JSONArray();
				JSONObject cellTower = new JSONObject();
				cellTower.put("cell_id", cellId);
				cellTower.put("location_area_code", locationAreaCode);
				cellTower.put("mobile_country_code", mcc);
				cellTower.put("mobile_network_code", mnc);

				jsonArray.put(cellTower);

				jsonObject.put("cell_towers", jsonArray);
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 5000);
				HttpPost httpPost = new HttpPost(
						cellLocationUrl);
				StringEntity stringEntity = new StringEntity(
						jsonObject.toString());
				httpPost.setEntity(stringEntity);
				HttpResponse httpResponse = httpClient
						.execute(httpPost);
				HttpEntity responseEntity = httpResponse.getEntity();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(responseEntity.getContent()));
				StringBuffer buffer = new StringBuffer();
				String line;
				// Lines are appended without their line breaks, so the returned body is a single
				// line.
				for (line = reader.readLine(); line != null; line = reader
						.readLine()) {
					buffer.append(line);
				}
				responseBody = buffer.toString();
			}
		} catch (Exception exception) {
			errorCount++;
		} finally {
			// Shutting the client down also closes the reply's connection and stream.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return responseBody;
	}

	/**
	 * Reads latitude, longitude and accuracy from the reply's location object and the city and
	 * street from its address object, shifts the coordinates by LacationService.getOffset, stores
	 * them and posts them to locationHandler. Returns the city and street joined with a fixed
	 * suffix. A null response returns null and counts an error; a parse failure is counted but
	 * processing continues with whatever was read before it, starting from 0,0 and empty names.
	 */
	public static String parseLocationResponse(String response) {
		String resultAddress = null;
		double longitude = 0.0D;
		double latitude = 0.0D;
		double accuracy = 0.0D;
		if (response != null) {
			String cityName = "";
			String streetName = "";
			String houseNumber = "";

			try {
				JSONObject jsonObject = (JSONObject) new JSONObject(response)
						.get("location");
				if (jsonObject != null) {
					latitude = (Double) jsonObject.get("latitude");
					longitude = (Double) jsonObject.get("longitude");
					accuracy = (Double) jsonObject.get("accuracy");

					if (jsonObject.get("address") != null) {
						JSONObject addressObject = (JSONObject) jsonObject
								.get("address");
						if (addressObject.get("country") != null) {
							addressObject.get("country");
						}
						if (addressObject.get("region") != null) {
							addressObject.get("region");
						}

						if (addressObject.get("city") != null) {
							cityName = (String) addressObject.get("city");

							// The reply's city only fills currentCity while that is still null or
							// empty; a city already set is kept.
							if (currentCity == null || currentCity.equals("")) {
								currentCity = cityName;
							}

						}
						if (addressObject.get("street") != null) {
							streetName = (String) addressObject.get("street");
						}

					}
				}
			} catch (Exception exception) {
				errorCount++;
				exception.printStackTrace();
			}

			// houseNumber is never filled, so the address is the city and street followed by the
			// fixed suffix.
			resultAddress = cityName + streetName + houseNumber + "附近";

			addressResolved = true;
			double extraLongitude;
			double extraLatitude;
			// The offset pair is added to the raw coordinates; pendingCoords and currentCoords
			// always receive the result, and accurateCoords only while LacationService.passCount
			// is below 10 and the longitude offset is positive.
			try {
				double[] offsets = LacationService.getOffset(longitude,
						latitude);

				extraLongitude = offsets[0];
				extraLatitude = offsets[1];
				longitude += extraLongitude;
				latitude += extraLatitude;

				pendingCoords[0] = longitude;
				pendingCoords[1] = latitude;

				currentCoords[0] = longitude;
				currentCoords[1] = latitude;

				if (LacationService.passCount < 10 && extraLongitude > 0) {
					accurateCoords[0] = longitude;
					accurateCoords[1] = latitude;
				}

				// The message text is "longitude,latitude,flag", with flag 0 in locate mode and 1
				// otherwise; enterLocateMode posts the same format with flag 0.
				String coordinates = longitude + "," + latitude;
				if (locateSelected) {
					coordinates = coordinates + "," + 0;
				} else {
					coordinates = coordinates + "," + 1;
				}
				Message message = new Message();
				message.obj = coordinates;

				locationHandler.sendMessage(message);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			errorCount++;
		}

		return resultAddress;
	}

	/**
	 * Converts the screen centre to longitude and latitude at the current zoom, then recomputes
	 * mapBounds and the origin for targetLevel around that point, so the spot under the screen
	 * centre stays the centre after a level change. The screen centre becomes a grid pixel by
	 * removing the view offset, dividing by scale and adding the first cell times tileSize: centre
	 * 240, offsetX -100, scale 2, minCellX 10 and tileSize 256 give 340 / 2 + 2560 = 2730.
	 * TileMapView.scale is not changed here.
	 */
	private static void zoomToLevel(int targetLevel) {
		double[] coords;
		float offsetX = TileMapView.offsetX;
		float offsetY = TileMapView.offsetY;
		int screenCenterX = mapIndex.screenWidth / 2;
		int screenCenterY = mapIndex.screenHeight / 2;
		coords = TileMath
				.pixelToLonLat(
						(long) ((screenCenterX - offsetX) / TileMapView.scale
								+ TileMapView.minCellX * TileMapView.tileSize),
						(long) ((screenCenterY - offsetY) / TileMapView.scale
								+ TileMapView.minCellY * TileMapView.tileSize),
						mapIndex.zoomLevel);
		mapIndex.centerCoords[0] = coords[0];
		mapIndex.centerCoords[1] = coords[1];
		mapIndex.zoomLevel = targetLevel;
		previousBounds = mapBounds;
		mapBounds = TileMath.getTileInfo(mapIndex.centerCoords[0],
				mapIndex.centerCoords[1], mapIndex.zoomLevel);
		originX = (long) mapBounds[4];
		originY = (long) mapBounds[5];
	}

	/**
	 * Like zoomToLevel, but with an explicit centre instead of the point under the screen centre;
	 * mapView is not reinitialised here.
	 */
	public static void setCenterAndZoom(int zoomLevel, double longitude,
									   double latitude) {
		mapIndex.centerCoords[0] = longitude;
		mapIndex.centerCoords[1] = latitude;
		mapIndex.zoomLevel = zoomLevel;
		previousBounds = mapBounds;
		mapBounds = TileMath.getTileInfo(mapIndex.centerCoords[0],
				mapIndex.centerCoords[1], mapIndex.zoomLevel);
		originX = (long) mapBounds[4];
		originY = (long) mapBounds[5];
	}

	/**
	 * Switches into locate mode: raises the zoom to at least 13 and clears the search and label
	 * overlays. If AppState.myLocation holds a position with both values above 10, it posts that
	 * position as "longitude,latitude,0" and sets AppState.hasLocation. Values of 10 or below
	 * count as no position. Only zoomLevel is set here; the bounds are not recomputed.
	 */
	public static void enterLocateMode() {
		// Raising the zoom makes zooming out possible again, so that button is re-enabled with its
		// normal icon.
		if (mapIndex.zoomLevel < 13) {
			mapIndex.zoomLevel = 13;
			deflateButton.setEnabled(true);
			deflateButton.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.deflation));
		}
		if (overlayTileView.indexOfChild(overlayTileView.poiLabel) != -1) {
			overlayTileView.removeView(overlayTileView.poiLabel);
		}
		if (overlayTileView.indexOfChild(tipView) != -1) {
			overlayTileView.removeView(tipView);
		}
		if (overlayTileView.indexOfChild(overlayTileView.stopLabel) != -1) {
			overlayTileView.removeView(overlayTileView.stopLabel);
		}

		// suppressOverlays keeps drawBusRoute from adding the stop label back while locate mode is
		// starting.
		suppressOverlays = true;
		searchActive = false;

		locateSelected = true;

		if (ChangeCityActivity.cityReady) {
			mapIndex.lastQuery = mapIndex.cityName;
		}

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.locate_selected_a);
		locateButton.setImageBitmap(bitmap);

		overlaysHidden = false;
		locationTipHidden = false;
		if (overlayTileView.indexOfChild(overlayTileView.satelliteLayer) != -1) {
			overlayTileView.removeView(overlayTileView.satelliteLayer);
		}
		if (overlayTileView.indexOfChild(overlayTileView.locationTip) != -1) {
			overlayTileView.removeView(overlayTileView.locationTip);
		}

		searchActive = false;

		if (overlayTileView.indexOfChild(overlayTileView.trafficLayer) != -1) {
			overlayTileView.removeView(overlayTileView.trafficLayer);
		}

		AppState.hasLocation = false;

		if (AppState.myLocation.getLongitude() > 10.0D
				&& AppState.myLocation.getLatitude() > 10.0D) {
			String coordinates = AppState.myLocation.getLongitude() + ","
					+ AppState.myLocation.getLatitude() + ",0";
			Message message = new Message();
			message.obj = coordinates;
			locationHandler.sendMessage(message);
			AppState.hasLocation = true;
			// The city name is only taken over when the location service holds a non-empty one.
			if (!LacationService.cityName.equals("")) {
				mapIndex.cityName = LacationService.cityName;
			}
		}

	}

	/**
	 * POSTs the UTF-8 request body to mapIndex.url with a 15 s connect timeout and returns the
	 * whole reply body. An empty reply sets AppState.isSearchOpen and sends what 0 to
	 * timeoutHandler, then still returns the empty array. An IOException while writing or reading
	 * is rethrown after the connection is disconnected.
	 */
	public static byte[] postAndReadBytes(String requestBody) throws IOException {
		String serviceUrl = mapIndex.url;
		URL url = new URL(serviceUrl);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		connection.setDoOutput(true);
		connection.setConnectTimeout(15000);
		connection.setRequestMethod("POST");
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int totalBytes = 0;
		try {
			connection.getOutputStream().write(requestBody.getBytes("utf-8"));
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
			InputStream inputStream = connection.getInputStream();

			// Reads in 4 KB chunks until the end of the stream, counting bytes so an empty reply
			// can be detected.
			while (true) {
				int count = inputStream.read(buffer);
				if (count == -1)
					break;
				outputStream.write(buffer, 0, count);
				totalBytes += count;
			}
			inputStream.close();
		} catch (IOException e) {
			// An error status or a read that fails midway still releases the connection.
			connection.disconnect();
			throw e;
		}

		if (totalBytes == 0) {

			AppState.isSearchOpen = true;

			Message message = Message.obtain();
			message.what = 0;
			timeoutHandler.sendMessage(message);
		}

		connection.disconnect();
		// The reply is decoded and trimmed only for the log line; the returned bytes are neither
		// decoded nor trimmed.
		byte[] result = outputStream.toByteArray();
		String replyText = new String(result, "UTF-8");
		replyText = replyText.trim();
		System.out.println("从服务器获取的数据:" + replyText);
		return result;
	}

	/**
	 * Recomputes mapBounds from the stored centre and zoom, rebuilds the tile views and redraws
	 * overlays in the same order as refreshAll. The origin here is tile column plus fraction times
	 * tileSize, so column 100 and fraction 0.5 at tileSize 256 give 25728. It also resets
	 * maxZoomToastShown so the limit toast can appear again.
	 */
	public static void refreshMapView() {
		maxZoomToastShown = false;

		mapBounds = TileMath.getTileInfo(mapIndex.centerCoords[0],
				mapIndex.centerCoords[1], mapIndex.zoomLevel);
		originX = (int) (mapBounds[0] * TileMapView.tileSize + mapBounds[2]
				* TileMapView.tileSize);
		originY = (int) (mapBounds[1] * TileMapView.tileSize + mapBounds[3]
				* TileMapView.tileSize);

		mapView.initialize(true);

		drawSelectedMarker();

		// The route-marker branches are tested in order and at most one runs; the FavoriteActivity
		// branch matches whatever startName holds.
		if (AppState.startName.equals(AppConstants.viewLineAction)
				&& stationList != null && busOverlay != null) {
			drawBusRoute();
		}

		drawLocationMarker();

		if (AppState.startName.equals(AppConstants.searchAction)
				&& stationList != null
				&& AppState.startAddress.equals("SelectPoiActivity")) {
			drawRouteMarkers();
		} else if (AppState.pathName.equals("FindActivity")
				&& stationList != null
				&& AppState.startAddress.equals("SelectPoiActivity")) {
			drawRouteMarkers();
		} else if (AppState.startAddress.equals("FavoriteActivity")
				&& stationList != null) {
			drawRouteMarkers();
		} else if (AppState.startAddress.equals("SelectPoiActivity")
				&& stationList != null) {
			drawRouteMarkers();
		}

		// overlayLayer is taken off at the end of every refresh.
		if (overlayTileView.indexOfChild(overlayTileView.overlayLayer) != -1) {
			overlayTileView.removeView(overlayTileView.overlayLayer);
		}
	}

	/**
	 * Uses the static context, so a layout must already have been built.
	 */
	public static void showToast(final String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads a single block of up to 5000 bytes from the asset, copies exactly the bytes read into
	 * a new array and decodes that. An IOException while opening or reading gives null, and the
	 * stream is closed on every path.
	 */
	private Bitmap loadAssetBitmap(String fileName) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {

			inputStream = getResources().getAssets().open(fileName);
			byte[] bytes = new byte[5000];
			int len = inputStream.read(bytes);
			byte[] assetBytes = new byte[len];
			System.arraycopy(bytes, 0, assetBytes, 0, len);
			bitmap = BitmapFactory.decodeByteArray(assetBytes, 0, assetBytes.length);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Like refreshAll, but it does not move the long-press tip, and it draws the location marker
	 * only in locate mode or when a position is known, and only if a marker already exists. For
	 * FavoriteActivity it draws the location marker where refreshAll draws route markers.
	 */
	public static void refreshOverlays() {
		if (AppState.startName.equals(AppConstants.viewLineAction)
				&& stationList != null && busOverlay != null) {
			drawBusRoute();
		}

		if ((AppState.startName.equals(AppConstants.locateAction) || AppState.hasLocation)
				&& overlayTileView.locationMarker != null) {
			drawLocationMarker();
		}

		if (AppState.startName.equals(AppConstants.searchAction)
				&& stationList != null
				&& AppState.startAddress.equals("SelectPoiActivity")) {
			drawRouteMarkers();
		} else if (AppState.pathName.equals("FindActivity")
				&& stationList != null
				&& AppState.startAddress.equals("SelectPoiActivity")) {
			drawRouteMarkers();
		} else if (AppState.startAddress.equals("FavoriteActivity")
				&& stationList != null) {
			drawLocationMarker();
		} else if (AppState.startAddress.equals("SelectPoiActivity")
				&& stationList != null) {
			drawRouteMarkers();
		}

		if (overlayTileView.indexOfChild(overlayTileView.overlayLayer) != -1) {
			overlayTileView.removeView(overlayTileView.overlayLayer);
		}
	}

	public static Handler redrawHandler = new RedrawHandler();

	public static Handler zoomHandler = new ZoomHandler();

	public static Handler resetLocateHandler = new ResetLocateHandler();

	/**
	 * Latest shifted position from parseLocationResponse; drawLocationMarker places the marker and
	 * tip here.
	 */
	public static double[] currentCoords = new double[2];

	public static double[] pendingCoords = new double[2];

	public static double[] accurateCoords = new double[2];

	/**
	 * Receives "longitude,latitude,flag" strings from parseLocationResponse and enterLocateMode.
	 */
	public static  Handler locationHandler = new LocationHandler();

	/**
	 * Text shown in the location tip that drawLocationMarker builds.
	 */
	public static String addressText = "";

	/**
	 * While set, drawBusRoute does not add the stop label; enterLocateMode and a long press set
	 * it, and dismissing the long-press tip clears it.
	 */
	public static boolean suppressOverlays = false;

	public static boolean locationEnabled = false;

	public static boolean suspended = false;

	public static boolean skipRefresh = false;

	public static boolean isSatelliteMode = false;

	public static Handler addressHandler = new AddressHandler();

	private static Handler searchLineHandler = new SearchLineHandler();

	private static Handler refreshHandler2 = new RefreshHandler2();

	public static Handler routeDrawHandler = new RouteDrawHandler();

	private static Handler routeLoadHandler = new RouteLoadHandler();

	public static Handler searchResultHandler2 = new SearchResultHandler2();

	public static Handler poiSearchHandler = new PoiSearchHandler();

	public static Handler searchResultHandler = new SearchResultHandler();

	public static Handler routeResultHandler = new RouteResultHandler();

	/**
	 * Receives what 0 when postAndReadBytes gets an empty reply.
	 */
	public static Handler timeoutHandler = new TimeoutHandler();

	public static Handler nullResultHandler = new NullResultHandler();

	public static Handler positionHandler = new PositionHandler();

	private static Handler gpsStatusHandler = new GpsStatusHandler();

	/** Toasts the text in msg.obj on the map screen. */
	public static Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			showToast(message.obj.toString());
		}
	};

	/** Drops the long-press tip and leaves the search-tip state, as a tap on the map does. */
	public static void clearSelection() {
		if (overlayTileView.indexOfChild(tipView) != -1) {
			overlayTileView.removeView(tipView);
		}
		suppressOverlays = false;
		searchActive = false;
	}

	/**
	 * Rebuilds the location marker and its address tip at currentCoords. The marker's bottom
	 * centre sits on the point, shifted 2 dp right and 25 dp down, and the tip sits above the icon
	 * with the same shift. Each call creates new views rather than moving the old ones. The marker
	 * is added after the tip, so it draws above it, and it is added even when building the tip
	 * throws.
	 */
	public static void drawLocationMarker() {
		Bitmap iconBitmap = null;

		double[] tileInfo = TileMath.getTileInfo(currentCoords[0],
				currentCoords[1], mapIndex.zoomLevel);
		int tileX = TileMapView.tileRadiusX - ((int) mapBounds[0] - (int) tileInfo[0]);
		int tileY = TileMapView.tileRadiusY - ((int) mapBounds[1] - (int) tileInfo[1]);
		int offsetX = (int) (TileMapView.tileSize * tileInfo[2]);
		int offsetY = (int) (TileMapView.tileSize * tileInfo[3]);

		iconBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.locpoi2);

		if (overlayTileView.indexOfChild(overlayTileView.locationMarker) != -1) {
			overlayTileView.removeView(overlayTileView.locationMarker);
		}

		overlayTileView.locationMarker = new ImageView(overlayTileView.getContext());
		overlayTileView.locationMarker.setImageBitmap(iconBitmap);
		RemoveViewsClickListener removeListener = new RemoveViewsClickListener();
		overlayTileView.locationMarker.setOnClickListener(removeListener);
		// At scale 1 and density 1.5, with tileSize 256, tileX 2, offsetX 100 and a 40 px icon:
		// 612 - 20 + 3 = 595.
		int posX = (int) (TileMapView.scale * ((TileMapView.tileSize * tileX + offsetX))
				- iconBitmap.getWidth() / 2) + (int) (mapIndex.density * 2f);
		int posY = (int) (TileMapView.scale * ((tileY * TileMapView.tileSize + offsetY))
				- iconBitmap.getHeight()) + (int) (mapIndex.density * 25f);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				iconBitmap.getWidth(), iconBitmap.getHeight(), posX, posY);
		overlayTileView.locationMarker.setLayoutParams(params);

		try {
			if (overlayTileView.indexOfChild(overlayTileView.locationTip) != -1) {
				overlayTileView.removeView(overlayTileView.locationTip);
			}

			overlayTileView.locationTip = new TipView(context);
			overlayTileView.locationTip.refreshTip(addressText);
			// The tip is centred on the marker's x minus an eighth of the icon width, and its
			// bottom sits at the icon's top.
			posX = (int) (TileMapView.scale * (TileMapView.tileSize * tileX + offsetX)
					- iconBitmap.getWidth() / 8
					- overlayTileView.locationTip.width
					/ 2)
					+ (int) (mapIndex.density * 2.0F);
			posY = (int) (TileMapView.scale * (TileMapView.tileSize * tileY + offsetY)
					- iconBitmap.getHeight()
					- overlayTileView.locationTip.height)
					+ (int) (mapIndex.density * 25);
			AbsoluteLayout.LayoutParams tipParams = new AbsoluteLayout.LayoutParams(
					overlayTileView.locationTip.width,
					overlayTileView.locationTip.height, posX, posY);
			overlayTileView.locationTip.setLayoutParams(tipParams);
			if (addressText != null || addressText.length() >= 0) {
				SelectPoiClickListener selectListener = new SelectPoiClickListener();
				overlayTileView.locationTip.setOnClickListener(selectListener);
			}

			// While locationTipHidden is set the tip is left out, which is how a tap dismisses it.
			if (locationTipHidden) {
				overlayTileView.removeView(overlayTileView.locationTip);
			} else {
				overlayTileView.addView(overlayTileView.locationTip);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (overlayTileView.indexOfChild(overlayTileView.locationMarker) == -1) {
			overlayTileView.addView(overlayTileView.locationMarker);
		}
	}

	/** 按选中的序号设置上一个/下一个按钮：第一个不能向前，最后一个不能向后 */
	public static void updateStepButtons() {
		// The last-index case is tested first, so a single-station list disables next and leaves
		// prev enabled.
		if (MapOverlayLayout.selectedIndex == MapOverlayLayout.stationList.size() - 1) {
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.prev));
			MapOverlayLayout.nextButton.setEnabled(false);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(),
					R.drawable.next_disabled));
		} else if (MapOverlayLayout.selectedIndex == 0) {
			MapOverlayLayout.prevButton.setEnabled(false);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(),
					R.drawable.prev_disabled));
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.next));
		} else {
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.prev));
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.next));
		}
	}

	/**
	 * Each station's icon is bottom-centred on its point, and icons already in the view are only
	 * moved. stationList must not be null. The primary label is then placed above currentStation and
	 * re-added last, after the markers.
	 */
	public static void drawPoiMarkers() {
		Bitmap markerIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.poi);

		int stationCount = stationList.size();

		for (int i = 0; i < stationCount; i++) {
			StationInfo station = (StationInfo) stationList.get(i);
			double[] tileInfo = TileMath.getTileInfo(station.getLongitude(),
					station.getLatitude(), mapIndex.zoomLevel);
			int tileX = TileMapView.tileRadiusX - ((int) mapBounds[0] - (int) tileInfo[0]);
			int tileY = TileMapView.tileRadiusY - ((int) mapBounds[1] - (int) tileInfo[1]);
			int offsetX = (int) (TileMapView.tileSize * tileInfo[2]);
			int offsetY = (int) (TileMapView.tileSize * tileInfo[3]);

			ImageView marker = station.getIcon();
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					markerIcon.getWidth(), markerIcon.getHeight(),
					(int) (TileMapView.scale * ((TileMapView.tileSize * tileX + offsetX)))
							- markerIcon.getWidth() / 2,
					(int) (TileMapView.scale * ((offsetY + tileY * TileMapView.tileSize)))
							- markerIcon.getHeight());
			marker.setLayoutParams(params);

			if (overlayTileView.indexOfChild(marker) == -1) {
				overlayTileView.addView(marker);
			}
		}

		// overlayTileView.currentStation must be set, because the label is placed from its
		// coordinates.
		double[] tileInfo = TileMath.getTileInfo(
				overlayTileView.currentStation.getLongitude(),
				overlayTileView.currentStation.getLatitude(), mapIndex.zoomLevel);
		int tileX = TileMapView.tileRadiusX - ((int) mapBounds[0] - (int) tileInfo[0]);
		int tileY = TileMapView.tileRadiusY - ((int) mapBounds[1] - (int) tileInfo[1]);
		int offsetX = (int) (TileMapView.tileSize * tileInfo[2]);
		int offsetY = (int) (TileMapView.tileSize * tileInfo[3]);

		// The label is centred above the icon, shifted left by an eighth of the icon width, with
		// its bottom at the icon's top.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				overlayTileView.poiLabel.tipWidth,
				overlayTileView.poiLabel.tipHeight,
				(int) (TileMapView.scale * ((TileMapView.tileSize * tileX + offsetX)))
						- markerIcon.getWidth() / 8
						- overlayTileView.poiLabel.tipWidth / 2,
				(int) (TileMapView.scale * ((offsetY + tileY * TileMapView.tileSize)))
						- markerIcon.getHeight()
						- overlayTileView.poiLabel.tipHeight);
		overlayTileView.poiLabel.setLayoutParams(params);

		if (overlayTileView.indexOfChild(overlayTileView.poiLabel) != -1) {
			overlayTileView.removeView(overlayTileView.poiLabel);
		}

		overlayTileView.addView(overlayTileView.poiLabel);
	}

	/**
	 * Places the station icons and the POI label like drawPoiMarkers, but only when no bus overlay
	 * exists and the list is non-empty. Unlike drawPoiMarkers, the label is re-added only when it
	 * was already shown, which moves it to the top of the drawing order.
	 */
	public static void drawRouteMarkers() {
		if (busOverlay == null && stationList != null
				&& stationList.size() != 0) {
			Bitmap markerIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poi);
			int stationCount = stationList.size();

			for (int i = 0; i < stationCount; i++) {
				StationInfo station = (StationInfo) stationList.get(i);
				double[] tileInfo = TileMath.getTileInfo(station.getLongitude(),
						station.getLatitude(), mapIndex.zoomLevel);
				int tileX = TileMapView.tileRadiusX - ((int) mapBounds[0] - (int) tileInfo[0]);
				int tileY = TileMapView.tileRadiusY - ((int) mapBounds[1] - (int) tileInfo[1]);
				int offsetX = (int) (TileMapView.tileSize * tileInfo[2]);
				int offsetY = (int) (TileMapView.tileSize * tileInfo[3]);

				ImageView marker = station.getIcon();
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						markerIcon.getWidth(), markerIcon.getHeight(),
						(int) (TileMapView.scale * ((TileMapView.tileSize * tileX + offsetX)))
								- markerIcon.getWidth() / 2,
						(int) (TileMapView.scale * ((offsetY + tileY * TileMapView.tileSize)))
								- markerIcon.getHeight());
				marker.setLayoutParams(params);

				if (overlayTileView.indexOfChild(marker) == -1) {
					overlayTileView.addView(marker);
				}

				// Runs once per station; adding a tip that already has a parent throws, and that
				// exception is ignored, so after the first pass the tip stays where it is.
				try {
					if (locationTipHidden) {
						overlayTileView
								.removeView(overlayTileView.locationTip);
					} else {
						overlayTileView.addView(overlayTileView.locationTip);
					}
				} catch (Exception ignored) {
				}
			}

			double[] tileInfo = TileMath.getTileInfo(
					overlayTileView.currentStation.getLongitude(),
					overlayTileView.currentStation.getLatitude(), mapIndex.zoomLevel);
			int tileX = TileMapView.tileRadiusX - ((int) mapBounds[0] - (int) tileInfo[0]);
			int tileY = TileMapView.tileRadiusY - ((int) mapBounds[1] - (int) tileInfo[1]);
			int offsetX = (int) (TileMapView.tileSize * tileInfo[2]);
			int offsetY = (int) (TileMapView.tileSize * tileInfo[3]);

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					overlayTileView.poiLabel.tipWidth,
					overlayTileView.poiLabel.tipHeight,
					(int) (TileMapView.scale * ((TileMapView.tileSize * tileX + offsetX)))
							- markerIcon.getWidth() / 8
							- overlayTileView.poiLabel.tipWidth / 2,
					(int) (TileMapView.scale * ((offsetY + tileY * TileMapView.tileSize)))
							- markerIcon.getHeight()
							- overlayTileView.poiLabel.tipHeight);
			overlayTileView.poiLabel.setLayoutParams(params);

			if (overlayTileView.indexOfChild(overlayTileView.poiLabel) != -1) {
				overlayTileView.removeView(overlayTileView.poiLabel);
				overlayTileView.addView(overlayTileView.poiLabel);
			}
		}
	}

	/**
	 * Moves the long-press tip to the selected point after a redraw, but only while a search tip
	 * is active, a station is selected and pick mode is off. It uses a fixed 400 by 100 box with
	 * its bottom centre on the point instead of the tip's own size, which performLongClick uses.
	 */
	public static void drawSelectedMarker() {
		if (searchActive && selectedStation != null
				&& !AppState.isLocated) {
			double[] tileInfo = TileMath.getTileInfo(
					selectedStation.getLongitude(),
					selectedStation.getLatitude(), mapIndex.zoomLevel);
			int tileX = TileMapView.tileRadiusX - ((int) mapBounds[0] - (int) tileInfo[0]);
			int tileY = TileMapView.tileRadiusY - ((int) mapBounds[1] - (int) tileInfo[1]);
			int offsetX = (int) (TileMapView.tileSize * tileInfo[2]);
			int offsetY = (int) (TileMapView.tileSize * tileInfo[3]);

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					400, 100, (int) (TileMapView.scale * (TileMapView.tileSize
					* tileX + offsetX)) - 200,
					(int) (TileMapView.scale * ((offsetY + TileMapView.tileSize * tileY))) - 100);
			tipView.setLayoutParams(params);

			if (overlayTileView.indexOfChild(tipView) == -1) {
				overlayTileView.addView(tipView);
			}
		}
	}

	/**
	 * Same redraw as refreshMapView without recomputing bounds or rebuilding tiles; it runs after
	 * a pan reload and on every finger lift. Later views are added above earlier ones, so route
	 * markers end up above the location marker.
	 */
	public static void refreshAll() {
		drawSelectedMarker();
		if (AppState.startName.equals(AppConstants.viewLineAction)
				&& stationList != null && busOverlay != null) {
			drawBusRoute();
		}
		drawLocationMarker();
		if (AppState.startName.equals(AppConstants.searchAction)
				&& stationList != null
				&& AppState.startAddress.equals("SelectPoiActivity")) {
			drawRouteMarkers();
		} else if (AppState.pathName.equals("FindActivity")
				&& stationList != null
				&& AppState.startAddress.equals("SelectPoiActivity")) {
			drawRouteMarkers();
		} else if (AppState.startAddress.equals("FavoriteActivity")
				&& stationList != null) {
			drawRouteMarkers();
		} else if (AppState.startAddress.equals("SelectPoiActivity")
				&& stationList != null) {
			drawRouteMarkers();
		}

		if (overlayTileView.indexOfChild(overlayTileView.overlayLayer) != -1) {
			overlayTileView.removeView(overlayTileView.overlayLayer);
		}
	}

	/**
	 * Places the bus route's start, end and intermediate stop icons and the stop label. Start and
	 * end go through buildOverlayParams, and an end station with longitude 0 or above 360 takes
	 * the last picked point instead. Intermediate stops compare their longitude and latitude
	 * fields with TileMath.getPixelXY of the centre and scale the difference by 2 to the power of
	 * zoom minus 15. Any exception is printed and the remaining steps are skipped.
	 */
	public static void drawBusRoute() {
		try {
			if (busOverlay != null) {
				if (overlayTileView.indexOfChild(busOverlay) == -1) {
					overlayTileView.addView(busOverlay);
				}
				int[] pixelCoords = TileMath.getPixelXY(
						mapIndex.centerCoords[0], mapIndex.centerCoords[1]);
				double[] tileInfo = TileMath.getTileInfo(
						mapIndex.centerCoords[0], mapIndex.centerCoords[1], mapIndex.zoomLevel);

				Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.bus_stop);

				StationInfo startStation = (StationInfo) stationList.get(0);
				ImageView startMarker = startStation.getIcon();
				Bitmap startIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.start);

				startMarker.setLayoutParams(buildOverlayParams(
						startStation.getLongitude(), startStation.getLatitude(),
						startIcon));
				if (overlayTileView.indexOfChild(startMarker) == -1) {
					overlayTileView.addView(startMarker);
				}

				StationInfo endStation = (StationInfo) stationList.get(stationList
						.size() - 1);
				ImageView endMarker = endStation.getIcon();
				Bitmap endIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.end);

				if (endStation.getLongitude() == 0.0D
						|| endStation.getLongitude() > 360.0D) {
					endStation.setLongitude(selectedLongitude);
					endStation.setLatitude(selectedLatitude);
				}

				endMarker.setLayoutParams(buildOverlayParams(
						endStation.getLongitude(), endStation.getLatitude(),
						endIcon));
				if (overlayTileView.indexOfChild(endMarker) == -1) {
					overlayTileView.addView(endMarker);
				}

				int middleCount = stationList.size();

				for (int i = 1; i < middleCount - 1; i++) {
					StationInfo middleStation = (StationInfo) stationList
							.get(i);
					double longitude = middleStation.getLongitude();
					double latitude = middleStation.getLatitude();

					int offsetX;
					int offsetY;
					// At zoom 17 the factor is 4, so a stop 10 units from the centre's pixel x is
					// drawn 40 px away; at zoom 13 the difference is divided by 4, giving 2.
					if (mapIndex.zoomLevel > 15) {
						double scale = Math.pow(2.0D, mapIndex.zoomLevel - 15);
						offsetX = (int) (scale * (pixelCoords[0] - longitude));
						offsetY = (int) (scale * (pixelCoords[1] - latitude));
					} else {
						double scale = Math.pow(2.0D, 15 - mapIndex.zoomLevel);
						offsetX = (int) ((double) (pixelCoords[0] - longitude) / scale);
						offsetY = (int) ((double) (pixelCoords[1] - latitude) / scale);
					}

					// The centre's unscaled position inside overlayTileView: tileRadius whole
					// tiles plus the centre's in-tile offset; each stop is drawn at this point
					// minus its scaled difference.
					int tileX = TileMapView.tileRadiusX * TileMapView.tileSize + (int) (tileInfo[2] * TileMapView.tileSize);
					int tileY = TileMapView.tileRadiusY * TileMapView.tileSize + (int) (tileInfo[3] * TileMapView.tileSize);

					ImageView markerView = middleStation.getIcon();
					int width = iconBitmap.getWidth();
					int height = iconBitmap.getHeight();
					int posX = (int) (TileMapView.scale * ((tileX - offsetX)))
							- iconBitmap.getWidth() / 2;
					int posY = (int) (TileMapView.scale * ((tileY - offsetY)))
							- iconBitmap.getHeight() / 2;
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							width, height, posX, posY);
					markerView.setLayoutParams(params);

					if (overlayTileView.indexOfChild(markerView) == -1) {
						overlayTileView.addView(markerView);
					}
				}

				double focusLongitude = overlayTileView.currentStation.getLongitude();
				double focusLatitude = overlayTileView.currentStation.getLatitude();
				int offsetX;
				int offsetY;
				if (mapIndex.zoomLevel > 15) {
					double pow = Math.pow(2.0D, mapIndex.zoomLevel - 15);
					offsetX = (int) (pow * (pixelCoords[0] - focusLongitude));
					offsetY = (int) (pow * (pixelCoords[1] - focusLatitude));
				} else {
					double pow = Math.pow(2.0D, 15 - mapIndex.zoomLevel);
					offsetX = (int) ((double) (pixelCoords[0] - focusLongitude) / pow);
					offsetY = (int) ((double) (pixelCoords[1] - focusLatitude) / pow);
				}

				int tileX = TileMapView.tileRadiusX * TileMapView.tileSize + (int) (tileInfo[2] * TileMapView.tileSize);
				int tileY = TileMapView.tileRadiusY * TileMapView.tileSize + (int) (tileInfo[3] * TileMapView.tileSize);

				int width = overlayTileView.stopLabel.tipWidth;
				int height = overlayTileView.stopLabel.tipHeight;
				int posX = (int) (TileMapView.scale * ((tileX - offsetX)))
						- iconBitmap.getWidth() / 4
						- overlayTileView.stopLabel.tipWidth / 2;
				int posY = (int) (TileMapView.scale * ((tileY - offsetY)))
						- iconBitmap.getHeight() / 2
						- overlayTileView.stopLabel.tipHeight;
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						width, height, posX, posY);
				overlayTileView.stopLabel.setLayoutParams(params);

				// The stop label is moved on every call but only added when suppressOverlays is
				// off and it is not already shown.
				if (!suppressOverlays
						&& overlayTileView.indexOfChild(overlayTileView.stopLabel) == -1) {
					overlayTileView.addView(overlayTileView.stopLabel);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Below MapLock.waitLimit the counter is only reset; at or above it, the reset happens while
	 * holding MapLock.monitor and one waiting thread is woken. Every touch event calls this first.
	 */
	public static void notifyMapLock() {
		if (MapLock.waitCount < MapLock.waitLimit) {
			MapLock.waitCount = 0;
		} else {
			try {
				synchronized (MapLock.monitor) {
					MapLock.waitCount = 0;
					MapLock.monitor.notify();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	}

	/**
	 * Brings TileMapView.scale back into 0.75 to 1.5 by changing the zoom level, one level per
	 * doubling or halving. Scale 0.3 at zoom 10 doubles to 0.6 and then 1.2, two steps, so the
	 * zoom becomes 8 with scale 1.2. A target beyond 4 or 18 is clamped to the limit with scale 1.
	 * Inside the band, or at a limit, only the bounds are recomputed at the current level. Because
	 * the band spans exactly a factor of 2, each loop stops after its first landing inside it.
	 */
	private static void settleScaleOnLift() {
		float scaleTemp = TileMapView.scale;

		if (mapIndex.zoomLevel > 4 && scaleTemp < 0.75D) {

			int zoomSteps = 0;
			while (true) {
				scaleTemp = (float) (scaleTemp * 2.0D);
				zoomSteps++;
				if (scaleTemp >= 0.75D)
					if (scaleTemp <= 1.5D) {

						int newZoom = mapIndex.zoomLevel - zoomSteps;
						if (newZoom < 4) {
							scaleTemp = 1;
							newZoom = 4;
						}
						// zoomToLevel runs before the new scale is stored, so the screen centre is
						// converted with the scale the user is actually seeing.
						zoomToLevel(newZoom);
						TileMapView.scale = scaleTemp;

						mapView.initialize(true);
						break;
					}
			}

		} else if (mapIndex.zoomLevel < 18 && scaleTemp > 1.5D) {

			int zoomSteps = 0;
			while (true) {
				scaleTemp = (float) (scaleTemp / 2.0D);
				zoomSteps++;
				if (scaleTemp >= 0.75D)
					if (scaleTemp <= 1.5D) {

						int newZoom = mapIndex.zoomLevel + zoomSteps;
						if (newZoom > 18) {
							scaleTemp = 1;
							newZoom = 18;
						}
						zoomToLevel(newZoom);
						TileMapView.scale = scaleTemp;

						mapView.initialize(true);
						break;
					}
			}

		} else {
			zoomToLevel(mapIndex.zoomLevel);
			mapView.initialize(false);
		}

	}

	/**
	 * Same band rule as settleScaleOnLift, but used while a pinch is still moving. The only difference
	 * is that initialize always receives false here.
	 */
	private static void settleScaleWhilePinching() {
		float scaleTemp = 0.0F;

		scaleTemp = TileMapView.scale;

		if (mapIndex.zoomLevel > 4 && scaleTemp < 0.75D) {

			int zoomSteps = 0;
			while (true) {
				scaleTemp = (float) (scaleTemp * 2.0D);
				zoomSteps++;
				if (scaleTemp >= 0.75D)
					if (scaleTemp <= 1.5D) {

						int newZoom = mapIndex.zoomLevel - zoomSteps;
						if (newZoom < 4) {
							scaleTemp = 1;
							newZoom = 4;
						}

						zoomToLevel(newZoom);
						TileMapView.scale = scaleTemp;

						mapView.initialize(false);
						break;
					}
			}

		} else if (mapIndex.zoomLevel < 18 && scaleTemp > 1.5D) {

			int zoomSteps = 0;
			while (true) {
				scaleTemp = (float) (scaleTemp / 2.0D);
				zoomSteps++;
				if (scaleTemp >= 0.75D)
					if (scaleTemp <= 1.5D) {

						int newZoom = mapIndex.zoomLevel + zoomSteps;
						if (newZoom > 18) {
							scaleTemp = 1;
							newZoom = 18;
						}
						zoomToLevel(newZoom);
						TileMapView.scale = scaleTemp;

						mapView.initialize(false);
						break;
					}
			}

		} else {
			zoomToLevel(mapIndex.zoomLevel);
			mapView.initialize(false);
		}

	}

	/**
	 * Dispatches on the raw action value: 0 is down, 1 up, 2 move, 6 pointer up, and 262 pointer
	 * up for the pointer at index 1. Down records the anchor and starts the long-press timer; move
	 * either pinch-zooms with two fingers or pans with one; up settles the scale, handles a tap
	 * and redraws overlays. Returns true except when a pinch step bails out early with false.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		notifyMapLock();

		int action = event.getAction();
		int pointerCount = event.getPointerCount();
		this.pointerCount = pointerCount;

		if (action == 0) {
			gestureTrack = 0.0F;
			gestureOffset = 0.0F;

			if (pointerCount == 2) {
				pinchStartDistance = getFingerDistance(event);
				maxZoomToastShown = false;
			}
			downOffsetY = TileMapView.offsetY;
			downOffsetX = TileMapView.offsetX;

			touchX = event.getX();
			touchY = event.getY();
			startX = touchX;
			startY = touchY;
			movedFar = false;

			// The long press is cancelled once the finger moves more than 20 px or lifts.
			postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			touchActive = true;

		} else if (6 == action) {
			pinchStartDistance = 0.0F;
		} else if (262 == action) {
			pinchStartDistance = 0.0F;
		} else if (2 == action) {

			if (touchActive) {

				moveCount++;

				if (pointerCount == 2) {

					if (overlayTileView != null) {
						// All overlay views are cleared during a pinch because their positions go
						// stale; the refreshAll on lift puts them back.
						overlayTileView.removeAllViews();
					}
					// These -20 values mark the drag anchor as stale, so when one finger remains
					// the next move re-anchors instead of jumping.
					downOffsetY = -20;
					downOffsetX = -20;

					touchX = -20f;
					touchY = -20f;
					float x1 = event.getX(0);
					float y1 = event.getY(0);
					float x2 = event.getX(1);
					float y2 = event.getY(1);
					boolean jumped = false;

					// 两指位置跳动过大时放弃本次缩放
					if (prevX1 != 0f) {
						double jumpX1 = Math.abs(x1 - prevX1);
						double jumpX2 = Math.abs(x2 - prevX2);
						double jumpY1 = Math.abs(y1 - prevY1);
						double jumpY2 = Math.abs(y2 - prevY2);

						// A finger that jumps from x 300 to 450 between events moves 150 px, more
						// than 100, so this step is dropped and the next one starts a new pinch
						// step.
						if (jumpX1 > 100.0D || jumpX2 > 100.0D
								|| jumpY1 > 100.0D || jumpY2 > 100.0D) {
							jumped = true;
						}
					}
					prevX1 = x1;
					prevY1 = y1;
					prevX2 = x2;
					prevY2 = y2;
					if (jumped) {
						pinchStartDistance = 0f;
						return false;
					}

					// 获取缩放手势的坐标
					x1 = event.getX(0);
					y1 = event.getY(0);
					x2 = event.getX(1);
					y2 = event.getY(1);

					// 获取两指之间的距离
					float pinchDistance = getFingerDistance(event);
					// 与上一次距离比较，判断缩放方向
					int pinchMode = 0;
					if (lastPinchDistance > 0) {
						// 缩小模式
						if (lastPinchDistance > pinchDistance) {
							pinchMode = 2;
						} else if (lastPinchDistance < pinchDistance) {
							// 放大模式
							pinchMode = 1;
						}
					}
					// 距离小于10，忽略
					if (pinchDistance < 10) {
						return false;
					}
					// 保存这次距离，缩放手势管理
					lastPinchDistance = pinchDistance;
					// X Y 值已经除了偏移值，所以此处算出偏移距离
					float viewOffsetY = TileMapView.offsetY;
					float viewOffsetX = TileMapView.offsetX;

					// 缩放中心点
					currentX = (x1 + x2) / 2;
					currentY = (y1 + y2) / 2;
					// 算出X,Y 坐标和中心点之间的距离
					float centerInViewX = currentX - viewOffsetX;
					float centerInViewY = currentY - viewOffsetY;
					// 如果是首次缩放，记录起始值
					if (pinchStartDistance == 0.0F) {
						pinchStartDistance = pinchDistance;
						scaleStart = TileMapView.scale;
						startViewWidth = TileMapView.viewWidth;
						startViewHeight = TileMapView.viewHeight;
						ratioX = centerInViewX / startViewWidth;
						ratioY = centerInViewY / startViewHeight;
					}

					// 计算 比率
					float pinchRatio = pinchDistance / pinchStartDistance;
					// 计算与中心点的距离，得出缩放后左上角坐标
					float scaledCenterX = startViewWidth * pinchRatio * ratioX;
					float scaledCenterY = startViewHeight * pinchRatio * ratioY;
					// Example: with a start distance of 200 px and a current distance of 300 px,
					// pinchRatio is 1.5. With ratioX 0.4 on a 1000 px view, the centre point moves from
					// 400 to 600 px into the view. The left edge therefore shifts 200 px left, so
					// that point stays under the fingers.
					float newOffsetX = 0F;
					float newOffsetY = 0F;
					// Both branches reduce to viewOffset minus (scaledCenter minus centerInView),
					// so the left or top edge moves opposite to the pinch centre's shift.
					if (scaledCenterX > centerInViewX) {
						newOffsetX = viewOffsetX - Math.abs(scaledCenterX - centerInViewX);
					} else {
						newOffsetX = viewOffsetX + Math.abs(scaledCenterX - centerInViewX);
					}
					if (scaledCenterY > centerInViewY) {
						newOffsetY = viewOffsetY - Math.abs(scaledCenterY - centerInViewY);
					} else {
						newOffsetY = viewOffsetY + Math.abs(scaledCenterY - centerInViewY);
					}
					// The scale is computed from the pinch start and not the previous move, so
					// each move derives from the same start values.
					float newScale = pinchRatio * scaleStart;

					// 缩放到等级上限，不能放大
					if (mapIndex.zoomLevel == 18 && newScale > 2F) {
						if (!maxZoomToastShown) {
							Toast.makeText(context, "已经到最大级别", Toast.LENGTH_SHORT)
									.show();
							maxZoomToastShown = true;
						}
						return false;
					} else if (mapIndex.zoomLevel >= 18) {
						enlargeButton.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.enlarge_disabled));
					}

					// 缩放最小级别，不能缩小
					if (mapIndex.zoomLevel == 4 && newScale < 0.8D) {
						if (!maxZoomToastShown) {
							Toast.makeText(context, "已经到最小级别", Toast.LENGTH_SHORT)
									.show();
							maxZoomToastShown = true;
						}
						System.out.println(mapIndex.zoomLevel + "     " + newScale);
						return false;
					} else if (mapIndex.zoomLevel <= 4) {
						deflateButton.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.deflation_disabled));
					}

					// 设置缩放到比例，中心坐标
					mapView.applyScale(newScale, (int) newOffsetX, (int) newOffsetY);

					// Once the scale leaves 0.75 to 1.5, the level changes and pinchStartDistance
					// is cleared, so the next move records new start values at the new scale; this
					// is skipped while smallMap is set.
					if (TileMapView.smallMap == false
							&& (mapIndex.zoomLevel > 4 && TileMapView.scale < 0.75D || mapIndex.zoomLevel < 18
							&& TileMapView.scale > 1.5D)) {
						settleScaleWhilePinching();

						if (pinchStartDistance != 0.0F) {
							pinchStartDistance = 0.0F;
						}

						System.out.println(mapIndex.zoomLevel
								+ "       " + TileMapView.scale);
					}
					// 缩放方向改变后恢复放大、缩小按钮状态
					if ((pinchMode == 2 && newScale < 1) || pinchMode == 1
							&& newScale > 2) {
						maxZoomToastShown = false;

						if (mapIndex.zoomLevel >= 18) {
							enlargeButton.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.enlarge_disabled));
						} else {
							enlargeButton.setEnabled(true);
							enlargeButton.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.enlarge));
						}
						if (mapIndex.zoomLevel <= 4) {
							deflateButton.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.deflation_disabled));
						} else {
							deflateButton.setEnabled(true);
							deflateButton.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.deflation));
						}
					}

				} else {

					// 一个手指移动，拖拉地图
					if (touchX == -20F) {
						// Re-anchors after a pinch or a reload: the current offset and finger
						// position become the new start, so the map does not jump.
						downOffsetY = TileMapView.offsetY;
						downOffsetX = TileMapView.offsetX;
						prevOffsetX = 0F;
						prevOffsetY = 0F;
						touchX = event.getX();
						touchY = event.getY();
					}

					currentX = event.getX();
					currentY = event.getY();

					boolean reloadTiles = false;
					if (Math.abs(startX - currentX) > 20F
							|| Math.abs(startY - currentY) > 20F) {
						movedFar = true;
						removeCallbacks(longPressRunnable);
					}

					// A one-finger move ends any running pinch step.
					if (pinchStartDistance != 0.0F) {
						pinchStartDistance = 0.0F;
					}

					float dragX = touchX - currentX;
					float dragY = touchY - currentY;

					// Anchored at offset -300 with the finger at x 200, moving to x 150 gives
					// dragX 50 and newX -350, so the map follows the finger left.
					int newX = (int) (downOffsetX - dragX);
					int newY = (int) (downOffsetY - dragY);

					prevOffsetY = TileMapView.offsetY;
					prevOffsetX = TileMapView.offsetX;

					TileMapView.offsetY = newY;
					TileMapView.offsetX = newX;

					AbsoluteLayout.LayoutParams baseParams = new AbsoluteLayout.LayoutParams(
							TileMapView.viewWidth, TileMapView.viewHeight, newX,
							newY);
					mapView.setLayoutParams(baseParams);

					// Tiles are only reloaded after the finger has held nearly still for three
					// moves with a drag over 257 px on an axis, so a moving finger does not
					// rebuild the grid on every event.
					if (TileMapView.smallMap == false) {

						float dragChangeX = Math.abs(dragX - lastDx);
						float dragChangeY = Math.abs(dragY - lastDy);
						if (dragChangeX <= 2 && dragChangeY <= 2) {
							stillCount++;
						} else {
							stillCount = 0;
						}
						// 拖动停稳且偏移较大时重新加载地图
						if (stillCount >= 3) {
							if (Math.abs(dragX) > 257F || Math.abs(dragY) > 257F) {
								reloadTiles = true;
							}
						}
						if (reloadTiles) {
							System.out.println(mapIndex.zoomLevel
									+ "     "
									+ "     "
									+ dragChangeX
									+ "     "
									+ dragChangeY
									+ "     "
									+ dragX
									+ "     "
									+ dragY);
							// Recentres the bounds on the screen centre at the same level,
							// rebuilds tiles and overlays, then marks the anchor stale so the next
							// move re-anchors against the new offset.
							zoomToLevel(mapIndex.zoomLevel);
							mapView.initialize(false);
							refreshAll();
							downOffsetY = -20;
							downOffsetX = -20;
							touchX = -20F;
							touchY = -20F;
						}
						lastDx = dragX;
						lastDy = dragY;
					}
				}
			}
		} else if (1 == action) {
			maxZoomToastShown = false;
			lastDx = 0F;
			lastDy = 0F;

			pinchStartDistance = 0.0F;
			removeCallbacks(longPressRunnable);
			touchActive = false;

			currentX = event.getX();
			currentY = event.getY();

			float dragX = touchX - currentX;
			float dragY = touchY - currentY;

			System.out.println(prevOffsetX + "    " + prevOffsetY + "    "
					+ TileMapView.offsetX + "    " + TileMapView.offsetY);

			// The scale is settled before the tap test, so any pinch scale left over is snapped to
			// a level on every lift.
			settleScaleOnLift();
			// 位移很小，按单击处理
			if (Math.abs(dragX) <= 5F && Math.abs(dragY) <= 5F) {

				// 选点模式：在点击位置显示提示
				if (AppState.isLocated) {
					overlayTileView.removeAllViews();
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
					overlayTileView.setLayoutParams(params);

					// Screen position of the map centre: tileRadius whole tiles plus the in-tile
					// fraction, scaled, plus the view offset. The tap's distance from it, divided
					// by scale, is converted by tileToLonLat.
					double centerScreenX = TileMapView.tileSize
							* TileMapView.scale
							* TileMapView.tileRadiusX
							+ mapBounds[2] * TileMapView.tileSize
							* TileMapView.scale + TileMapView.offsetX;
					double centerScreenY = TileMapView.tileSize
							* TileMapView.tileRadiusY
							* TileMapView.scale
							+ mapBounds[3] * TileMapView.tileSize
							* TileMapView.scale + TileMapView.offsetY;

					double xLeft = centerScreenX - currentX;
					double yLeft = centerScreenY - currentY;

					double[] lonLatDelta = TileMath.tileToLonLat(
							xLeft / TileMapView.scale,
							yLeft / TileMapView.scale,
							mapIndex.zoomLevel);

					// Longitude is the centre minus the delta because xLeft is positive left of
					// the centre; latitude adds it because screen y grows downward while latitude
					// grows upward.
					double pickedLongitude = (double) mapIndex.centerCoords[0]
							- lonLatDelta[0];
					double pickedLatitude = (double) mapIndex.centerCoords[1]
							+ lonLatDelta[1];

					selectedStation = new StationInfo();
					selectedStation.setLongitude(pickedLongitude);
					selectedStation.setLatitude(pickedLatitude);

					MapOverlayLayout.selectedLongitude = pickedLongitude;
					MapOverlayLayout.selectedLatitude = pickedLatitude;

					double[] pickedTileInfo = TileMath.getTileInfo(pickedLongitude,
							pickedLatitude, mapIndex.zoomLevel);
					// Uses the same tile-grid placement as buildOverlayParams, with the freshly
					// computed tile info of the picked point.
					int tileX = TileMapView.tileRadiusX
							- ((int) MapOverlayLayout.mapBounds[0] - (int) pickedTileInfo[0]);
					int tileY = TileMapView.tileRadiusY
							- ((int) MapOverlayLayout.mapBounds[1] - (int) pickedTileInfo[1]);
					int offsetX = (int) (pickedTileInfo[2] * TileMapView.tileSize);
					int offsetY = (int) (pickedTileInfo[3] * TileMapView.tileSize);

					PoiTipView tipLabel = new PoiTipView(context);
					tipLabel.fitText("点击选择此点");
					AbsoluteLayout.LayoutParams tipParams = new AbsoluteLayout.LayoutParams(
							tipLabel.tipWidth
							, tipLabel.tipHeight,
							(int) (TileMapView.scale * ((TileMapView.tileSize * tileX + offsetX)))
									- tipLabel.tipWidth / 2,
							(int) (TileMapView.scale * ((offsetY + tileY * TileMapView.tileSize)))
									- tipLabel.tipHeight);

					tipLabel.setLayoutParams(tipParams);
					PickedPointClickListener pickListener = new PickedPointClickListener(
							this);
					tipLabel.setGravity(Gravity.CENTER);
					tipLabel.setOnClickListener(pickListener);
					// The pick tip is the only view in the cleared overlay; its click listener is
					// given this layout, and selectedStation keeps it as its label view.
					overlayTileView.addView(tipLabel);
					selectedStation.setLabelView(tipLabel);

				} else {
					// In normal mode a tap hides labels: the POI label stays during the locate
					// action, while the stop label and overlayLayer are always removed.
					if (overlayTileView
							.indexOfChild(overlayTileView.poiLabel) != -1) {
						if (!AppState.startName.equals(AppConstants.locateAction)) {
							overlayTileView
									.removeView(overlayTileView.poiLabel);
						}
					}
					if (overlayTileView
							.indexOfChild(overlayTileView.stopLabel) != -1) {
						overlayTileView
								.removeView(overlayTileView.stopLabel);
					}

					if (overlayTileView
							.indexOfChild(overlayTileView.overlayLayer) != -1) {
						overlayTileView
								.removeView(overlayTileView.overlayLayer);
					}

					// A tap within 800 ms of an accepted long press keeps the new tip, so the lift
					// that ends the long press does not dismiss it at once.
					if (Math.abs(System.currentTimeMillis() - lastDismissTime) > 800) {

						if (searchActive) {

							if (overlayTileView.indexOfChild(tipView) != -1) {
								overlayTileView.removeView(tipView);

								suppressOverlays = false;
								searchActive = false;
							}
						}
					}
					// A shown location tip is only flagged here; the refreshAll below rebuilds it
					// through drawLocationMarker, which leaves it out while locationTipHidden is
					// set.
					if (overlayTileView.indexOfChild(overlayTileView.locationTip) != -1) {
						locationTipHidden = true;
					}
				}
			}
			// Every lift leaves locate mode and restores the plain locate icon, after the tap
			// handling above.
			locateSelected = false;

			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.locate);
			locateButton.setImageBitmap(bitmap);

			refreshAll();
		}
		AppState.showOverlay = true;

		return true;
	}

	/**
	 * Time of the last accepted long press; the tap handler leaves the tip in place within 800 ms
	 * of it.
	 */
	private long lastDismissTime = 0L;

	/**
	 * A long press picks the point under the original down position. Overlays are cleared and
	 * locationTipHidden is set before the checks, so even a refused long press hides them.
	 */
	@Override
	public final boolean performLongClick() {
		selectedName = "";

		if (overlayTileView.indexOfChild(overlayTileView.poiLabel) != -1) {
			overlayTileView.removeView(overlayTileView.poiLabel);
		}
		if (overlayTileView.indexOfChild(overlayTileView.locationTip) != -1) {
			overlayTileView.removeView(overlayTileView.locationTip);
		}
		if (overlayTileView.indexOfChild(overlayTileView.stopLabel) != -1) {
			overlayTileView.removeView(overlayTileView.stopLabel);
		}

		suppressOverlays = true;
		locationTipHidden = true;

		// Refused in pick mode or when other than one finger is down; the overlays cleared above
		// stay cleared.
		if (AppState.isLocated || pointerCount != 1) {
			return false;
		}
		overlayTileView.removeAllViews();
		lastDismissTime = System.currentTimeMillis();
		longPressed = false;
		AbsoluteLayout.LayoutParams overlayParams = new AbsoluteLayout.LayoutParams(
				TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);

		overlayTileView.setLayoutParams(overlayParams);

		double centerScreenX = TileMapView.tileSize * TileMapView.scale
				* TileMapView.tileRadiusX + mapBounds[2] * TileMapView.tileSize
				* TileMapView.scale + TileMapView.offsetX;
		double centerScreenY = TileMapView.tileSize * TileMapView.tileRadiusY
				* TileMapView.scale + mapBounds[3] * TileMapView.tileSize
				* TileMapView.scale + TileMapView.offsetY;

		// Uses the down position rather than the current one, which may have drifted up to 20 px
		// before the long press fired.
		double xLeft = centerScreenX - startX;
		double yLeft = centerScreenY - startY;

		double[] lonLatDelta = TileMath.tileToLonLat(
				xLeft / TileMapView.scale,
				yLeft / TileMapView.scale, mapIndex.zoomLevel);

		double pickedLongitude = (double) mapIndex.centerCoords[0] - lonLatDelta[0];
		double pickedLatitude = (double) mapIndex.centerCoords[1] + lonLatDelta[1];

		selectedStation = new StationInfo();
		selectedStation.setLongitude(pickedLongitude);
		selectedStation.setLatitude(pickedLatitude);

		MapOverlayLayout.selectedLongitude = pickedLongitude;
		MapOverlayLayout.selectedLatitude = pickedLatitude;
		searchActive = true;

		// GeocodeRunnable receives this layout and runs on its own thread; the tip below is shown
		// without waiting for it.
		Thread geocodeThread = new Thread(new GeocodeRunnable(this));
		geocodeThread.start();

		double[] pickedTileInfo = TileMath.getTileInfo(pickedLongitude, pickedLatitude, mapIndex.zoomLevel);

		int tileX = TileMapView.tileRadiusX
				- ((int) MapOverlayLayout.mapBounds[0] - (int) pickedTileInfo[0]);
		int tileY = TileMapView.tileRadiusY
				- ((int) MapOverlayLayout.mapBounds[1] - (int) pickedTileInfo[1]);
		int offsetX = (int) (pickedTileInfo[2] * TileMapView.tileSize);
		int offsetY = (int) (pickedTileInfo[3] * TileMapView.tileSize);

		// A new TipView replaces the static tipView with its bottom centre on the picked point,
		// and selectedStation keeps it as its bubble.
		tipView = new TipView(context);

		AbsoluteLayout.LayoutParams tipParams = new AbsoluteLayout.LayoutParams(
				tipView.width, tipView.height,
				(int) (TileMapView.scale * ((TileMapView.tileSize * tileX + offsetX)))
						- tipView.width / 2,
				(int) (TileMapView.scale * ((offsetY + tileY * TileMapView.tileSize)))
						- tipView.height);

		tipView.setLayoutParams(tipParams);
		tipView.setGravity(Gravity.CENTER);
		overlayTileView.addView(tipView);
		selectedStation.setBubble(tipView);

		return true;
	}
}
