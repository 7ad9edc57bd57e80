/*
 * Menu screen that lists system info, clear history, update check, about and help, and holds
 * static actions that take the activity as an argument. onCreate resets clickCount, stores itself
 * in the static appContext, replaces mapIndex.mapDataTask, clears the map's overlay tiles and
 * binds the menu rows to MoreItemClickListener. A tap on the transparent view goes to
 * MoreClickListener. onResume fades mapIndex.mapView.overlayText in, and dismissPanel fades it out
 * and removes it before finishing. Clearing history takes two steps: confirmClearHistory shows the
 * dialog, and clearHistory truncates the files.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.ToIxdaza.ResponseReceiverThread;
import com.ixdaza.g.ImageData;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更多菜单
 */
public  class MoreActivity extends Activity {

	/**
	 * Counts update-check taps for this instance; checkUpdate sends a request only on the first
	 * tap.
	 */
	int clickCount = 0;
	public static int infoPage = 0;
	public static int cleanPage = 0;
	public static Context appContext;
	private String[] menuItems = new String[6];
	
	private static boolean updating = false;
	private static int maxUpdates = 5;
	static ProgressDialog progressDialog;
	private boolean gpsEnabled;
	private TextView transparentView; 
	private static ListView moreListView = null;
	private List menuData = new ArrayList();
	private AdapterView.OnItemClickListener itemClickListener = new MoreItemClickListener(this);
	private View.OnClickListener clickListener = new MoreClickListener(
			MoreActivity.this);
	
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		appContext = this;
		clickCount = 0;
		// A fresh MapDataTask replaces the shared one each time the menu is created.
		mapIndex.mapDataTask = new MapDataTask();
		this.setContentView(R.layout.more_list2);
		moreListView = (ListView) findViewById(R.id.moreList);
		MapOverlayLayout.overlayTileView.removeAllViews();
		AppState.endAddress="MoreActivity";
		
		LocationManager locationManager;
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否开启，true打开，false没有打开
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)==true?true:false;
		
		if(gpsEnabled){
			gpsEnabled = true;
			menuItems = new String[] { "系统信息", "清空历史记录","检查更新", "关于", "帮助"};
		 }else{
			gpsEnabled = false;
			menuItems = new String[] { "系统信息", "清空历史记录","检查更新","关于", "帮助"};
		 }
		
		ListView listView = moreListView;

		for (int i = 0; i < menuItems.length; i++) {
			HashMap map = new HashMap();
			map.put("name", menuItems[i]);
			menuData.add(map);
		}
		ListAdapter adapter = new SimpleAdapter(MoreActivity.this, menuData,
				R.layout.more_item, new String[] { "name" },
				new int[] { R.id.keyvalue });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		transparentView = (TextView) findViewById(R.id.transparent_tv);
		transparentView.setOnClickListener(clickListener);
		
	}
	
	protected void onDestroy(){
		super.onDestroy();
		AppState.userId="";
	}

	private static Handler handler = new ApkDownloadHandler2();

	/**
	 * Nothing is cleared until the positive button calls MoreDialogConfirmListener.
	 */
	static void confirmClearHistory(MoreActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("真的要清空历史记录吗？")
				.setPositiveButton("是", new MoreDialogConfirmListener(activity))
				.setNegativeButton("否", new MoreNoOpDialogListener(activity));
		builder.create().show();
	}

	/**
	 * Starts the package installer on the file through the static appContext. It needs onCreate to
	 * have run first, and appContext must be an Activity for the cast.
	 */
	static void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		((Activity) appContext).startActivity(intent);
	}

	static void checkUpdate(MoreActivity activity) {
		activity.clickCount++;
		// Example: the first tap raises clickCount to 1, sends the buildRequest51 request tagged
		// with the current time in milliseconds and closes the menu. A tap that arrives before the
		// close raises it to 2 and only shows the toast.
		if (activity.clickCount > 1) {
			Toast.makeText(activity, "请不要重复点更新!", Toast.LENGTH_SHORT).show();
		} else {
			String request = new RequestBuilder().buildRequest51();
			new ImageData().name = "##51";
			long now = System.currentTimeMillis();
			new ResponseReceiverThread().startRequest(String.valueOf(now), request);
			Toast.makeText(activity, "正在检查更新，请稍候...", Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	static void openAbout(MoreActivity activity) {
		activity.startActivity(new Intent(activity, AboutActivity.class));
		activity.finish();
	}

	static void openHelp(MoreActivity activity) {
		activity.startActivity(new Intent(activity, HelpActivity.class));
		activity.finish();
	}

	static void clearHistory(MoreActivity activity) {
		String path = "/sdcard/ixdaza/favorites/";
		try {
			// 以覆盖方式打开后立即关闭，清空文件内容
			new FileWriter(new File(path + "history.txt"), false).close();
			// The second file is truncated only if the first succeeded, since both share one try.
			// The toast shows only after both, and the menu closes either way.
			new FileWriter(new File(path + "history_seachKey.txt"), false).close();
			Toast.makeText(activity, "历史数据已清空", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		activity.finish();
	}

	public final void dismissPanel() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// The soft keyboard is hidden only when some view holds focus.
			if (this.getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Fades the overlay from 0.5 to 0 alpha over 300 ms, the reverse of onResume, and then
		// removes it from mapIndex.mapView.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		mapIndex.mapView.overlayText.startAnimation(alphaAnimation);
		mapIndex.mapView.removeView(mapIndex.mapView.overlayText);
		finish();
		// overridePendingTransition must follow finish() to apply to this exit.
		this.overridePendingTransition(R.anim.bottom_in_up,
				R.anim.bottom_out_down);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay is added only when it is not already a child, so repeated resumes never add
		// it twice.
		if(mapIndex.mapView.indexOfChild(mapIndex.mapView.overlayText)==-1){
			mapIndex.mapView.addView(mapIndex.mapView.overlayText);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.5f);
			alphaAnimation.setDuration(300);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			mapIndex.mapView.overlayText.startAnimation(alphaAnimation);
		}
	}
	public final void openSysInfo() {
		Intent intent = new Intent(this, SysInfoActivity.class);
		startActivity(intent);
		finish();
	}
}
