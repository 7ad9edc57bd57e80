/*
 * Shows transit route plans parsed from AppState.lastKeyword, under a header that shows
 * AppState.startCity and AppState.endCity. onCreate splits that text into plans on "$" and each
 * plan into fields on "|". It then builds one clickable row per plan: a numbered title, the text
 * of the second field before any "@", and a strip of icons, labels and arrows for the
 * "-"-separated segments of the first field. The strip is a single horizontal line in landscape or
 * on wide screens, and long routes on narrow portrait screens wrap onto two lines. Public static
 * fields hold the newest instance and its context, and onDestroy clears them only if they still
 * point at the instance being destroyed.
 */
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
 * Each plan row is built once in onCreate and is not rebuilt later, so changes to AppState after
 * creation are not reflected until the activity is created again.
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
	 * One listener object is created with the activity and attached to every plan row, so any
	 * per-row state it keeps is shared by all rows.
	 */
	private View.OnTouchListener touchListener = new BusLinePlan2TouchListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, or they return null and
		// the setText calls throw.
		setContentView(R.layout.newbuslinelist);
		// Both statics are set before the loop because the row views are created with appContext
		// and the two-line rows with instance.
		appContext = this;
		instance = this;
		TextView start_station = (TextView) findViewById(R.id.bus_start);
		start_station.setText(AppState.startCity);
		LinearLayout startLine = (LinearLayout) findViewById(R.id.linestart);
		// The start and end header rows each get their own click and touch listener, and each
		// listener is constructed with this activity.
		startLine.setOnClickListener(new BusLinePlanBackListener(this));
		startLine.setOnTouchListener(new BusLinePlan2StartTouchListener(this));
		TextView end_station = (TextView) findViewById(R.id.bus_end);
		end_station.setText(AppState.endCity);
		LinearLayout endLine = (LinearLayout) findViewById(R.id.lineend);
		endLine.setOnClickListener(new BusLinePlan2BackListener(this));
		endLine.setOnTouchListener(new BusLinePlan2EndTouchListener(this));
		// "$" and "|" are regex metacharacters, so they are escaped; "@" and "-" below need no
		// escaping. For "A-B|x@y|z$C|d" this yields two plans, "A-B|x@y|z" and "C|d".
		String plans[] = AppState.lastKeyword.split("\\$");
		LinearLayout linelist = (LinearLayout) findViewById(R.id.linelist);
		int planCount=plans.length;
		// One LayoutParams object, full width and content height, is reused for every row
		// container in every plan.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < planCount; i++) {
			final String planText = plans[i];
			String planFields[] = plans[i].split("\\|");
			// Plans with fewer than three fields produce no row, but titles and the click index
			// still use i, so in the example above "C|d" is skipped while the first plan keeps
			// number 1.
			if (planFields.length > 2) {
				// split always returns at least one element, so summaryParts[0] exists even when
				// planFields[1] has no "@".
				String summaryParts[] = planFields[1].split("@");
				// Same rule: segments is never empty, so indexing its last element is in range.
				String segments[] = planFields[0].split("-");
				// Only the text before the first "@" of the second field is shown; the rest of
				// that field and any fields after the third are not used here.
				String price = summaryParts[0];
				LinearLayout lineLayout = new LinearLayout(appContext);
				lineLayout.setLayoutParams(rowParams);
				lineLayout.setOrientation(LinearLayout.VERTICAL);
				lineLayout.setPadding(0, 10, 0, 0);
				//添加方案标题
				LinearLayout plan_linear = new LinearLayout(appContext);
				plan_linear.setLayoutParams(rowParams);
				plan_linear.setPadding(10, 0, 10, 0);
				
				TextView plan_view = new TextView(appContext);
				plan_view.setTextSize(16);
				plan_view.setTextColor(Color.BLACK);
				// The title number is i+1 from the position in the split array, so skipped plans
				// leave gaps in the numbering.
				String plan="方案"+(i+1);
				plan_view.setText(plan);
				plan_linear.addView(plan_view);
				
				lineLayout.addView(plan_linear);
				LinearLayout priceLayout = new LinearLayout(appContext);
				priceLayout.setLayoutParams(rowParams);
				priceLayout.setPadding(10, 0, 10, 0);
				TextView pricetext = new TextView(appContext);
				pricetext.setTextSize(16);
				pricetext.setTextColor(Color.BLACK);
				pricetext.setText(price);
				priceLayout.addView(pricetext);
				lineLayout.addView(priceLayout);
				LinearLayout segmentLayout = new LinearLayout(appContext);
				segmentLayout.setLayoutParams(rowParams);
				segmentLayout.setOrientation(LinearLayout.HORIZONTAL);
				segmentLayout.setGravity(Gravity.CENTER_VERTICAL);
				segmentLayout.setPadding(10, 0, 10, 10);
				// Width is in pixels, and it is compared against 320 scaled by mapIndex.density,
				// which makes the threshold roughly independent of screen density.
				int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
				int segmentCount = segments.length;
				boolean singleRow = false;
				// Landscape always uses one line. In portrait, if mapIndex.density is 1.5 the
				// threshold is 480 pixels, and a screen exactly 480 wide takes the wrapping path
				// because the test is strictly greater.
				if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					singleRow=true;
				else
					singleRow = screenWidth>320.0F*mapIndex.density;
				if (singleRow) {// 横屏或大屏
					for (int j = 0; j < segmentCount; j++) {
						// Each segment is trimmed and then cut at the first 上行 or 下行, then at the
						// first ASCII or full-width open parenthesis. For example "15路上行(火车站)"
						// becomes "15路", and "地铁1号线（东）" becomes "地铁1号线".
						String busline = segments[j].trim();
						if(busline.indexOf("上行")!=-1){
							busline=busline.substring(0,busline.indexOf("上行"));
						}else if(busline.indexOf("下行")!=-1){
							busline=busline.substring(0,busline.indexOf("下行"));
						}
						// After a cut at 上行 or 下行 the marker and everything after it are gone, so
						// in practice the parenthesis trim also runs on those cut strings.
						if(busline.indexOf("上行")==-1&&busline.indexOf("下行")==-1){
							if(busline.indexOf("(")!=-1){
								busline = busline.substring(0,busline.indexOf("("));
							}else if(busline.indexOf("（")!=-1){
								busline = busline.substring(0,busline.indexOf("（"));
							}
						}
						ImageView icon = new ImageView(appContext);
						TextView label = new TextView(appContext);
						label.setTextColor(Color.BLACK);
						ImageView arrow = new ImageView(appContext);

						// The last segment gets no arrow; every earlier one ends with the gray
						// arrow, so arrows appear only between steps.
						if (j == segmentCount - 1) {
							label.setPadding(3, 0, 5, 0);
							// Walking steps show only the walk icon with no label. Any other text
							// that does not start with 地铁 gets the bus icon.
							if (busline.contains("步行")) {
								icon.setBackgroundResource(R.drawable.ra_walk_icon);
								segmentLayout.addView(icon);
							} else if (busline.startsWith("地铁")) {
								icon.setBackgroundResource(R.drawable.mark_ditie);
								label.setText(busline.toString());
								segmentLayout.addView(icon);
								segmentLayout.addView(label);
							} else if (!busline.equals("") && busline != "") {
								icon.setBackgroundResource(R.drawable.mark_gongjiao);
								label.setText(busline.toString());
								segmentLayout.addView(icon);
								segmentLayout.addView(label);
							}
						} else {
							label.setPadding(3, 0, 5, 0);
							if (busline.contains("步行")) {
								icon.setBackgroundResource(R.drawable.ra_walk_icon);
								arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
								segmentLayout.addView(icon);
								segmentLayout.addView(arrow);
							} else if (busline.startsWith("地铁")) {// 地铁
								icon.setBackgroundResource(R.drawable.mark_ditie);
								label.setText(busline.toString());
								arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
								segmentLayout.addView(icon);
								segmentLayout.addView(label);
								segmentLayout.addView(arrow);
							} else if (!busline.equals("") && busline != "") {// 公交
								icon.setBackgroundResource(R.drawable.mark_gongjiao);
								label.setText(busline.toString());
								arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
								segmentLayout.addView(icon);
								segmentLayout.addView(label);
								segmentLayout.addView(arrow);
							}
						}
					}
				} else {
					// The length counts the whole first field, dashes included, so a route string
					// of 21 characters or more is split across two lines and shorter ones stay on
					// one.
					if(planFields[0].length()>20){
						segmentLayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout firstRow=new LinearLayout(instance);
						firstRow.setLayoutParams(rowParams);
						firstRow.setGravity(Gravity.CENTER_VERTICAL);
						firstRow.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout secondRow=new LinearLayout(instance);
						secondRow.setLayoutParams(rowParams);
						secondRow.setOrientation(LinearLayout.HORIZONTAL);
						
						secondRow.setGravity(Gravity.CENTER_VERTICAL);
						// When the route ends with a walk, the last two segments go on the second
						// line so the walk icon is not left alone there. For "1路-2路-步行", "1路" goes
						// on line one and "2路" plus the walk icon go on line two.
						if(segments[segments.length-1].contains("步行"))//如果最后一个是步行
						{
							for (int j = 0; j < segmentCount; j++) {
								// In this branch j stays below segmentCount-1, so every first-line
								// item takes the arrow branch and the line ends with an arrow that
								// leads into the second line.
								if(j<segmentCount-2){
									String busline = segments[j].trim();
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
									ImageView icon = new ImageView(appContext);
									TextView label = new TextView(appContext);
									label.setTextColor(Color.BLACK);

									ImageView arrow = new ImageView(appContext);

									if (j == segmentCount - 1) {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											firstRow.addView(icon);
										} else if (busline.startsWith("地铁")) {
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											firstRow.addView(icon);
											firstRow.addView(label);
										} else if (!busline.equals("") && busline != "") {
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											firstRow.addView(icon);
											firstRow.addView(label);
										}
									} else {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											firstRow.addView(icon);
											firstRow.addView(arrow);
										} else if (busline.startsWith("地铁")) {// 地铁
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											firstRow.addView(icon);
											firstRow.addView(label);
											firstRow.addView(arrow);
										} else if (!busline.equals("") && busline != "") {// 公交
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											firstRow.addView(icon);
											firstRow.addView(label);
											firstRow.addView(arrow);
										}
									}
								}
								else//最后两个元素时
								{
									String busline = segments[j].trim();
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
									ImageView icon = new ImageView(appContext);
									TextView label = new TextView(appContext);
									label.setTextColor(Color.BLACK);

									ImageView arrow = new ImageView(appContext);

									// Only the final segment reaches the no-arrow case; the
									// segment before it still gets an arrow on the second line.
									if (j == segmentCount - 1) {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											secondRow.addView(icon);
										} else if (busline.startsWith("地铁")) {
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											secondRow.addView(icon);
											secondRow.addView(label);
										} else if (!busline.equals("") && busline != "") {
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											secondRow.addView(icon);
											secondRow.addView(label);
										}
									} else {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											secondRow.addView(icon);
											secondRow.addView(arrow);
										} else if (busline.startsWith("地铁")) {// 地铁
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											secondRow.addView(icon);
											secondRow.addView(label);
											secondRow.addView(arrow);
										} else if (!busline.equals("") && busline != "") {// 公交
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											secondRow.addView(icon);
											secondRow.addView(label);
											secondRow.addView(arrow);
										}
									}
								}
								
							}
						}
						else//如果最后一个不是步行
						{
							// When the route does not end with a walk, only the final segment
							// moves to the second line. For "1路-2路-3路", the first line holds "1路"
							// and "2路" with arrows, and the second line holds "3路" alone.
							for (int j = 0; j < segmentCount; j++) {
								if(j<segmentCount-1)
								{
									String busline = segments[j].trim();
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
									ImageView icon = new ImageView(appContext);
									TextView label = new TextView(appContext);
									label.setTextColor(Color.BLACK);

									ImageView arrow = new ImageView(appContext);

									// Because j is below segmentCount-1 here, first-line items
									// always get trailing arrows, as in the walking case.
									if (j == segmentCount - 1) {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											firstRow.addView(icon);
										} else if (busline.startsWith("地铁")) {
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											firstRow.addView(icon);
											firstRow.addView(label);
										} else if (!busline.equals("") && busline != "") {
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											firstRow.addView(icon);
											firstRow.addView(label);
										}
									} else {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											firstRow.addView(icon);
											firstRow.addView(arrow);
										} else if (busline.startsWith("地铁")) {// 地铁
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											firstRow.addView(icon);
											firstRow.addView(label);
											firstRow.addView(arrow);
										} else if (!busline.equals("") && busline != "") {// 公交
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											firstRow.addView(icon);
											firstRow.addView(label);
											firstRow.addView(arrow);
										}
									}
								}
								else//最后一步时
								{
									String busline = segments[j].trim();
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
									ImageView icon = new ImageView(appContext);
									TextView label = new TextView(appContext);
									label.setTextColor(Color.BLACK);

									ImageView arrow = new ImageView(appContext);

									if (j == segmentCount - 1) {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											secondRow.addView(icon);
										} else if (busline.startsWith("地铁")) {
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											secondRow.addView(icon);
											secondRow.addView(label);
										} else if (!busline.equals("") && busline != "") {
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											secondRow.addView(icon);
											secondRow.addView(label);
										}
									} else {
										label.setPadding(3, 0, 5, 0);
										if (busline.contains("步行")) {
											icon.setBackgroundResource(R.drawable.ra_walk_icon);
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											secondRow.addView(icon);
											secondRow.addView(arrow);
										} else if (busline.startsWith("地铁")) {// 地铁
											icon.setBackgroundResource(R.drawable.mark_ditie);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											secondRow.addView(icon);
											secondRow.addView(label);
											secondRow.addView(arrow);
										} else if (!busline.equals("") && busline != "") {// 公交
											icon.setBackgroundResource(R.drawable.mark_gongjiao);
											label.setText(busline.toString());
											arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
											secondRow.addView(icon);
											secondRow.addView(label);
											secondRow.addView(arrow);
										}
									}
								}
								
							}
						}
						// The first line is added before the second so that steps read top to
						// bottom in route order.
						segmentLayout.addView(firstRow);
						segmentLayout.addView(secondRow);
					}else{
						// Short routes in portrait use the same single-line layout as the
						// landscape branch, with the same cleaning and arrow rules.
						for (int j = 0; j < segmentCount; j++) {
							String busline = segments[j].trim();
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
							ImageView icon = new ImageView(appContext);
							TextView label = new TextView(appContext);
							label.setTextColor(Color.BLACK);

							ImageView arrow = new ImageView(appContext);

							if (j == segmentCount - 1) {
								label.setPadding(3, 0, 5, 0);
								if (busline.contains("步行")) {
									icon.setBackgroundResource(R.drawable.ra_walk_icon);
									segmentLayout.addView(icon);
								} else if (busline.startsWith("地铁")) {
									icon.setBackgroundResource(R.drawable.mark_ditie);
									label.setText(busline.toString());
									segmentLayout.addView(icon);
									segmentLayout.addView(label);
								} else if (!busline.equals("") && busline != "") {
									icon.setBackgroundResource(R.drawable.mark_gongjiao);
									label.setText(busline.toString());
									segmentLayout.addView(icon);
									segmentLayout.addView(label);
								}
							} else {
								label.setPadding(3, 0, 5, 0);
								if (busline.contains("步行")) {
									icon.setBackgroundResource(R.drawable.ra_walk_icon);
									arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
									segmentLayout.addView(icon);
									segmentLayout.addView(arrow);
								} else if (busline.startsWith("地铁")) {// 地铁
									icon.setBackgroundResource(R.drawable.mark_ditie);
									label.setText(busline.toString());
									arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
									segmentLayout.addView(icon);
									segmentLayout.addView(label);
									segmentLayout.addView(arrow);
								} else if (!busline.equals("") && busline != "") {// 公交
									icon.setBackgroundResource(R.drawable.mark_gongjiao);
									label.setText(busline.toString());
									arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
									segmentLayout.addView(icon);
									segmentLayout.addView(label);
									segmentLayout.addView(arrow);
								}
							}
						}
					}
				}
				// A 1-pixel full-width gray view is added after the segment strip and separates
				// this plan from the next one.
				TextView divider = new TextView(appContext);
				ViewGroup.LayoutParams layout_param =
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
				divider.setLayoutParams(layout_param);
				divider.setBackgroundColor(Color.parseColor("#cccccc"));
				lineLayout.addView(segmentLayout);
				lineLayout.addView(divider);
				linelist.addView(lineLayout);

				// The listener receives the raw unsplit plan text and i as an index into the split
				// array, not a count of the rows shown.
				lineLayout.setOnClickListener(new BusLinePlan2LineClickListener(this,i,planText));
				lineLayout.setOnTouchListener(touchListener);
			}
		}
		// This is set only after every row is built and stays true after onCreate returns.
		AppState.isSearchOpen = true;
		// AppState.stationName is kept only when it equals AppConstants.viewLineAction; any other
		// value is reset to an empty string each time this screen is created.
		if (!AppState.stationName.equals(AppConstants.viewLineAction)){
			AppState.stationName = "";
		}
	}
	/**
	 * Both lifecycle overrides only delegate to Activity; no list state is saved or rebuilt on
	 * pause or resume.
	 */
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
		// The identity check stops an older instance being destroyed after a newer one was created
		// from wiping the newer instance's statics.
		if (instance == this) {
			instance = null;
			appContext = null;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// notifyMapLock is called before the default handling, so it runs for every touch that
		// reaches the activity, meaning touches that no child view consumed.
		MapOverlayLayout.notifyMapLock();
		return super.onTouchEvent(event);
	}
}
