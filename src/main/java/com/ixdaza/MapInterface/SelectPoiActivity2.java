/*
 * Builds a POI detail screen. onCreate fills name, address, phone, photo and four HTML sections
 * from the current station, hides short sections, and wires views to listener objects built with
 * this activity. The photo comes from the image cache or, on a miss, from a newly started
 * ImageFetchThread, and toRoundBitmap rounds its corners. Action views are gathered in viewsList
 * so onKeyDown and onResume can re-enable them together. Static fields such as instance,
 * poiNameView, poiPhoto and handler let other classes reach the live screen.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.ToIxdaza.ImageFetchThread;
import com.ixdaza.helper.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Detail screen for the POI in MapOverlayLayout.overlayTileView.currentStation. Every field is read from that
 * static selection, so it must be set before this activity starts. fromLocal decides how the name
 * and address are read.
 */
public class SelectPoiActivity2 extends Activity {
	/**
	 * Passed as the length argument to decodeByteArray when a cached image is shown.
	 */
	public static int bitmapOffset = 0;

	public static int mapStatus = 0;
	/**
	 * When true, onCreate disables telBtn and attaches no listeners to it.
	 */
	public static boolean callDisabled=false;
	/**
	 * Value 1 makes onCreate split getNameAndAddress on a comma and blank all four text sections.
	 * SearchResultClickListener sets it to 0.
	 */
	public static int fromLocal=0;

	/**
	 * Set to the newest instance in onCreate and never cleared in this class.
	 */
	public static SelectPoiActivity2 instance = null;

	private StringBuffer relatedBuffer;
	private StringBuffer tagBuffer;
	StringBuffer infoBuffer;

	TextView addrView;
	private TextView phoneView;
	public static TextView poiNameView;
	private TextView introView;
	TextView contentView;
	TextView descView;
	TextView extraView;

	public static ImageView poiPhoto;
	private ImageView inMapBtn;
	private ImageView telBtn;
	private ImageView moreBtn;
	ImageView toLineBtn;

	private String pendingText = null;

	/**
	 * Views that ViewHelper.setViewsEnabled re-enables together. The list is filled once at the
	 * end of onCreate.
	 */
	List viewsList = new ArrayList();

	/**
	 * Set from the launching intent's "key" extra in onCreate.
	 */
	public static String intentKey = "";

	/**
	 * One static ImageHandler, created when the class loads and shared by every instance.
	 */
	public static Handler handler = new ImageHandler();
	private StringBuffer introBuffer;
	/**
	 * Static, so each new instance overwrites it with its own creation time.
	 */
	static String timeStamp;
	/**
	 * May be null, empty, or hold several numbers separated by spaces; onCreate handles each case.
	 */
	String phoneNumber = "";

	Double latitude = 0.0;
	Double longitude = 0.0;
	private LinearLayout detailLayout = null;
	private LinearLayout introLayout = null;
	private LinearLayout relaLayout = null;
	private LinearLayout titleLayout = null;
	private static Bitmap defaultAvatar = null;

	ImageView introBtn;
	boolean isVisible = true;

	/**
	 * Each listener below is built with this activity when the object is constructed, before
	 * onCreate runs.
	 */
	private View.OnClickListener poiClickListener = new AddressSearchClickListener(
			this);
	private View.OnClickListener extraClickListener = new AddressSearchClickListener2(
			this);
	private View.OnTouchListener extraTouchListener = new ButtonPressTouchListener2(
			this);
	private View.OnTouchListener inMapTouchListener = new ButtonPressTouchListener3(
			this);
	private View.OnTouchListener toLineTouchListener = new ToLineButtonTouchListener(
			this);
	private View.OnTouchListener moreTouchListener = new ButtonPressTouchListener(
			this);
	private View.OnTouchListener telTouchListener = new ConditionalButtonTouchListener(
			this);
	private View.OnTouchListener titleTouchListener = new ExpanderTouchListener(this);
	private View.OnClickListener inMapClickListener = new PoiConfirmClickListener(
			this);
	private View.OnClickListener toLineClickListener = new RouteStartListener(this);
	private View.OnClickListener telClickListener = new CallPhoneListener(this);
	private View.OnClickListener introClickListener = new ExpandTextListener(this);

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with corners rounded at a 10 px radius. A
	 * filled round rect is drawn first, then SRC_IN keeps source pixels only inside it, so the
	 * corners stay transparent. The input bitmap is only read. A null input throws
	 * NullPointerException at getWidth.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rf = new RectF(rect);
		float roundPx = 10;

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so the corners stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		// Any opaque colour works, because SRC_IN uses only the alpha of this shape.
		paint.setColor(Color.RED);
		canvas.drawRoundRect(rf, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, or Android throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result2);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Published before the views are looked up, so the static reference points at this screen
		// from the start of onCreate.
		instance = this;
		poiNameView = (TextView) findViewById(R.id.poiName);
		addrView = (TextView) findViewById(R.id.poiAddr);
		phoneView = (TextView) findViewById(R.id.poiphone);

	
		poiPhoto=(ImageView)findViewById(R.id.poiphoto);
		// Local entries keep name and address in one string: "Park,Main St" gives name Park and
		// address Main St. Without a comma, nameArr[1] throws and is caught, so the name is set
		// but the address is not. A null string is caught as well.
		if(fromLocal==1){
			try {
				String cacheName=com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getNameAndAddress();
				String[] nameArr=cacheName.split("\\,");
				poiNameView.setText(nameArr[0]);
				addrView.setText(nameArr[1]);
			

			} catch ( NullPointerException e) {

				e.printStackTrace();
			}catch ( ArrayIndexOutOfBoundsException e) {

				e.printStackTrace();
			}
		}else{
			poiNameView.setText(com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getName());

			String address = com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getAddress();
			// A null or empty address is replaced by a fixed placeholder text.
			if(address==null || address.equals("")) address="暂无地址信息.";
			addrView.setText(address);
		}
		phoneNumber = com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getPhone();
		String phoneBuffer ="";
		// Splitting happens only when a space appears after the first character. For example, "123
		// 456" becomes "123", a newline and spaces, then "456", a newline and spaces, so each
		// number sits on its own indented line. A null number goes straight to setText.
		if (phoneNumber != null && phoneNumber.indexOf(" ")>0){
			String[] phoneNumArray = phoneNumber.split(" ");
			for (int i=0;i<phoneNumArray.length;i++){
				phoneBuffer += phoneNumArray[i]+"\n"+"         ";
			}
		}else{
			phoneBuffer = phoneNumber;
		}
		
	
		telBtn = (ImageView) findViewById(R.id.tel);
		// With no number, the button shows the disabled call icon and is disabled. It is then also
		// left out of viewsList below.
		if (phoneNumber == null || phoneNumber.equals("")){
			telBtn.setEnabled(false);

			telBtn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.call_disable2));

		}

		phoneView.setText(phoneBuffer);
		latitude = com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getLatitude();
		longitude = com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getLongitude();


		// Each section buffer starts empty and stays empty when its station field is null or
		// empty.
		introBuffer = new StringBuffer("");
		infoBuffer = new StringBuffer("");
		relatedBuffer = new StringBuffer("");
		tagBuffer = new StringBuffer("");

		ViewGroup.LayoutParams lp = poiPhoto.getLayoutParams();
		// On displays at least 800 px high, the photo becomes 120 dp square scaled by density,
		// e.g. 180 px at density 1.5.
		if (display.getHeight() >= 800) {
			lp.width = (int) (120 * density);
			lp.height = (int) (120 * density);
			poiPhoto.invalidate();
		}

	

		Intent intent = getIntent();
		try {
			intentKey = intent.getStringExtra("key");
		
				// The default avatar is set first, so the photo is not blank while a real image is
				// looked up. If decoding yields null, toRoundBitmap throws, the catch runs, and
				// the photo keeps its layout image.
				Bitmap defaultAvatarBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.avatar_unknown);
				
				poiPhoto.setImageBitmap(toRoundBitmap(defaultAvatarBitmap));
			
		

		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		try {
			// The cache file name joins the image name, the current FindActivity.keyword and the
			// station name with "_" and ends in ".jpg". The same image is therefore cached
			// separately per keyword.
			if (com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getImageName() != null
					&& !"".equals(com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getImageName().trim())) {
				byte[] bitmapArray = ImageFetchThread
						.loadImageFromCache(com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getImageName() + "_" + FindActivity.keyword
								+ "_" + com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getName()
								+ ".jpg");
				if (bitmapArray != null) {
					Log.d("show", "Get img from file !");
					Bitmap imageBitmap = BitmapFactory.decodeByteArray(
							bitmapArray, 0, bitmapOffset);
				
						poiPhoto.setImageBitmap(toRoundBitmap(imageBitmap));
						
					

				} else {
					// On a cache miss, the static flags requestPending and running are set before
					// a new ImageFetchThread starts.
					ImageFetchThread.requestPending = true;
					ImageFetchThread fetchThread = new ImageFetchThread();
					ImageFetchThread.running = true;
					fetchThread.start();
				}
			} else {
				Log.d("null ", "No Image !");
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		// paused is set on every path, including right after a fetch thread has started.
		ImageFetchThread.paused = true;
		
		// Intro and info get a trailing <br> for Html.fromHtml; related and tag do not.
		if (com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getIntro() != null
				&& !com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getIntro().equals("")) {
			introBuffer
					.append(com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getIntro());
			introBuffer.append("<br>");
		}
		if (com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getInfo() != null
				&& !com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getInfo().equals("")) {
			infoBuffer.append(com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getInfo());
			infoBuffer.append("<br>");
		}
		if (com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getRelated() != null
				&& !com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getRelated().equals("")) {
			relatedBuffer.append(com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation
					.getRelated());
		}
		if (com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getTag() != null
				&& !com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getTag().equals("")) {
			tagBuffer.append(com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation
					.getTag());
		}
		introView = (TextView) findViewById(R.id.text2);
		contentView = (TextView) findViewById(R.id.content);
		descView = (TextView) findViewById(R.id.text3);
		extraView = (TextView) findViewById(R.id.text4);
		// Local entries show none of the four sections, even when the buffers hold text.
		if(fromLocal==1){
		
			introView.setText("");
			contentView.setText("");
			descView.setText("");
			extraView.setText("");
		}else{
			introView.setText(Html.fromHtml(introBuffer.toString()));
			contentView.setText(Html.fromHtml(infoBuffer.toString()));
			descView.setText(Html.fromHtml(relatedBuffer.toString()));
			extraView.setText(Html.fromHtml(tagBuffer.toString()));
		}

		detailLayout = (LinearLayout) findViewById(R.id.detailbg);
		// The length includes any added <br>, so a 13-character intro plus <br> is 17 and below
		// the threshold of 18. The intro check controls detailLayout, and its two calls leave it
		// GONE.
		if (introBuffer.length() < 18) {
			detailLayout.setVisibility(LinearLayout.VISIBLE);
			detailLayout.setVisibility(LinearLayout.GONE);
		}

		introLayout = (LinearLayout) findViewById(R.id.jieshaola);
		if (infoBuffer.length() < 18)
			introLayout.setVisibility(LinearLayout.GONE);

		relaLayout = (LinearLayout) findViewById(R.id.relacontent);
		if (relatedBuffer.length() < 18)
			relaLayout.setVisibility(LinearLayout.GONE);

		inMapBtn = (ImageView) findViewById(R.id.inmap);
		inMapBtn.setOnClickListener(inMapClickListener);
		inMapBtn.setOnTouchListener(inMapTouchListener);

		toLineBtn = (ImageView) findViewById(R.id.toline);
		toLineBtn.setOnClickListener(toLineClickListener);
		toLineBtn.setOnTouchListener(toLineTouchListener);

		// With callDisabled, the button is disabled whatever the number, and is therefore left out
		// of viewsList.
		if(callDisabled){
			telBtn.setEnabled(false);
		}else{
			   telBtn.setOnClickListener(telClickListener);
		        telBtn.setOnTouchListener(telTouchListener);
		}
	


		AlertDialog.Builder builder = null;

		// Formats the creation time into the static timeStamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		timeStamp = sdf.format(new Date(System.currentTimeMillis()));
		// The single option string goes to MoreOptionsListener together with the dialog builder.
		String[] items = { "添加到收藏夹"};

		moreBtn = (ImageView) findViewById(R.id.more);
		moreBtn.setOnTouchListener(moreTouchListener);

		builder = new AlertDialog.Builder(this);
		moreBtn.setOnClickListener(new MoreOptionsListener(this, builder, items));

		introBtn = (ImageView) findViewById(R.id.jieshaobtn);
		titleLayout = (LinearLayout) findViewById(R.id.jieshaotitle);
		// Android calls the touch listener first; if it returns true, the click listener does not
		// fire.
		titleLayout.setOnTouchListener(titleTouchListener);

		titleLayout.setOnClickListener(introClickListener);

		descView.setOnClickListener(poiClickListener);
		// descView and extraView share extraTouchListener but have different click listeners.
		descView.setOnTouchListener(extraTouchListener);

		extraView.setOnClickListener(extraClickListener);
		extraView.setOnTouchListener(extraTouchListener);
		

	

		// === Buttons to be unlocked ===
		viewsList.add(inMapBtn);
		viewsList.add(toLineBtn);
		// Every view in this list is passed to ViewHelper.setViewsEnabled(..., true) on back and
		// on resume. telBtn is left out when it was disabled above.
		if (telBtn.isEnabled())
			viewsList.add(telBtn);
		viewsList.add(moreBtn);
	
		// The two text sections are re-enabled together with the buttons.
		viewsList.add(descView);
		viewsList.add(extraView);
		// === Buttons to be unlocked ===
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Re-enables the listed views on Back before passing the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ViewHelper.setViewsEnabled(viewsList, true);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so views disabled while it was hidden become usable
		// again.
		ViewHelper.setViewsEnabled(viewsList, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Android calls this for touches that no child view consumed. Each one also calls
		// MapOverlayLayout.notifyMapLock before the default handling.
		com.ixdaza.mapview.MapOverlayLayout.notifyMapLock();
		return super.onTouchEvent(event);
	}

}
