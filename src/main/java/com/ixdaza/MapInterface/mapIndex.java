/*
 * Runs the app's main map screen and keeps most of its shared state in static fields, which other
 * classes reach through instance, mapView and the static handlers. onCreate loads the city table
 * from an asset and reads the saved city, center, zoom and counters from /sdcard/ixdaza. It then
 * builds a MapOverlayLayout around the saved center and, depending on the stored date, data
 * version, Wi-Fi and SIM operator, sends a request, wipes cached files or adjusts the APN.
 * saveConfigAndFlow writes back the comma-separated fields that readConfig and onCreate parse on
 * the next start. onConfigurationChanged rebuilds the layout from the current tile bounds and
 * re-places markers with the same tile arithmetic that updatePoiOverlay uses, while onStart and
 * onDestroy pair the location-update registration.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdaza.a.TileRenderer;
import com.ixdaza.db.IxdazaDbHelper;
import com.ixdaza.g.CityItem;
import com.ixdaza.g.ImageData;
import com.ixdaza.g.PlaceCache;
import com.ixdaza.g.StationInfo;
import com.ixdaza.g.StopGroup;
import com.ixdaza.h.RouteOverlayView;
import com.ixdaza.h.TipView;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ConfigReader;
import com.ixdaza.helper.TileMath;
import com.ixdaza.helper.ViewHelper;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;

import dalvik.system.VMRuntime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Most members are static so that dialogs, listeners and other activities can act on the map
 * without holding the activity; the static methods that touch resources or start activities go
 * through instance and so need onCreate to have run first.
 */
public class mapIndex extends Activity{

	
	/**
	 * Assigned in onStart; onDestroy calls removeUpdates on it, so onStart must have run before
	 * the activity is destroyed.
	 */
	public static LocationManager locationManager;  
	/**
	 * Starts as the GPS provider name each onStart and is replaced by getBestProvider only when
	 * GPS is enabled; requestLocationUpdates uses whichever value results.
	 */
	public static String locationProvider;
	/**
	 * Set as the first step after super.onCreate, before any static helper or dialog in onCreate
	 * uses it as a Context.
	 */
	public static mapIndex instance;
	/**
	 * Set in checkProxyApn; switchCmwap's pre-4 branch writes the chosen apn_id into this
	 * preferred-APN row.
	 */
	private Uri prefer_apn_uri;
	/**
	 * Assigned only when checkProxyApn falls through to scanning the whole carriers table, which
	 * is the only path that reaches insertCmwap, the one user of this URI.
	 */
	private Uri current_apn_uri;
	/**
	 * -1 means the preferred APN already matched the cmwap settings (onCreate also resets it to -1
	 * before checking); a positive value is the _id of the preferred row; switchCmwap sets 0 on
	 * Android 4 and later. isApnPending treats every value except -1 as pending, while
	 * switchApnIfSet acts only on positive values.
	 */
	int if_apn_set;
	private Cursor apnCursor;
	private Cursor carrierCursor;
	private WifiManager wm;
	/**
	 * Holds insertCmwap's result: the new row's _id, or 0 when the insert returned no row or threw
	 * SQLException.
	 */
	private int newApnId;
	/**
	 * The _id string of the first carriers row that matched in checkProxyApn's table scan; parsed
	 * to int before switchCmwap uses it.
	 */
	private String apn_id;
	/**
	 * Index 0 is longitude and index 1 latitude, as the default center in onCreate shows; loaded
	 * from config fields 2 and 3 and written back to the same fields by saveConfigAndFlow.
	 */
	public static double[] centerCoords = new double[2];
	/**
	 * Zoom passed to TileMath.getTileInfo for every marker placement; persisted as config field 4.
	 */
	public static int zoomLevel = 17;// 放大级别
	public static int currentZoom = 12;// 放大级别
	public static int screenWidth = 0;// 设备宽度
	/**
	 * After onCreate or onConfigurationChanged this is the display height minus twice the
	 * img_padding resource value, not the raw display height.
	 */
	public static int screenHeight = 0;// 设备高度
	/**
	 * Chooses TileRenderer.fontSize in onCreate.
	 */
	public static int screenDensityDpi = 0;

	/**
	 * 手机的信息封装成的对象
	 */
	public static RequestBuilder deviceInfo = new RequestBuilder();
	
	/**
	 * Bound to the location service at the end of onCreate and unbound in onDestroy.
	 */
	private ServiceConnection con = new MapServiceConnection(this);
	public static ProgressDialog progressDialog;

	/**
	 * Config field 0; this default is also used when the config line fails to parse and when
	 * readConfig rebuilds a malformed file.
	 */
	public static String cityCode = "310000"; // 城市ID
	/**
	 * Set to cityCode in onCreate, so it holds a city code rather than a cityIndex value.
	 */
	public static String oldCityIndex = "";
	public static String cityName = "";
	public static String keyword = "";
	public static int cityIndex = 0;
	
	
	/**
	 * Replaced with a new layout in onConfigurationChanged; onResume skips all of its work while
	 * this is null.
	 */
	public static MapOverlayLayout mapView = null;
	
	private static boolean isNameExists = false;

	private static String ytkPartner = "";
	public static String url = "http://mapserver.example:8880/MapService";
	/**
	 * Shown as the message of the dialog that onCreate opens on a first launch.
	 */
	public static String updateNotes = "2.0\n\u66f4\u65b0\u5185\u5bb9\uff1a\n\n1\u3001\u5168\u5883\u8986\u76d6\uff1a\u62e5\u6709\u5168\u56fd31\u4e2a\u7701\u3001337\u4e2a\u5730\u7ea7\u5e02\u30012859\u4e2a\u53bf\u30013\u4e07\u591a\u4e2a\u9547\u7b49\uff0c\u4fdd\u8bc1\u4e86\u641c\u7d22\u6570\u636e\u7684\u5168\u56fd\u8986\u76d6\u3002\n\n2\u3001\u77e2\u91cf\u5730\u56fe\uff1a\u91c7\u7528\u77e2\u91cf\u5730\u56fe\u6280\u672f\uff0c\u5730\u56fe\u6570\u636e\u5c0f\uff0c\u52a0\u8f7d\u5feb\uff0c\u5b9e\u73b0\u65e0\u7ea7\u7f29\u653e\u65b0\u4f53\u9a8c\u3002\n\n3\u3001\u5b9a\u4f4d\u51c6\u786e\uff1a\u57fa\u7ad9\u3001GPS\u591a\u5143\u5b9a\u4f4d\u6280\u672f\uff0c\u51c6\u786e\u627e\u5230\u60a8\u7684\u6240\u5728\u4f4d\u7f6e\u3002\n\n4\u3001\u79bb\u7ebf\u5730\u56fe\uff1a\u53ef\u5206\u7701\u5e02\u4e0b\u8f7d\u79bb\u7ebf\u5730\u56fe\u5305\uff0c\u652f\u6301Wi-Fi\u76f4\u63a5\u4e0b\u8f7d\u548cPC\u5bfc\u5165\u4e24\u79cd\u65b9\u5f0f\u4e0b\u8f7d\u5b89\u88c5\u3002\n\n5\u3001\u4e13\u4e3aAndroid\u6253\u9020\uff1a\u878d\u5408Android\u7cfb\u7edf\u8bbe\u8ba1\u7406\u5ff5\uff0c\u8ba9\u7cfb\u7edf\u7684\u4f18\u52bf\u7279\u6027\u5728\u5730\u56fe\u4ea4\u4e92\u4e2d\u6dcb\u6f13\u53d1\u6325\u3002\n\n6\u3001\u4eba\u6027\u5316\u8bbe\u8ba1\u4f53\u9a8c\uff1a\u5c06\u6613\u61c2\u6613\u7528\u4f5c\u4e3a\u8bbe\u8ba1\u4e4b\u6838\u5fc3\u7406\u5ff5\uff0c\u7528\u597d\u7684\u8bbe\u8ba1\uff0c\u8ba9\u7528\u6237\u629b\u5f00\u8bf4\u660e\u4e66\u3002";

	static MapDataTask mapDataTask;
	static int timecount = 5;
	public static int updateMode;// 0提示更新 1强制下载 2已是最新
	public static String newVersion = "";
	public static int downloadState;
	public static int doneState = 1;
	SearchCallback pendingTask;
	public static long lastCheckTime = 0;//记录上次切换网络的时间
	public static long lastUpdateTime = 0;//记录更新的时间
	
	/**
	 * Config field 8, parsed as long in onCreate and written back unchanged by saveConfigAndFlow.
	 */
	public static long cellCount = 0;
	/**
	 * Persisted as config field 9 and also stored in the ixdaza_Info table by saveUserInfo.
	 */
	private static int jfCode = 0; //积分的代码

	/**
	 * onResume treats any value other than the empty literal as a request to hide the result
	 * overlay, then resets it.
	 */
	public static String lastQuery = "";
	public static String lastPromptVersion = "";
	private static String cmdPartnerLast = "";
	
	private static ConnectivityManager cm;
	private static String OPER;

	public static boolean isOfflineMode = false;
	private static int rechargeCheckCount = 0;

	/**
	 * Total memory in MB from /proc/meminfo; 200 or more selects the six-item menu with the
	 * offline-map entry, and onOptionsItemSelected applies the same test to map item ids.
	 */
	public static int memoryMb;
	/**
	 * Set true near the end of onCreate, after the config is parsed and the map layout exists.
	 */
	public static boolean isStarted = false;
	// 处理计算地理信息
	public static Handler updateHandler = new ApkDownloadHandler();
	/**
	 * Created once, when the class is loaded, and exposed statically so that other classes can
	 * send messages without a reference to the activity.
	 */
	public static Handler busStopHandler = new BusStopHandler();
	public static Handler routeOverlayHandler = new RouteOverlayHandler();
	public static Handler drawHandler = new PoiMarkerHandler();
	public static Handler selectStationHandler = new MapPoiUpdateHandler();

	private static Handler mapRefreshHandler = new MapRefreshHandler();
	public static Handler locationMarkerHandler = new LocationMarkerHandler();
	
	public static Handler versionReplyHandler = new ResponseParseHandler();
	private static Handler downloadTimeoutHandler = new DownloadTimeoutHandler();
	public static Handler trackHandler = new ServerUrlHandler();
	
	public TelephonyManager mTelephonyManager = null;
	
	private static Handler storageFullHandler = new StorageFullHandler();
	/**
	 * Tile information for the saved center at the saved zoom, computed in onCreate and handed to
	 * the first MapOverlayLayout.
	 */
	private double[] mercators;
	/**
	 * Today as yyyy-MM-dd; written into config field 5 so that a later start on the same day skips
	 * the daily block in onCreate.
	 */
	private String c_date;
	/**
	 * The date read from config field 5, or "nodate" when parsing fails; compared with c_date in
	 * onCreate.
	 */
	private String l_date;
	/**
	 * Config field 6, incremented on every start; for example a saved "4" becomes "5", is copied
	 * to RequestBuilder.cellInfo and is written back by saveConfigAndFlow.
	 */
	private String t_times;
	private String rarName = "name.rar";
	private String nameDir = "name";
	private String rarPath = Environment.getExternalStorageDirectory() + "/ixdaza/imgindex/rar/";
	private String namePath = Environment.getExternalStorageDirectory() + "/ixdaza/imgindex/name/";

	/**
	 * Acts only when endAddress is "FindActivity" or startAddress is "SelectPoiActivity", and
	 * returns early while stationList is null. It re-attaches the current station's icon with the
	 * poi bitmap and repositions poiLabel above it; the label is detached here and only gets new
	 * layout params and a listener, so adding it back is left to the caller.
	 */
	public static void updatePoiOverlay() {
		if (AppState.endAddress.equals("FindActivity")
				|| AppState.startAddress.equals("SelectPoiActivity")) {
			if (MapOverlayLayout.stationList == null)
				return;
			if (AppState.pathName.equals("FindActivity")
					&& MapOverlayLayout.stationList != null
					&& AppState.startAddress.equals("SelectPoiActivity"))
				MapOverlayLayout.drawRouteMarkers();

			// Decoded on each call; its width and height set the label's offset from the marker
			// point.
			Bitmap poiBitmap = BitmapFactory.decodeResource(instance.getResources(),
					R.drawable.poi);

			// Removing before re-adding keeps a child from being added twice to overlayTileView,
			// which Android's ViewGroup rejects.
			if (MapOverlayLayout.overlayTileView
					.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1)
				MapOverlayLayout.overlayTileView
						.removeView(MapOverlayLayout.overlayTileView.poiLabel);
			if (MapOverlayLayout.overlayTileView.currentStation.getIcon() != null) {
				MapOverlayLayout.overlayTileView
						.removeView(MapOverlayLayout.overlayTileView.currentStation
								.getIcon());
				MapOverlayLayout.overlayTileView.currentStation.getIcon()
						.setImageBitmap(poiBitmap);

				MapOverlayLayout.overlayTileView
						.addView(MapOverlayLayout.overlayTileView.currentStation
								.getIcon());

				MapOverlayLayout.overlayTileView.poiLabel.setText(MapOverlayLayout.overlayTileView.currentStation.getLabel());

				// The arithmetic below treats [0] and [1] as integer tile indices and [2] and [3]
				// as the fraction of a tile inside that tile.
				double[] locationPoint = TileMath.getTileInfo(MapOverlayLayout.overlayTileView.currentStation
						.getLongitude(), MapOverlayLayout.overlayTileView.currentStation
						.getLatitude(), zoomLevel);

				// Column of the marker's tile counted from the view's left edge, taking
				// tileRadiusX as the column of the center tile. For example, with tileRadiusX 2,
				// mapBounds[0] 1000 and a point in tile 1001 at fraction 0.5 with tileSize 256:
				// markerX = 2 - (1000 - 1001) = 3, offsetX = 128, and the pixel x is (768 + 128) *
				// scale = 896 at scale 1.
				int markerX = (TileMapView.tileRadiusX - ((int) MapOverlayLayout.mapBounds[0] - (int) locationPoint[0]));
				int markerY = (TileMapView.tileRadiusY - ((int) MapOverlayLayout.mapBounds[1] - (int) locationPoint[1]));
				int offsetX = (int) (locationPoint[2] * TileMapView.tileSize);
				int offsetY = (int) (locationPoint[3] * TileMapView.tileSize);

				// The label is centred on the marker, shifted left by an eighth of the icon width,
				// and placed so that its bottom sits one icon height above the point.
				AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(
						MapOverlayLayout.overlayTileView.poiLabel.tipWidth,
						MapOverlayLayout.overlayTileView.poiLabel.tipHeight,
						(int) ((TileMapView.tileSize * markerX + offsetX) * TileMapView.scale)
								- poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayTileView.poiLabel.tipWidth / 2,
						(int) ((offsetY + TileMapView.tileSize * markerY) * TileMapView.scale)
								- poiBitmap.getHeight() - MapOverlayLayout.overlayTileView.poiLabel.tipHeight);
				MapOverlayLayout.overlayTileView.poiLabel.setLayoutParams(p);
				MapOverlayLayout.overlayTileView.poiLabel.setOnClickListener(new OpenPoiClickListener());
				// The outer condition means an empty startAddress can only arrive here with
				// endAddress "FindActivity"; the state is reset after the label has been placed.
				if(AppState.startAddress.equals("")){
					AppState.resetState();

				}
			}
		}
	}

	/**
	 * The branch depends on the first dot-separated part of the release string, for example
	 * "2.3.7" gives 2. On 4 or higher the code writes no APN data; it sets if_apn_set to 0 and
	 * only shows a dialog whose positive button is handled by ApnSettingsListener.
	 */
	private void switchCmwap(int id) {
		if (Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]) >= 4) {
			 if_apn_set=0;
			new AlertDialog.Builder(instance).setTitle("是否开启网络服务")
					.setMessage(
							"Hi，您的网络支持CMWAP方式噢！用CMWAP使用掌中地图，流量全部免费，去设置一下吧！").setPositiveButton(
							"去设置", new ApnSettingsListener()).setNegativeButton(
							"不用", new DismissListener()).show();
		} else {

			// Below 4 the chosen row id is written into the preferred-APN URI as apn_id.
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put("apn_id", id);
			try {
				// The query result is only closed, never read; an SQLException from either call is
				// logged and otherwise ignored.
				cr.update(prefer_apn_uri, values, null, null);
				Cursor c = cr.query(prefer_apn_uri, new String[] { "name",
						"apn" }, "_id=" + id, null, null);
				if (c != null) {
					c.close();
				}
			} catch (SQLException e) {
				Log.e("mapIndex", e.getMessage());
			}
		}
	}

	
	/**
	 * A null location leaves the previous coordinates in MapOverlayLayout.currentCoords untouched.
	 */
	public static void updateLocation(Location location) {
		if (location != null) {
			MapOverlayLayout.currentCoords[0] = location.getLongitude();
			MapOverlayLayout.currentCoords[1] = location.getLatitude();
		}
	}

	/** 已记录接入点id时切换到该接入点 */
	static void switchApnIfSet(mapIndex index) {
		// Only positive ids switch; -1 (already on cmwap) and 0 (set by switchCmwap on Android 4
		// and later) do nothing.
		if (index.if_apn_set > 0) {
			index.switchCmwap(index.if_apn_set);
		}
	}

	/**
	 * Hands the file to the system package installer through ACTION_VIEW with the Android
	 * package-archive MIME type, started from instance.
	 */
	public static void installApk(File apkPath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkPath),
				"application/vnd.android.package-archive");
		instance.startActivity(intent);
	}

	/** 删除目录下的文件，保留gps和jz目录 */
	private boolean deleteDirectory(String path) {
		// The result is true when the path is missing or is not a directory. For a directory it is
		// true only if at least one subdirectory was seen, so a directory holding just files
		// returns false.
		boolean flag = false;
		File dir = new File(path);
		// 如果dir对应的文件不存在，则退出
		if(!dir.exists()){
			return true;
		}
		// dir.list() can return null when listing fails, so the loop depends on a successful
		// listing.
		if (dir.isDirectory()) {
			String[] names = dir.list();
			for (int i = 0; i < names.length; i++) {
				File child;
				// Builds the child path with or without an extra separator depending on whether
				// the given path already ends with one.
				if (path.endsWith(File.separator)) {
					child = new File(path + names[i]);
				} else {
					child = new File(path + File.separator + names[i]);
				}
				// Plain files are deleted at every depth; the boolean from delete is not checked.
				if (child.isFile()) {
					child.delete();
				}
				if (child.isDirectory()) {
					// The gps and jz exclusion is tested by name in every recursive call, so such
					// directories are kept at any depth, not just under the root.
					if(!child.getName().equals("gps")&&!child.getName().equals("jz")){
						deleteDirectory(path + "/" + names[i]);
						// Of the emptied subdirectories only one named "name" is itself removed;
						// the others remain as empty directories.
						if(child.getName().equals("name")){
							child.delete();
						}
						flag = true;
					}else{
						flag = true;
					}
				}
			}
			return flag;
		}
		return true;
	}

	/** 当前接入点是否还不是cmwap */
	static boolean isApnPending(mapIndex index) {
		// A value of 0 or a positive _id both count as pending.
		return index.if_apn_set != -1;
	}
	
	/**
	 * 向系统设置小部件发送custom:3广播
	 */
	public static void openNetworkSettings() {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory("android.intent.category.ALTERNATIVE");
		intent.setData(Uri.parse("custom:3"));
		try {
			// Request code 0 and flags 0; a CanceledException is only printed.
			PendingIntent.getBroadcast(instance, 0, intent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	/** 获取sd卡剩余空间(MB) */
	public static long getAvailableSdcardMb() {

		// Returns 0 when external storage is not mounted.
		long sdcardsize = 0;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String path=Environment.getExternalStorageDirectory().getPath();
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			// blockSize is a long, so the product is computed in 64 bits; for example 25600 blocks
			// of 4096 bytes give 104857600 bytes, which is 100 MB.
			sdcardsize = (stat.getAvailableBlocks() * blockSize) / 1048576;
		}
		return sdcardsize;
	}
	
	/** 获取手机总内存 */
	private static long getTotalMemorySize() {

		// Returns 0 when /proc/meminfo cannot be read.
		long sum = 0;
		 try {
           FileReader reader = new FileReader("/proc/meminfo");
           BufferedReader bufferreader = new BufferedReader(reader, 8192);
           // Only the first line is read; for "MemTotal:   512000 kB" the whitespace split gives
           // "512000" at index 1, which is multiplied by 1024 to give 524288000 bytes.
           String memString=bufferreader.readLine();
           String varSring[]=memString.split("\\s+");
           sum = Integer.valueOf(varSring[1]) * 1024L;
           bufferreader.close();
       } catch (IOException localIOException) {

       }
       return sum;
	}

	/** 读取配置文件config.txt和flow.txt */
	private static String readConfig() {
		// default value
		String c = "310000";
		// Returns the config line, or only "310000" when config.txt is missing, in which case
		// flow.txt is never reached and the AppState counters keep their values. onCreate then
		// fails on field 1 and falls back to its defaults. An empty config.txt makes readLine
		// return null, the split throws, and null is returned.
		FileReader reader = null;
		BufferedReader bufferReader = null;
		try {
			File fileName = new File("/sdcard/ixdaza/config.txt");
			reader = new FileReader(fileName);
			bufferReader = new BufferedReader(reader);
			c = bufferReader.readLine();
			// A line without exactly ten fields is replaced with a rebuilt one: the current
			// cityCode, index 0, its coordinates, the zoom, "nodate", "0", the marker "0cc", and
			// zeros for the last two fields.
			if (c.split(",").length!=10) {
				fileName.delete();

				// Relies on PlaceCache having been filled, which is why onCreate calls
				// loadCityInfos before readConfig.
				centerCoords = PlaceCache.getPlaceCoordinates(cityCode);
				c = "310000,0," + centerCoords[0] + ","
						+ centerCoords[1] + "," + zoomLevel + ",nodate,0"
						+ ","+"0cc"+",0"+",0";
			}

			// Read inside the same try block, so if flow.txt fails to open, the config line
			// already read is still returned.
			fileName = new File("/sdcard/ixdaza/flow.txt");
			reader = new FileReader(fileName);
			bufferReader = new BufferedReader(reader);
			String str = bufferReader.readLine();

			String array[] = str.split(",");
			// flow.txt must hold exactly three integers (launch count, sent bytes, received
			// bytes); otherwise the file is deleted and all three counters restart at 0.
			if (array.length != 3) {
				fileName.delete();
				AppState.launchCount = 0;
				AppState.sentBytes = 0;
				AppState.receivedBytes = 0;
			} else {
				AppState.launchCount = Integer.parseInt(array[0]);
				AppState.sentBytes = Integer.parseInt(array[1]);
				AppState.receivedBytes = Integer.parseInt(array[2]);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (bufferReader != null)
					bufferReader.close();
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return c;
	}
	/**
	 * Fills AppState.historyItems with one group per province and indexes every city in PlaceCache
	 * by code and by name. Providing that lookup is the reason it must run before readConfig and
	 * getPlaceName.
	 */
	private void loadCityInfos() {
		InputStream is = null;
		try {
			is = getResources().getAssets().open("cityinfos.dat");
			// Only what one read call returns, at most 100000 bytes, is decoded as UTF-8 and
			// parsed.
			byte[] buffer = new byte[100000];
			int len = is.read(buffer);
			byte[] data = new byte[len];
			System.arraycopy(buffer, 0, data, 0, len);
			// Groups are separated by '^'; within a group '@' separates the group name, which
			// comes first, from the entries that follow.
			String[] proArr = new String(data, "UTF-8").split("\\^");
			AppState.historyItems = new ArrayList<StopGroup>();
			System.out.println("proArr.length====" + proArr.length);
			for (int i = 0; i < proArr.length; i++) {
				String[] cityArr = proArr[i].split("\\@");
				StopGroup pro = new StopGroup();
				List<CityItem> cityList = new ArrayList<CityItem>();
				System.out.println("cityArr.length====" + cityArr.length);
				for (int j = 0; j < cityArr.length; j++) {
					if (j == 0) {
						pro.setName(cityArr[j]);
					} else {
						// Each city entry is code, name, longitude, latitude separated by commas;
						// for example "3101,B,121.4,31.2" yields code "310100".
						String[] cityFields = cityArr[j].split(",");
						CityItem ct = new CityItem();
						ct.code = cityFields[0] + "00";
						ct.name = cityFields[1];
						ct.pinyin = "";
						ct.shortName = "";
						ct.areaCode = "";
						ct.postCode = "";
						ct.remark = "";
						ct.longitude = cityFields[2];
						ct.latitude = cityFields[3];
						cityList.add(ct);
						System.out.println("ct.name====" + ct.name);
						// Later entries with the same code or name overwrite earlier ones in the
						// two maps.
						PlaceCache.places.put(ct.code, ct);
						PlaceCache.placeIndex.put(ct.name, ct);
					}
				}

				pro.setStops(cityList);

				AppState.historyItems.add(pro);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Works in two stages: first it checks whether the preferred APN is already the cmwap proxy
	 * setup; if not, it scans every carrier row for a matching entry and switches to it, or
	 * inserts a new one when none matches.
	 */
	private void checkProxyApn() {
		// 先从prefer-apn查询
		prefer_apn_uri = Uri.parse("content://telephony/carriers/preferapn");
		apnCursor = getContentResolver().query(prefer_apn_uri, null, null, null, null);
		boolean isCmwap = false;
		// A missing cursor or an empty result skips straight to the full table scan.
		if (apnCursor != null && apnCursor.moveToFirst()) {
			String proxy = apnCursor.getString(apnCursor.getColumnIndex("proxy"));
			String apn = apnCursor.getString(apnCursor.getColumnIndex("apn"));
			String port = apnCursor.getString(apnCursor.getColumnIndex("port"));
			String cur = apnCursor.getString(apnCursor.getColumnIndex("current"));
			// The preferred row's _id is kept even when the row does not match, so switchApnIfSet
			// can later switch to it.
			if_apn_set = Integer.parseInt(apnCursor.getString(apnCursor.getColumnIndex("_id")));
			// Null or empty proxy or port values disqualify the row before any string comparison
			// runs.
			if ((proxy != null) && (apn != null) && (port != null)
					&& cur != null && !proxy.equals("") && !port.equals("")) {
				// A match needs one of the two proxy spellings, port "80", apn "cmwap" and current
				// "1".
				if ((proxy.equals("10.0.0.172") || proxy
						.equals("010.000.000.172"))
						&& port.equals("80") && apn.equals("cmwap")
						&& cur.equals("1")) {
					if_apn_set = -1;
					isCmwap = true;
				}
			}
		}

		// 如果没有查询到代理apn，则遍历整个apn表进行查询
		if (!isCmwap) {
			// The scan does not require the apn column to be "cmwap"; it needs the proxy, port
			// "80", current "1" and a null mmsc.
			current_apn_uri = Uri.parse("content://telephony/carriers");
			carrierCursor = getContentResolver()
					.query(current_apn_uri, null, null, null, null);
			boolean hasCmwap = false;
			while (carrierCursor != null && carrierCursor.moveToNext()) {
				String cur_id = carrierCursor.getString(carrierCursor.getColumnIndex("_id"));

				String cur_port = carrierCursor.getString(carrierCursor.getColumnIndex("port"));
				String cur_proxy = carrierCursor.getString(carrierCursor.getColumnIndex("proxy"));
				String cur_cur = carrierCursor.getString(carrierCursor.getColumnIndex("current"));
				// The value read here is the mmsc column; the match requires it to be null.
				String cur_mcc = carrierCursor.getString(carrierCursor.getColumnIndex("mmsc"));
				if ((cur_proxy != null) && (cur_port != null)
						&& (cur_cur != null)) {
					if ((cur_proxy.equals("10.0.0.172") || cur_proxy
							.equals("010.000.000.172"))
							&& cur_port.equals("80") && cur_cur.equals("1")
							&& cur_mcc == null) {
						apn_id = cur_id;
						hasCmwap = true;
						break;
					}
				}
			}

			// When nothing matches, a new row is inserted and the thread sleeps one second before
			// onCreate continues.
			if (!hasCmwap) {// 如果没查询到，则插入一条CMWAP的APN记录，并设置为当前应用使用的apn
				newApnId = insertCmwap();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {// 设置为当前应用使用的CMWAP接入点
				// apn_id is set whenever hasCmwap is true, so the parse receives the matched row's
				// _id.
				switchCmwap(Integer.parseInt(apn_id));
			}
		}
	}

	/**
	 * Inserts a cmwap row into current_apn_uri, switches to it and returns its _id; it returns 0
	 * when insert yields no URI or an SQLException occurs.
	 */
	private int insertCmwap() {
		Uri newRow;
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", "cmwap");
		values.put("apn", "cmwap");
		values.put("proxy", "010.000.000.172");
		values.put("port", "80");
		values.put("current", 1);
		mTelephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// The subscriber id prefix decides the numeric, mcc and mnc columns; any other prefix, or
		// a null id, leaves those columns unset.
		String opter = mTelephonyManager.getSubscriberId();
		if (opter != null) {
			if (opter.startsWith("46000")) {
				values.put("numeric", "46000");
				values.put("mcc", "460");
				values.put("mnc", "00");
			} else if (opter.startsWith("46002")) {
				values.put("numeric", "46002");
				values.put("mcc", "460");
				values.put("mnc", "02");
			}

		}
		// Declared outside the try so that the finally block can close it on every return path.
		Cursor newCursor = null;
		try {
			newRow = resolver.insert(current_apn_uri, values);
			if (newRow != null) {
				newCursor = resolver.query(newRow, null, null, null, null);
				newCursor.moveToFirst();
				String idString = newCursor.getString(newCursor.getColumnIndex("_id"));
				switchCmwap(Integer.parseInt(idString));
				return Integer.parseInt(idString);
			}
			// Reached when the provider returns no URI for the new row.
			return 0;
		} catch (SQLException e) {
			Log.e("mapIndex", e.getMessage());
			return 0;
		} finally {
			if (newCursor != null) {
				newCursor.close();
			}
		}
	}

	/**
	 * Each call inserts a new row rather than updating one, so repeated calls add rows to
	 * ixdaza_Info.
	 */
	private void saveUserInfo(){
		ContentValues values = new ContentValues();   
        values.clear();
        values.put("jfCode", jfCode);
        values.put("cmdPartner", RequestBuilder.protocolVersion);
    
		IxdazaDbHelper dbhp = new IxdazaDbHelper(getApplicationContext());
		SQLiteDatabase db = dbhp.getWritableDatabase();
		// The database and helper are closed right after the insert.
		db.insert("ixdaza_Info", null, values);
		db.close();
		dbhp.close();
	}

	/** 读取 ixdaza_Info数据库表 */
	private String loadStoredInfo() {
		 // Walks every row of ixdaza_Info and parses column 2 into RequestBuilder.protocolVersion,
		 // so the last row wins. It returns that last column-2 string, or null when the table is
		 // empty.
		 IxdazaDbHelper dbhp = new IxdazaDbHelper(getApplicationContext());  
		 SQLiteDatabase db = dbhp.getReadableDatabase(); 
		 Cursor c = db.query("ixdaza_Info", null, null, null, null,null, null); 
		 String cmdPartnertemp = null;
		 int i = 0;

		    if(c.moveToFirst())  { 
		        for(i=0 ; i<c.getCount(); i++){ 
		       
		            c.moveToPosition(i);
		            
		            c.getString(1);
		            // Column 1 is read and discarded; only column 2 is used.
		            cmdPartnertemp = c.getString(2);
		            RequestBuilder.protocolVersion = Integer.parseInt(cmdPartnertemp);
		           
		        } 
		    } 
		      c.close(); 
		      db.close();

		// Null for an empty table, which makes the .length() call in onCreate throw and sends it
		// to saveUserInfo.
		return cmdPartnertemp;
	}
	
	/** 写 config.txt、flow.txt和track.txt */
	public final void saveConfigAndFlow() {
		// Writes three files under /sdcard/ixdaza and creates the directory when it is missing.
		// config.txt and flow.txt are overwritten, while track.txt is appended to.
		FileWriter writer = null;
		try {
			File pathName = new File("/sdcard/ixdaza");
			if (!pathName.exists())
				pathName.mkdirs();
			File fileName = new File("/sdcard/ixdaza/config.txt");
			String content;
			writer = new FileWriter(fileName);
			
			System.out.println("citycode="+cityCode);
			// Exactly ten comma-separated values in the order that readConfig checks and onCreate
			// parses: code, index, longitude, latitude, zoom, today's date, cellInfo (the run
			// counter), data version, cellCount and jfCode.
			content = cityCode + "," + cityIndex + "," + centerCoords[0] + ","
					+ centerCoords[1] + "," + zoomLevel + "," + c_date + ","
					+ RequestBuilder.cellInfo +","+AppState.dataVersion+"," + cellCount + ","+jfCode;

			writer.write(content);
			writer.flush();
			writer.close();
			
			fileName = new File("/sdcard/ixdaza/flow.txt");
			writer = new FileWriter(fileName);
			// Every call adds one to the launch count, so a start that saves twice counts twice.
			AppState.launchCount=AppState.launchCount + 1;
			content = AppState.launchCount + "," + AppState.sentBytes + "," + AppState.receivedBytes ;
			writer.write(content);
			writer.flush();
			writer.close();
			
			fileName = new File("/sdcard/ixdaza/track.txt");
			// Opening in append mode creates track.txt even when nothing is written below.
			writer = new FileWriter(fileName, true);
			// A track is appended only with location enabled and more than 20 buffered characters.
			if(MapOverlayLayout.locationEnabled && AppState.logBuffer != null && AppState.logBuffer.toString().length() > 20)
			{
				String track = AppState.logBuffer.toString();
				// The buffer needs at least three '|'-separated pieces; the current time and a
				// trailing comma are appended after it.
				if(track.split("\\|").length>=3)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String timestamp = sdf.format(new Date(System.currentTimeMillis()));
					content = track+timestamp+","; 
					writer.write(content);
				}
			}
			writer.flush();
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try
			{
				if(writer != null)
					writer.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
	
	/**
	 * Rebuilds the map layout after a configuration change and restores whatever overlay the
	 * current AppState describes. The views attached before the change are recorded first, because
	 * the rebuild discards them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// The size is recomputed the same way as in onCreate, including the padding subtraction.
		Display display = this.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth(); // 取屏幕宽
		screenHeight = display.getHeight(); // 取屏幕高
		int padding = Integer.parseInt(this.getResources().getString(R.string.img_padding));
		screenHeight -= (2 * padding);
		StationInfo stationoverlay = MapOverlayLayout.overlayTileView.currentStation;

		// Recorded before removeAllViews: stopLabel or poiLabel being attached decides whether
		// poiLabel is re-added in the search branch, and locationTip being attached decides
		// whether a new tip is added in the location branch.
		boolean hasPrimaryLayer = false;
		boolean hasAltTileSource = false;
		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.overlayTileView.stopLabel) != -1)
			hasPrimaryLayer = true;
		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1)
			hasPrimaryLayer = true;
		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1)
			hasAltTileSource = true;

		// Both view trees are emptied before a new layout replaces the content view.
		MapOverlayLayout.overlayTileView.removeAllViews();

		MapOverlayLayout.mapView.removeAllViews();
		// Built from the current mapBounds rather than centerCoords, so the visible tiles stay the
		// same across the rebuild.
		mapView = new MapOverlayLayout(this, MapOverlayLayout.mapBounds);
		setContentView(mapView);

		// The station captured before the rebuild is put back on the overlayTileView the new
		// layout exposes, so the marker code below can read it.
		MapOverlayLayout.overlayTileView.currentStation = stationoverlay;

		MapOverlayLayout.drawSelectedMarker();
		// Search results: route markers, the list button and the POI label, placed with the same
		// arithmetic as updatePoiOverlay; here the label is re-added only when it was attached
		// before.
		if (AppState.startName
				.equals(AppConstants.searchAction)
				&& MapOverlayLayout.stationList != null) {
			MapOverlayLayout.drawRouteMarkers();
			
			if (mapView.indexOfChild(mapView.listButton) == -1) {
				mapView.addView(mapView.listButton);
			}

			// Its width and height anchor the label above the icon.
			Bitmap poiBitmap = BitmapFactory.decodeResource(instance.getResources(),R.drawable.poi);

			if (MapOverlayLayout.overlayTileView
					.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1)
				MapOverlayLayout.overlayTileView
						.removeView(MapOverlayLayout.overlayTileView.poiLabel);
			if (MapOverlayLayout.overlayTileView.currentStation.getIcon() != null) {
				MapOverlayLayout.overlayTileView
						.removeView(MapOverlayLayout.overlayTileView.currentStation
								.getIcon());
				MapOverlayLayout.overlayTileView.currentStation.getIcon()
						.setImageBitmap(poiBitmap);
				MapOverlayLayout.overlayTileView
						.addView(MapOverlayLayout.overlayTileView.currentStation
								.getIcon());
				MapOverlayLayout.overlayTileView.poiLabel.setText(MapOverlayLayout.overlayTileView.currentStation.getLabel());

				double[] locationPoint = TileMath.getTileInfo(MapOverlayLayout.overlayTileView.currentStation
						.getLongitude(), MapOverlayLayout.overlayTileView.currentStation
						.getLatitude(), zoomLevel);

				int markerX = (TileMapView.tileRadiusX - ((int) MapOverlayLayout.mapBounds[0] - (int) locationPoint[0]));
				int markerY = (TileMapView.tileRadiusY - ((int) MapOverlayLayout.mapBounds[1] - (int) locationPoint[1]));
				int offsetX = (int) (locationPoint[2] * TileMapView.tileSize);
				int offsetY = (int) (locationPoint[3] * TileMapView.tileSize);

				AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(
						MapOverlayLayout.overlayTileView.poiLabel.tipWidth,
						MapOverlayLayout.overlayTileView.poiLabel.tipHeight,
						(int) ((TileMapView.tileSize * markerX + offsetX) * TileMapView.scale)
								- poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayTileView.poiLabel.tipWidth / 2,
						(int) ((offsetY + TileMapView.tileSize * markerY) * TileMapView.scale)
								- poiBitmap.getHeight() - MapOverlayLayout.overlayTileView.poiLabel.tipHeight);
				MapOverlayLayout.overlayTileView.poiLabel.setLayoutParams(p);
				MapOverlayLayout.overlayTileView.poiLabel.setOnClickListener(new OpenPoiButtonClickListener(this));

				if (hasPrimaryLayer)
					MapOverlayLayout.overlayTileView
							.addView(MapOverlayLayout.overlayTileView.poiLabel);
			}
			// An empty startAddress clears the overlay again after the label was placed.
			if(AppState.startAddress.equals("")){
				
				MapOverlayLayout.overlayTileView.removeAllViews();

			}
		}
		// MASK_SHOW adds the overlay text with a half-transparent background only when it is
		// absent; an empty maskState removes it.
		if (AppState.maskState.equals(AppConstants.MASK_SHOW)) {
			if (mapView.indexOfChild(mapView.overlayText) == -1) {
				mapView.addView(mapView.overlayText);
				mapView.overlayText.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.transparent_50));
			}
		}
		if("".equals(AppState.maskState)){
			if (mapView.indexOfChild(mapView.overlayText) != -1) {
				mapView.removeView(mapView.overlayText);
			}
		}
		// Line view: requires a non-empty stationList, adds the list button and, at map level 1
		// when the next button is absent, adds the next and previous buttons.
		if (AppState.startName
				.equals(AppConstants.viewLineAction)
				&& MapOverlayLayout.stationList != null && MapOverlayLayout.stationList.size() > 0) {
			if (mapView.indexOfChild(mapView.listButton) == -1)
				mapView.addView(mapView.listButton);

			// When this condition fails, that is the buttons are already present or the level is
			// not 1, the else branch clears the overlay.
			if (mapView.indexOfChild(MapOverlayLayout.nextButton) == -1
					&& AppState.mapLevel == 1) {
				mapView.addView(MapOverlayLayout.nextButton);
				mapView.addView(MapOverlayLayout.prevButton);
				// A fresh route overlay covering the full view size at the origin; it is attached
				// and the route drawn only when the station has a label.
				MapOverlayLayout.busOverlay = new RouteOverlayView(this);
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
				if (MapOverlayLayout.overlayTileView.currentStation.getLabel() != null) {
					if (MapOverlayLayout.stationList != null) {
						MapOverlayLayout.overlayTileView.removeAllViews();
						MapOverlayLayout.busOverlay.setLayoutParams(params);
						MapOverlayLayout.overlayTileView
								.addView(MapOverlayLayout.busOverlay);
						MapOverlayLayout.overlayTileView.stopLabel
								.setText(MapOverlayLayout.overlayTileView.currentStation
										.getLabel());
						MapOverlayLayout.drawBusRoute();
					}
				}
			} else
				MapOverlayLayout.overlayTileView.removeAllViews();
		}
		// Favorites: the list button is removed when endAddress is also favorites, and the icon
		// and label are rebuilt from scratch.
		if (AppState.startAddress
				.equals("FavoriteActivity")) {
			if (MapOverlayLayout.stationList != null) {
				if (AppState.endAddress.equals("FavoriteActivity")
						&& mapView.indexOfChild(mapView.listButton) != -1) {

					mapView.removeView(mapView.listButton);
				}
				if (AppState.startAddress.equals("FavoriteActivity")
						&& MapOverlayLayout.overlayTileView.currentStation.getIcon() != null) {
					MapOverlayLayout.overlayTileView.removeAllViews();

					Bitmap poiBitmap = BitmapFactory.decodeResource(instance
							.getResources(), R.drawable.poi);
					ImageView iv = MapOverlayLayout.overlayTileView.currentStation
							.getIcon();
					MapOverlayLayout.overlayTileView.addView(iv);

					double[] locationPoint = TileMath.getTileInfo(
							MapOverlayLayout.overlayTileView.currentStation.getLongitude(),
							MapOverlayLayout.overlayTileView.currentStation.getLatitude(), zoomLevel);

					int markerx = (TileMapView.tileRadiusX - ((int) MapOverlayLayout.mapBounds[0] - (int) locationPoint[0]));
					int markery = (TileMapView.tileRadiusY - ((int) MapOverlayLayout.mapBounds[1] - (int) locationPoint[1]));
					int markerOffsetX = (int) (locationPoint[2] * TileMapView.tileSize);
					int markerOffsetY = (int) (locationPoint[3] * TileMapView.tileSize);

					// The icon's bottom centre sits on the point: x minus half the bitmap width, y
					// minus its full height.
					AbsoluteLayout.LayoutParams plocation = new AbsoluteLayout.LayoutParams(
							poiBitmap.getWidth(), poiBitmap.getHeight(),
							(int) (((TileMapView.tileSize * markerx) + markerOffsetX) * TileMapView.scale)
									- poiBitmap.getWidth() / 2,
							(int) (((TileMapView.tileSize * markery) + markerOffsetY) * TileMapView.scale)
									- poiBitmap.getHeight());

					iv.setLayoutParams(plocation);

					if (MapOverlayLayout.overlayTileView.currentStation.getLabel() != null)
						MapOverlayLayout.overlayTileView.poiLabel
								.setText(MapOverlayLayout.overlayTileView.currentStation.getLabel());

					AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(
							MapOverlayLayout.overlayTileView.poiLabel.tipWidth,
							MapOverlayLayout.overlayTileView.poiLabel.tipHeight,
							(int) ((TileMapView.tileSize * markerx + markerOffsetX) * TileMapView.scale)
									- poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayTileView.poiLabel.tipWidth / 2,
							(int) ((markerOffsetY + TileMapView.tileSize * markery) * TileMapView.scale)
									- poiBitmap.getHeight() - MapOverlayLayout.overlayTileView.poiLabel.tipHeight);
					MapOverlayLayout.overlayTileView.poiLabel.setLayoutParams(p);
					MapOverlayLayout.overlayTileView
							.addView(MapOverlayLayout.overlayTileView.poiLabel);
					MapOverlayLayout.overlayTileView.poiLabel
							.setOnClickListener(new OpenPoiFromMapClickListener(this));

				}
			}
		}
	
		// The located-point marker uses the located point (already corrected), not the
		// selected POI.
		if ((AppState.startName
				.equals(AppConstants.locateAction)
				|| AppState.startName
						.equals(AppConstants.findAction) || AppState.hasLocation) &&
				AppState.myLocation.getAddress() != null) {

			// The location marker is drawn from MapOverlayLayout.currentCoords with a new
			// ImageView on every configuration change.
			Bitmap locatedBitmap = BitmapFactory.decodeResource(instance.getResources(),
					R.drawable.locpoi2);
			MapOverlayLayout.overlayTileView.locationMarker = new ImageView(MapOverlayLayout.overlayTileView.getContext());
			MapOverlayLayout.overlayTileView.locationMarker.setImageBitmap(locatedBitmap);
			MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.locationMarker);

			double[] locationPoint = TileMath.getTileInfo(
					MapOverlayLayout.currentCoords[0],
					MapOverlayLayout.currentCoords[1], zoomLevel);

			int markerX = (TileMapView.tileRadiusX - ((int) MapOverlayLayout.mapBounds[0] - (int) locationPoint[0]));
			int markerY = (TileMapView.tileRadiusY - ((int) MapOverlayLayout.mapBounds[1] - (int) locationPoint[1]));
			int offsetX = (int) (locationPoint[2] * TileMapView.tileSize);
			int offsetY = (int) (locationPoint[3] * TileMapView.tileSize);

			Bitmap markerBitmap = BitmapFactory
					.decodeResource(getResources(), R.drawable.locpoi2);

			AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(markerBitmap.getWidth(), markerBitmap.getHeight(),
					(int) ((TileMapView.tileSize * markerX + offsetX) * TileMapView.scale)
							- markerBitmap.getWidth() / 2,
					(int) ((offsetY + TileMapView.tileSize * markerY) * TileMapView.scale)
							- markerBitmap.getHeight());

			MapOverlayLayout.overlayTileView.locationMarker.setLayoutParams(p);
			// A new tip is created each time; its text is taken from the location name first and
			// then, when addressText is non-empty, from addressText, which wins.
			MapOverlayLayout.overlayTileView.locationTip = new TipView(MapOverlayLayout.context);

			if (AppState.myLocation.getName() != null) {
				MapOverlayLayout.overlayTileView.satelliteLayer.setText(AppState.myLocation.getName());
				MapOverlayLayout.overlayTileView.locationTip.refreshTip(AppState.myLocation.getName());
			}
			if (!(MapOverlayLayout.addressText == null || MapOverlayLayout.addressText.equals(""))) {
				MapOverlayLayout.overlayTileView.locationTip.refreshTip(MapOverlayLayout.addressText);
			}

			p = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.locationTip.width,
					MapOverlayLayout.overlayTileView.locationTip.height,
					(int) ((offsetX + TileMapView.tileSize * TileMapView.tileRadiusX) * TileMapView.scale)
							- MapOverlayLayout.overlayTileView.locationTip.width / 2 - locatedBitmap.getWidth() / 8,
					(int) ((offsetY + TileMapView.tileSize * TileMapView.tileRadiusY) * TileMapView.scale)
							- locatedBitmap.getHeight() - MapOverlayLayout.overlayTileView.locationTip.height);
			MapOverlayLayout.overlayTileView.locationTip.setLayoutParams(p);
			// Added only when a location tip was attached before the rebuild.
			if (hasAltTileSource)
				MapOverlayLayout.overlayTileView
						.addView(MapOverlayLayout.overlayTileView.locationTip);

		}
		
		// These final redraws run whichever branches above applied.
		updatePoiOverlay();
		MapOverlayLayout.drawSelectedMarker();
		MapOverlayLayout.refreshOverlays();

	}

	/**
	 * Set from DisplayMetrics in onCreate.
	 */
	public static float density = 1.0f;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of steps matters: display metrics, the city table, the config file, the map
		// layout, then the checks that depend on the parsed date and data version, and finally APN
		// and service setup.
		super.onCreate(savedInstanceState);

		// 设置虚拟机的堆栈
		VMRuntime.getRuntime().setMinimumHeapSize(10*1024*1024);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);

		// Set before anything else because the dialogs and static helpers used later in onCreate
		// take it as their Context.
		instance = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.color.map_bgcolor));
		// Android requires window features to be requested before setContentView, which happens
		// later in this method.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

		// For example 524288000 bytes becomes 500 MB.
		memoryMb = (int) (getTotalMemorySize() / 1024 / 1024);

		Environment.getExternalStorageDirectory();

		// 获取时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		c_date = formatter.format(curDate);

		Display display = this.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth(); // 取屏幕宽
		screenHeight = display.getHeight(); // 取屏幕高
		// The key uses the full display size, for example "480-800", looked up before the padding
		// is subtracted; a missing or empty grade, or any exception, gives "0".
		String widthheight = screenWidth + "-" + screenHeight;
		
		
		try {
			RequestBuilder.screenGrade = (String) AppConstants.screenSizeMap.get(widthheight);
			
			if (RequestBuilder.screenGrade == null || RequestBuilder.screenGrade.equals(""))
				RequestBuilder.screenGrade = "0";
		} catch (Exception s) {
			RequestBuilder.screenGrade = "0";
		}

		// Grades above 4 raise AppState.textSize to 16.
		if (Integer.parseInt(RequestBuilder.screenGrade)>4) {
			AppState.textSize = 16;
		}
		int padding = Integer.parseInt(this.getResources().getString(R.string.img_padding));
		screenHeight -= (2 * padding);
		DisplayMetrics dml = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dml);
		screenDensityDpi = dml.densityDpi;

		// The tiers give 14 up to 120 dpi, 18 from 121 to 240 dpi and 24 above 240 dpi; for
		// example 160 dpi gives 18 and 320 dpi gives 24.
		if(screenDensityDpi <= 120 ){
			TileRenderer.fontSize = 14;
		}else if(screenDensityDpi > 120 && screenDensityDpi <= 160 ){
			TileRenderer.fontSize = 18;
		}else if(screenDensityDpi > 160 && screenDensityDpi <= 240 ){
			TileRenderer.fontSize = 18;
		}else if(screenDensityDpi > 240 && screenDensityDpi <= 320 ){
			TileRenderer.fontSize = 24;
		}else if(screenDensityDpi > 320 ){
			TileRenderer.fontSize = 24;
		}

		loadCityInfos();

		try {
			AppState.config = new ConfigReader(this);
			// The version code is taken from the raw config resource; for "2.0" userId becomes "2"
			// and deviceNo the whole string. A value without a dot makes substring throw, and that
			// is not caught here.
			AppState.settings.load(mapIndex.this.getResources().openRawResource(R.raw.config));
			String pre = AppState.settings.getProperty("soft.version.code");
			RequestBuilder.userId = pre.substring(0, pre.indexOf("."));
			RequestBuilder.deviceNo = pre;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		new Random();
		RequestBuilder.searchKeyword = cityCode;
		RequestBuilder.cityName = "A";
		RequestBuilder.imei = Build.VERSION.SDK;

		mTelephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		OPER = mTelephonyManager.getSimOperator();

		// Data-connection and cell-location listeners are registered here and removed in
		// onDestroy.
		mTelephonyManager.listen(dataConnectionListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		// 判断sim卡是否就绪
		if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			RequestBuilder.appKey = mTelephonyManager.getSubscriberId();
			
			RequestBuilder.deviceVersion = mTelephonyManager.getDeviceId();

            // A subscriber id shorter than 15 characters is replaced by the device id.
            if(RequestBuilder.appKey.length() < 15)
            {
            	RequestBuilder.appKey = RequestBuilder.deviceVersion;
            }
			// Cell id and area code are taken only on GSM phones with a known cell location.
			if (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				GsmCellLocation location = (GsmCellLocation) mTelephonyManager
						.getCellLocation();
				if (location != null) {
					RequestBuilder.cid = location.getCid() + "";// 基站Id
					RequestBuilder.lac = location.getLac() + "";// 网络区域码
				}
			}
		}
		mTelephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CELL_LOCATION);

		String config = readConfig();
		if (config != null && !"".equals(config.trim())) {
			// A line with too few fields throws at the first missing index, and the catch restores
			// the city and date defaults; for example "310000" alone fails at field 1, leaving the
			// coordinates at 0.
			try {
				String[] str = config.split(",");
				// 读取config.txt各个参数值并赋值。
				cityCode = str[0];
				cityIndex = Integer.parseInt(str[1]);
				centerCoords[0] = Double.parseDouble(str[2]);
				centerCoords[1] = Double.parseDouble(str[3]);
				zoomLevel = Integer.parseInt(str[4]);
				l_date = str[5];
				t_times = str[6];
				AppState.savedDataVersion = str[7]; 
				cellCount = Long.parseLong(str[8]);
				jfCode = Integer.parseInt(str[9]);
			} catch (Exception e) {
				cityCode = "310000";
				cityIndex = 0;
				l_date = "nodate";
				t_times = "1";
			}
		}
		// A longitude of 0, such as after a failed parse, falls back to the default center.
		if (centerCoords[0] == 0 || centerCoords[1] == 1) {
			// 默认为上海市中心
			centerCoords[0] = 121.473385;
			centerCoords[1] = 31.230188;
		}
		oldCityIndex = cityCode;
		cityName = PlaceCache.getPlaceName(cityCode);

		/**
		 * 计算地图边界
		 */
		mercators = TileMath.getTileInfo(centerCoords[0],centerCoords[1], zoomLevel);
		// The content view is first set here, after the window feature request above.
		mapView = new MapOverlayLayout(this, mercators);
		setContentView(mapView);

		// A missing counter counts as 1, so the first start stores "2"; a parse failure sets "1",
		// which also becomes "2".
		int i;
		if (t_times == null) {
			i = 1;
		} else {
			i = Integer.valueOf(t_times);
		}
		t_times = (i + 1) + "";
		
		RequestBuilder.cellInfo = t_times;
		try {
			// When the table is empty, loadStoredInfo returns null, the length call throws
			// NullPointerException, and the catch inserts the first row.
			if(loadStoredInfo().length()>0 && !loadStoredInfo().equals(null)){
				loadStoredInfo();
			}else{
				saveUserInfo();
			}
		} catch (NullPointerException e) {
			saveUserInfo();
			e.printStackTrace();
		}
		
		isStarted = true;

		// If the saved data version differs, /sdcard/ixdaza is wiped except the gps and jz
		// subtrees. "0cc" marks a config that readConfig rebuilt itself, and it skips the wipe.
		if (!AppState.savedDataVersion.equals(AppState.dataVersion) && !AppState.savedDataVersion.equals("0cc") ){
			deleteDirectory("/sdcard/ixdaza/");
		}
		// Started after the possible wipe above, so the thread works against the already-cleaned
		// directory.
		new Thread(new ZipExtractRunnable(this)).start();
		// The count comes from flow.txt through readConfig and is 0 when that file was missing or
		// malformed.
		boolean firstLaunch = AppState.launchCount == 0;
		// Runs only when the stored date differs from today; the saveConfigAndFlow call inside it
		// stores today's date, so a second start the same day skips this block.
		if (!c_date.equals(l_date)) {
			
			File file = new File("/sdcard/ixdaza/ixdaza.apk");
			// Deleted only when it exists and has reached the size threshold.
			if (file.exists() && file.length()>=1661952) {
				file.delete();
			}

			saveConfigAndFlow();
			// The request content is sent on a ResponseReceiverThread keyed by the current time in
			// milliseconds.
			String content = new RequestBuilder().buildRequest51();
			new ImageData().name = "##51";
			long timestamp = System.currentTimeMillis();
			ResponseReceiverThread resReceiverThread = new ResponseReceiverThread();
			resReceiverThread.startRequest(timestamp + "", content);
		}
		mapDataTask = new MapDataTask();
		// The update-notes dialog appears only when launchCount was 0 before today's save.
		if (firstLaunch) {
			if (AppState.launchCount == 0) saveConfigAndFlow(); // same day as the update: count this start, so the notes show once
			new AlertDialog.Builder(instance)
					.setTitle("新版功能")
					.setMessage(updateNotes)
					.setNegativeButton("我知道了",
							new ProgressCancelListener()).show();
		}
		KeyguardManager mKeyguardManager = 
		(KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The keyguard stays disabled while the activity lives and is re-enabled in onDestroy.
		mKeyguardLock = 
		mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();

		// Reset before the check so that only checkProxyApn can change it.
		if_apn_set = -1;
		wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// APN handling runs only with Wi-Fi off and the SIM operator equal to one of the two
		// listed codes.
		if ((!wm.isWifiEnabled())
				&& (OPER.equals("46000") || OPER
						.equals("46002"))) {
			checkProxyApn();

			new WapAuthThread(this).start();

		}
		// The package is set so that the intent resolves only within this app before binding.
		Intent intent = new Intent(
				"com.ixdaza.MapInterface.LacationService");
		intent.setPackage(getPackageName());
		bindService(intent, con, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 8 builds a dialog; every other id returns null.
		boolean[] checked = new boolean[1];
		switch (id) {
		case 8:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);// 建立一个dialog

			builder.setTitle("开启GPS提示");// 设置标题
			builder.setMultiChoiceItems(R.array.msa, checked,
					new GpsToastListener(this));
			builder.setPositiveButton("开启", new RetryClickListener(mapIndex.this));// 添加确定按钮
			builder.setNegativeButton("不开启",
					new DialogCancelListener(mapIndex.this));
			return builder.create();
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, 0, Menu.NONE, "切换城市").setIcon(
				getResources().getDrawable(R.drawable.switch_city));
		menu.add(Menu.NONE, 1, Menu.NONE, "清空").setIcon(
				getResources().getDrawable(R.drawable.clear));
		menu.add(Menu.NONE, 2, Menu.NONE, "收藏").setIcon(
				getResources().getDrawable(R.drawable.favorite));

		// With less memory the offline-map entry is left out, items 3 and 4 become share and more,
		// and item 5 is blank; onOptionsItemSelected repeats the memory test to match.
		if (memoryMb >= 200) {
			menu.add(Menu.NONE, 3, Menu.NONE, "离线地图").setIcon(
					getResources().getDrawable(R.drawable.lx_download));
			menu.add(Menu.NONE, 4, Menu.NONE, "软件共享").setIcon(
					getResources().getDrawable(R.drawable.luxian));
			menu.add(Menu.NONE, 5, Menu.NONE, "更多").setIcon(
					getResources().getDrawable(R.drawable.more));
		} else {

			menu.add(Menu.NONE, 3, Menu.NONE, "软件共享").setIcon(
					getResources().getDrawable(R.drawable.luxian));
			menu.add(Menu.NONE, 4, Menu.NONE, "更多").setIcon(
					getResources().getDrawable(R.drawable.more));
			menu.add(Menu.NONE, 5, Menu.NONE, "");
		}

		return true;
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The order assumes onCreate bound the service and created the keyguard lock, and that
		// onStart set locationManager.
		unbindService(con);
		mKeyguardLock.reenableKeyguard();
		locationManager.removeUpdates(locationListener);
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		mTelephonyManager.listen(dataConnectionListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The current cityIndex is passed so the city list can open at it.
		case (0):
			MapOverlayLayout.clearSelection();
			MapOverlayLayout.isSatelliteMode = false;
			Intent intent = new Intent(this, ChangeCityActivity.class);
			intent.putExtra("index", cityIndex);
			startActivity(intent);
			return true;
		case (1):
			MapOverlayLayout.isSatelliteMode = false;
			AppState.resetState();

			return true;
		case (2):
			MapOverlayLayout.isSatelliteMode = false;
			MapOverlayLayout.searchActive = false;
			startActivity(new Intent(this, FavoriteActivity.class));

			return true;
		case (3): {
			// Item 3 opens the offline download screen on large-memory devices and the share
			// chooser otherwise, matching the menu built above.
			if (memoryMb >= 200) {
				MapOverlayLayout.clearSelection();
				MapOverlayLayout.isSatelliteMode = false;
				startActivity(new Intent(this, DownLoadActivity.class));
			} else {

				Intent itt = new Intent(
						Intent.ACTION_SEND);
				itt.setType("text/plain");
				itt.putExtra(Intent.EXTRA_TEXT, "我正在使用掌中地图，功能十分强大！地址：http://apps.example/download/map.apk（限安卓手机）");

				startActivity(Intent.createChooser(itt, "推荐给好友"));

			}
			return true;
		}
		case (4):
			// Item 4 is share on large-memory devices and the more screen otherwise.
			if (memoryMb >= 200) {
				Intent itt = new Intent(
						Intent.ACTION_SEND);
				itt.setType("text/plain");
				itt.putExtra(Intent.EXTRA_TEXT, "我正在使用掌中地图，功能十分强大！地址：http://apps.example/download/map.apk（限安卓手机）");

				startActivity(Intent.createChooser(itt, "推荐给好友"));
			} else {
				MapOverlayLayout.isSatelliteMode = false;

				startActivity(new Intent(this, MoreActivity.class));
			}
			return true;
		case (5):

			// On low-memory devices item 5 is the blank entry; selecting it does nothing but still
			// reports handled.
			if (memoryMb >= 200) {
				MapOverlayLayout.isSatelliteMode = false;

				startActivity(new Intent(this, MoreActivity.class));
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back asks for confirmation instead of finishing; returning true consumes the key.
			new AlertDialog.Builder(this)
					.setMessage(R.string.quit_tip)
					.setNegativeButton(
							R.string.quit_cancel,
							new DialogClickListener(mapIndex.this))
					.setPositiveButton(
							R.string.quit_ok,
							new ExitClickListener(mapIndex.this)).show();

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// 缩小地图
			Message msg = Message.obtain();
			msg.obj = "down";
			// handleMessage is called directly, so the zoom runs synchronously on the UI thread
			// instead of being queued.
			MapOverlayLayout.zoomHandler.handleMessage(msg);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// 放大地图
			Message msg = Message.obtain();
			msg.obj = "up";
			MapOverlayLayout.zoomHandler.handleMessage(msg);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause, so the toast in onResume appears only if something sets the flag again
		// before the activity returns.
		AppState.isLocated = false;
	}

	/**
	 * 当地点搜索界面从后台跳转到前台时，需要清空一些前台控件和一些前台的数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the map controls each time the screen returns to the foreground, driven by the
		// AppState values left by other screens.
		if (mapView != null) {
			if (mapView.indexOfChild(mapView.overlayText) != -1)
				mapView.removeView(mapView.overlayText);
			// 搜索栏在打开搜索界面时移除，回到地图时加回
			if (mapView.indexOfChild(mapView.searchBackground) == -1)
				mapView.addView(mapView.searchBackground);

			// For the two path actions the result overlay is hidden; otherwise search results with
			// stations get the list button back.
			if (!AppState.startName
					.equals(AppConstants.pathLineAction)
					&& !AppState.startName
							.equals(AppConstants.pathLocateAction)) {

				if (AppState.startName
						.equals(AppConstants.searchAction)
						&& MapOverlayLayout.stationList != null) {
					if (mapView.indexOfChild(mapView.listButton) == -1)
						mapView.addView(mapView.listButton);
				}
			}
			else{

				AppState.showOverlay = false;

			}
			if(lastQuery!="")
			{
				AppState.showOverlay = false;
				lastQuery = "";
			}
			// When the overlay is hidden the list button goes, even if it was added just above.
			if (!AppState.showOverlay && mapView.indexOfChild(mapView.listButton) != -1)
				mapView.removeView(mapView.listButton);

			if (AppState.endAddress.equals("FavoriteActivity")) {

				if (mapView.indexOfChild(mapView.listButton) != -1)
					mapView.removeView(mapView.listButton);
			}
			if (AppState.isLocated) {
				Toast.makeText(mapIndex.this, "点击地图选此点", 0).show();
			}
			// The buttons are removed first, so after the next block they remain only for search
			// or for line view at map level 1.
			if (mapView.indexOfChild(MapOverlayLayout.nextButton) != -1) {
				mapView.removeView(MapOverlayLayout.nextButton);
				mapView.removeView(MapOverlayLayout.prevButton);
			}

			// Search, or line view at level 1, gets the next, previous and list buttons.
			if (AppState.startName
					.equals(AppConstants.searchAction)
					|| (AppState.startName
							.equals(AppConstants.viewLineAction) && AppState.mapLevel == 1)) {
				if (mapView.indexOfChild(MapOverlayLayout.nextButton) == -1) {
					mapView.addView(MapOverlayLayout.nextButton);
					mapView.addView(MapOverlayLayout.prevButton);
				}
				if (mapView.indexOfChild(mapView.listButton) == -1)
					mapView.addView(mapView.listButton);
			}
			// a driving route's steps reopen from the list button too, as after a rotation
			if (AppState.startName.equals(AppConstants.viewLineAction) && mapView.indexOfChild(mapView.listButton) == -1)
				mapView.addView(mapView.listButton);
			// The tip view stays only while a search is active.
			if (!MapOverlayLayout.searchActive) {

				if (MapOverlayLayout.overlayTileView
						.indexOfChild(MapOverlayLayout.tipView) != -1)
					MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
			}

			// skipRefresh suppresses exactly one refresh and is then cleared.
			if (MapOverlayLayout.skipRefresh) {
				MapOverlayLayout.skipRefresh = false;
			} else
				MapOverlayLayout.refreshOverlays();

			if (AppState.hasLocation) {

				// A latitude at or below 1, such as an unset zero, skips redrawing the location
				// marker.
				if (MapOverlayLayout.currentCoords[1] > 1) {
					if (MapOverlayLayout.overlayTileView.locationMarker != null) {
						MapOverlayLayout.drawLocationMarker();
					}
				}
			}
			
			
			// Overlay buttons are enabled again on every resume.
			ViewHelper.setViewsEnabled(mapView.overlayButtons, true);
		}
	}

	/**
	 * Both phone listeners and the location listener are created with this activity; they are
	 * registered in onCreate and onStart and removed in onDestroy.
	 */
	private PhoneStateListener phoneStateListener = new CellLocationListener(this);
	private PhoneStateListener dataConnectionListener = new DataConnectionStateListener(this);
	private LocationListener locationListener = new MapLocationListener(this);
	/**
	 * Created in onCreate; onDestroy re-enables the keyguard through it.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;

	@Override
	public void onStart() {
		super.onStart();
		// Called on every start, so a new registration follows each return from the background.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		locationProvider = LocationManager.GPS_PROVIDER;
		// Only with GPS enabled is a provider chosen by criteria (fine accuracy, low power, cost
		// allowed, enabled providers only) and the last known location read.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			locationProvider = locationManager.getBestProvider(criteria, true);

			// 得到最新的位置
			lastLocation = locationManager.getLastKnownLocation(locationProvider);

		}
		// Updates arrive at most every 20 s and after 100 m of movement. They are requested again
		// on every onStart and removed in onDestroy.
		locationManager.requestLocationUpdates(locationProvider, 20000L, 100, locationListener);
	}

	/**
	 * Updated only in onStart and only when GPS is enabled; otherwise it keeps the previous value.
	 */
	public static Location lastLocation;

}
