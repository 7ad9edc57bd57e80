package com.ixdaza.MapInterface;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Lists the transit plans parsed from AppState.lastKeyword. Each plan is one clickable row, placed
 * under the start and end headers.
 */
public class BusLinePlanActivity2 extends Activity{

	/**
	 * Both statics point at the most recently created instance, and each onCreate overwrites them;
	 * its onDestroy clears them.
	 * The row views below are built with these statics rather than this.
	 */
	public static Context appContext=null;

	public static BusLinePlanActivity2 instance = null;

	/**
	 * A single listener instance is shared by every plan row.
	 */
	private View.OnTouchListener touchListener = new BusLinePlan2TouchListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbuslinelist);
		appContext = this;
		instance = this;
		TextView start_station = (TextView) findViewById(R.id.bus_start);
		start_station.setText(AppState.startCity);
		LinearLayout startLine = (LinearLayout) findViewById(R.id.linestart);
		startLine.setOnClickListener(new BusLinePlanBackListener(this));
		startLine.setOnTouchListener(new BusLinePlan2StartTouchListener(this));
		TextView end_station = (TextView) findViewById(R.id.bus_end);
		end_station.setText(AppState.endCity);
		LinearLayout endLine = (LinearLayout) findViewById(R.id.lineend);
		endLine.setOnClickListener(new BusLinePlan2BackListener(this));
		endLine.setOnTouchListener(new BusLinePlan2EndTouchListener(this));
		// The split argument is a regex, so "$" and "|" below must be escaped; unescaped they
		// would act as an anchor and an alternation. Each "$"-separated part is one plan. An empty
		// lastKeyword yields one empty part, which fails the length check, so no rows are built.
		String arr[] = AppState.lastKeyword.split("\\$");
		LinearLayout linelist = (LinearLayout) findViewById(R.id.linelist);
		int len=arr.length;
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < len; i++) {
			final String busStation = arr[i];
			String str[] = arr[i].split("\\|");
			// Only parts with at least three "|" fields become rows. split drops trailing empty
			// strings, so "A-B|5@x|" gives two fields and is skipped, while "A-B|5@x|y" gives
			// price "5" and segments "A" and "B".
			if (str.length > 2) {
				// split always returns at least one element, so xfline[0] exists even when str[1]
				// has no "@".
				String xfline[] = str[1].split("@");
				// Same rule: xfstation is never empty, so indexing its last element is in range.
				String xfstation[] = str[0].split("-");
				String price = xfline[0];
				LinearLayout lineLayout = new LinearLayout(appContext);
				lineLayout.setLayoutParams(lp1);
				lineLayout.setOrientation(LinearLayout.VERTICAL);
				// setPadding values are raw pixels and are not scaled by density, while
				// setTextSize(16) is in scaled pixels.
				lineLayout.setPadding(0, 10, 0, 0);
				//添加方案标题
				LinearLayout plan_linear = new LinearLayout(appContext);
				plan_linear.setLayoutParams(lp1);
				plan_linear.setPadding(10, 0, 10, 0);
				
				TextView plan_view = new TextView(appContext);
				plan_view.setTextSize(16);
				plan_view.setTextColor(Color.BLACK);
				// The number comes from the index i in the whole split array, so a skipped part
				// leaves a gap in the numbering. The click listener also receives that same i.
				String plan="方案"+(i+1);
				plan_view.setText(plan);
				plan_linear.addView(plan_view);
				
				lineLayout.addView(plan_linear);
				LinearLayout lay1 = new LinearLayout(appContext);
				lay1.setLayoutParams(lp1);
				lay1.setPadding(10, 0, 10, 0);
				TextView pricetext = new TextView(appContext);
				pricetext.setTextSize(16);
				pricetext.setTextColor(Color.BLACK);
				pricetext.setText(price);
				lay1.addView(pricetext);
				lineLayout.addView(lay1);
				LinearLayout lay2 = new LinearLayout(appContext);
				lay2.setLayoutParams(lp1);
				lay2.setOrientation(LinearLayout.HORIZONTAL);
				lay2.setGravity(Gravity.CENTER_VERTICAL);
				lay2.setPadding(10, 0, 10, 10);
				int wid = this.getWindowManager().getDefaultDisplay().getWidth();
				int len2 = xfstation.length;
				boolean bool = false;
				if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					bool=true;
				else
					bool = wid>320.0F*mapIndex.density;
				// Wide layout puts every segment on one row. It applies in landscape, or when the
				// pixel width exceeds 320 times mapIndex.density. With density 1.5 the threshold
				// is 480 px, and a 480 px portrait screen still takes the narrow path.
				if (bool) {// 横屏或大屏
					for (int j = 0; j < len2; j++) {
						// The name is cut at the first "上行" or "下行". Bracket trimming runs only
						// when no direction marker remains. It cuts at an ASCII "(" first, and
						// falls back to the full-width "（" only when there is no ASCII one.
						String busline = xfstation[j].trim();
						if(busline.indexOf("上行")!=-1){
							busline=busline.substring(0,busline.indexOf("上行"));
						}else if(busline.indexOf("下行")!=-1){
							busline=busline.substring(0,busline.indexOf("下行"));
						}
						if(busline.indexOf("上行")==-1&&busline.indexOf("下行")==-1){
							if(busline.indexOf("(")!=-1){
								busline = busline.substring(0,busline.indexOf("("));
							}else if(busline.indexOf("（")!=-1){
								busline = busline.substring(0,busline.indexOf("（"));
							}
						}
						ImageView pimg = new ImageView(appContext);
						TextView sltv = new TextView(appContext);
						sltv.setTextColor(Color.BLACK);
						ImageView p2img = new ImageView(appContext);

						// The final segment gets no arrow after it. A walk shows only the walk
						// icon with no text. Names starting with "地铁" get the subway icon. Any
						// other non-empty name gets the bus icon. An empty name adds nothing at
						// all, not even an arrow.
						if (j == len2 - 1) {
							sltv.setPadding(3, 0, 5, 0);
							if (busline.contains("步行")) {
								pimg.setBackgroundResource(R.drawable.ra_walk_icon);
								lay2.addView(pimg);
							} else if (busline.startsWith("地铁")) {
								pimg.setBackgroundResource(R.drawable.mark_ditie);
								sltv.setText(busline.toString());
								lay2.addView(pimg);
								lay2.addView(sltv);
							} else if (!busline.equals("") && busline != "") {
								pimg.setBackgroundResource(R.drawable.mark_gongjiao);
								sltv.setText(busline.toString());
								lay2.addView(pimg);
								lay2.addView(sltv);
							}
						} else {
							sltv.setPadding(3, 0, 5, 0);
							if (busline.contains("步行")) {
								pimg.setBackgroundResource(R.drawable.ra_walk_icon);
								p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
								lay2.addView(pimg);
								lay2.addView(p2img);
							} else if (busline.startsWith("地铁")) {// 地铁
								pimg.setBackgroundResource(R.drawable.mark_ditie);
								sltv.setText(busline.toString());
								p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
								lay2.addView(pimg);
								lay2.addView(sltv);
								lay2.addView(p2img);
							} else if (!busline.equals("") && busline != "") {// 公交
								pimg.setBackgroundResource(R.drawable.mark_gongjiao);
								sltv.setText(busline.toString());
								p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
								lay2.addView(pimg);
								lay2.addView(sltv);
								lay2.addView(p2img);
							}
						}
					}
				} else {
					// Narrow screens switch to two stacked rows when the raw segment string is
					// over 20 characters. The count includes the "-" separators and any direction
					// or bracket text that is later trimmed away.
					if(str[0].length()>20){
						lay2.setOrientation(LinearLayout.VERTICAL);
						LinearLayout lay21=new LinearLayout(instance);
						lay21.setLayoutParams(lp1);
						lay21.setGravity(Gravity.CENTER_VERTICAL);
						lay21.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout lay22=new LinearLayout(instance);
						lay22.setLayoutParams(lp1);
						lay22.setOrientation(LinearLayout.HORIZONTAL);
						
						lay22.setGravity(Gravity.CENTER_VERTICAL);
						// This test uses the untrimmed last segment. If it is a walk, the last two
						// segments move to the second row so the walk is not left alone there.
						// Otherwise only the final segment moves. When there are fewer segments
						// than that, all of them go to the second row.
						if(xfstation[xfstation.length-1].contains("步行"))//如果最后一个是步行
						{
							for (int j = 0; j < len2; j++) {
								if(j<len2-2){
									String busline = xfstation[j].trim();
									if(busline.indexOf("上行")!=-1){
										busline=busline.substring(0,busline.indexOf("上行"));
									}else if(busline.indexOf("下行")!=-1){
										busline=busline.substring(0,busline.indexOf("下行"));
									}
									if(busline.indexOf("上行")==-1&&busline.indexOf("下行")==-1){
										if(busline.indexOf("(")!=-1){
											busline = busline.substring(0,busline.indexOf("("));
										}else if(busline.indexOf("（")!=-1){
											busline = busline.substring(0,busline.indexOf("（"));
										}
									}
									ImageView pimg = new ImageView(appContext);
									TextView sltv = new TextView(appContext);
									sltv.setTextColor(Color.BLACK);

									ImageView p2img = new ImageView(appContext);

									if (j == len2 - 1) {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											lay21.addView(pimg);
										} else if (busline.startsWith("地铁")) {
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											lay21.addView(pimg);
											lay21.addView(sltv);
										} else if (!busline.equals("") && busline != "") {
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											lay21.addView(pimg);
											lay21.addView(sltv);
										}
									} else {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay21.addView(pimg);
											lay21.addView(p2img);
										} else if (busline.startsWith("地铁")) {// 地铁
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay21.addView(pimg);
											lay21.addView(sltv);
											lay21.addView(p2img);
										} else if (!busline.equals("") && busline != "") {// 公交
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay21.addView(pimg);
											lay21.addView(sltv);
											lay21.addView(p2img);
										}
									}
								}
								else//最后两个元素时
								{
									String busline = xfstation[j].trim();
									if(busline.indexOf("上行")!=-1){
										busline=busline.substring(0,busline.indexOf("上行"));
									}else if(busline.indexOf("下行")!=-1){
										busline=busline.substring(0,busline.indexOf("下行"));
									}
									if(busline.indexOf("上行")==-1&&busline.indexOf("下行")==-1){
										if(busline.indexOf("(")!=-1){
											busline = busline.substring(0,busline.indexOf("("));
										}else if(busline.indexOf("（")!=-1){
											busline = busline.substring(0,busline.indexOf("（"));
										}
									}
									ImageView pimg = new ImageView(appContext);
									TextView sltv = new TextView(appContext);
									sltv.setTextColor(Color.BLACK);

									ImageView p2img = new ImageView(appContext);

									if (j == len2 - 1) {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											lay22.addView(pimg);
										} else if (busline.startsWith("地铁")) {
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											lay22.addView(pimg);
											lay22.addView(sltv);
										} else if (!busline.equals("") && busline != "") {
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											lay22.addView(pimg);
											lay22.addView(sltv);
										}
									} else {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay22.addView(pimg);
											lay22.addView(p2img);
										} else if (busline.startsWith("地铁")) {// 地铁
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay22.addView(pimg);
											lay22.addView(sltv);
											lay22.addView(p2img);
										} else if (!busline.equals("") && busline != "") {// 公交
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay22.addView(pimg);
											lay22.addView(sltv);
											lay22.addView(p2img);
										}
									}
								}
								
							}
						}
						else//如果最后一个不是步行
						{
							for (int j = 0; j < len2; j++) {
								if(j<len2-1)
								{
									String busline = xfstation[j].trim();
									if(busline.indexOf("上行")!=-1){
										busline=busline.substring(0,busline.indexOf("上行"));
									}else if(busline.indexOf("下行")!=-1){
										busline=busline.substring(0,busline.indexOf("下行"));
									}
									if(busline.indexOf("上行")==-1&&busline.indexOf("下行")==-1){
										if(busline.indexOf("(")!=-1){
											busline = busline.substring(0,busline.indexOf("("));
										}else if(busline.indexOf("（")!=-1){
											busline = busline.substring(0,busline.indexOf("（"));
										}
									}
									ImageView pimg = new ImageView(appContext);
									TextView sltv = new TextView(appContext);
									sltv.setTextColor(Color.BLACK);

									ImageView p2img = new ImageView(appContext);

									if (j == len2 - 1) {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											lay21.addView(pimg);
										} else if (busline.startsWith("地铁")) {
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											lay21.addView(pimg);
											lay21.addView(sltv);
										} else if (!busline.equals("") && busline != "") {
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											lay21.addView(pimg);
											lay21.addView(sltv);
										}
									} else {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay21.addView(pimg);
											lay21.addView(p2img);
										} else if (busline.startsWith("地铁")) {// 地铁
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay21.addView(pimg);
											lay21.addView(sltv);
											lay21.addView(p2img);
										} else if (!busline.equals("") && busline != "") {// 公交
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay21.addView(pimg);
											lay21.addView(sltv);
											lay21.addView(p2img);
										}
									}
								}
								else//最后一步时
								{
									String busline = xfstation[j].trim();
									if(busline.indexOf("上行")!=-1){
										busline=busline.substring(0,busline.indexOf("上行"));
									}else if(busline.indexOf("下行")!=-1){
										busline=busline.substring(0,busline.indexOf("下行"));
									}
									if(busline.indexOf("上行")==-1&&busline.indexOf("下行")==-1){
										if(busline.indexOf("(")!=-1){
											busline = busline.substring(0,busline.indexOf("("));
										}else if(busline.indexOf("（")!=-1){
											busline = busline.substring(0,busline.indexOf("（"));
										}
									}
									ImageView pimg = new ImageView(appContext);
									TextView sltv = new TextView(appContext);
									sltv.setTextColor(Color.BLACK);

									ImageView p2img = new ImageView(appContext);

									if (j == len2 - 1) {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											lay22.addView(pimg);
										} else if (busline.startsWith("地铁")) {
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											lay22.addView(pimg);
											lay22.addView(sltv);
										} else if (!busline.equals("") && busline != "") {
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											lay22.addView(pimg);
											lay22.addView(sltv);
										}
									} else {
										sltv.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											pimg.setBackgroundResource(R.drawable.ra_walk_icon);
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay22.addView(pimg);
											lay22.addView(p2img);
										} else if (busline.startsWith("地铁")) {// 地铁
											pimg.setBackgroundResource(R.drawable.mark_ditie);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay22.addView(pimg);
											lay22.addView(sltv);
											lay22.addView(p2img);
										} else if (!busline.equals("") && busline != "") {// 公交
											pimg.setBackgroundResource(R.drawable.mark_gongjiao);
											sltv.setText(busline.toString());
											p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
											lay22.addView(pimg);
											lay22.addView(sltv);
											lay22.addView(p2img);
										}
									}
								}
								
							}
						}
						lay2.addView(lay21);
						lay2.addView(lay22);
					}else{
						for (int j = 0; j < len2; j++) {
							String busline = xfstation[j].trim();
							if(busline.indexOf("上行")!=-1){
								busline=busline.substring(0,busline.indexOf("上行"));
							}else if(busline.indexOf("下行")!=-1){
								busline=busline.substring(0,busline.indexOf("下行"));
							}
							if(busline.indexOf("上行")==-1&&busline.indexOf("下行")==-1){
								if(busline.indexOf("(")!=-1){
									busline = busline.substring(0,busline.indexOf("("));
								}else if(busline.indexOf("（")!=-1){
									busline = busline.substring(0,busline.indexOf("（"));
								}
							}
							ImageView pimg = new ImageView(appContext);
							TextView sltv = new TextView(appContext);
							sltv.setTextColor(Color.BLACK);

							ImageView p2img = new ImageView(appContext);

							if (j == len2 - 1) {
								sltv.setPadding(3, 0, 5, 0);
								if (busline.contains("步行")) {
									pimg.setBackgroundResource(R.drawable.ra_walk_icon);
									lay2.addView(pimg);
								} else if (busline.startsWith("地铁")) {
									pimg.setBackgroundResource(R.drawable.mark_ditie);
									sltv.setText(busline.toString());
									lay2.addView(pimg);
									lay2.addView(sltv);
								} else if (!busline.equals("") && busline != "") {
									pimg.setBackgroundResource(R.drawable.mark_gongjiao);
									sltv.setText(busline.toString());
									lay2.addView(pimg);
									lay2.addView(sltv);
								}
							} else {
								sltv.setPadding(3, 0, 5, 0);
								if (busline.contains("步行")) {
									pimg.setBackgroundResource(R.drawable.ra_walk_icon);
									p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
									lay2.addView(pimg);
									lay2.addView(p2img);
								} else if (busline.startsWith("地铁")) {// 地铁
									pimg.setBackgroundResource(R.drawable.mark_ditie);
									sltv.setText(busline.toString());
									p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
									lay2.addView(pimg);
									lay2.addView(sltv);
									lay2.addView(p2img);
								} else if (!busline.equals("") && busline != "") {// 公交
									pimg.setBackgroundResource(R.drawable.mark_gongjiao);
									sltv.setText(busline.toString());
									p2img.setBackgroundResource(R.drawable.directions_arrow_gray);
									lay2.addView(pimg);
									lay2.addView(sltv);
									lay2.addView(p2img);
								}
							}
						}
					}
				}
				// One-pixel-high gray divider placed under each plan row.
				TextView idateline = new TextView(appContext);
				ViewGroup.LayoutParams layout_param =
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
				idateline.setLayoutParams(layout_param);
				idateline.setBackgroundColor(Color.parseColor("#cccccc"));
				lineLayout.addView(lay2);
				lineLayout.addView(idateline);
				linelist.addView(lineLayout);

				// The click listener receives the untrimmed plan string, not the display names
				// built above.
				lineLayout.setOnClickListener(new BusLinePlan2LineClickListener(this,i,busStation));
				lineLayout.setOnTouchListener(touchListener);
			}
		}
		// This runs after all rows are built. stationName is kept only when it equals
		// viewLineAction and is cleared otherwise.
		AppState.isSearchOpen = true;
		if (!AppState.stationName.equals(AppConstants.viewLineAction)){
			AppState.stationName = "";
		}
	}
	@Override
	protected void onPause() 
	{	
		super.onPause();	
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
			appContext = null;
		}
	}
	/**
	 * notifyMapLock runs on every touch that reaches the activity, before default handling.
	 * Touches consumed by child views do not get here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MapOverlayLayout.notifyMapLock();
		return super.onTouchEvent(event);
	}
}
