/*
 * Builds the whole detail screen for one transit route in code, then appends it in order to the
 * LinearLayout with id all: a header of line icons, a start row, one block per ride segment, and
 * an end row. Route data arrives as one string extra named info. It is split on | into the header
 * line list, the header and start text, and one &-separated record per segment, while the start
 * and end names come from AppState. Each segment record draws two numbers from the running
 * stationCounter, one for its boarding row and one for its exit row. The click listeners receive
 * these numbers, so a tapped row can be matched to its place along the route. Two shared touch
 * listeners give press feedback on the tappable rows.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * All views are created in onCreate and none are rebuilt afterwards. If the activity is recreated,
 * the build runs again from scratch, and the header branch follows the orientation current at that
 * moment.
 */
public class SearchBusContentActivity extends Activity {

	/**
	 * Source of ids for the clickable station rows. It starts at 0 and only onCreate changes it,
	 * adding two for each segment that builds fully: the boarding row takes the first new value
	 * and the exit row the second. With two segments the ids are therefore 1,2 and then 3,4. An
	 * exception thrown between the two increments leaves the counter one ahead for every later
	 * segment.
	 */
	private int stationCounter = 0;
	private int[] selectedLineIcons = { R.drawable.line1q, R.drawable.line2q, R.drawable.line3q, R.drawable.line4q, R.drawable.line5q, R.drawable.line6q, R.drawable.line7q,
			R.drawable.line8q, R.drawable.line9q, R.drawable.line10q, R.drawable.line11q };
	private int[] lineIcons = { R.drawable.line1g, R.drawable.line2g, R.drawable.line3g, R.drawable.line4g, R.drawable.line5g, R.drawable.line6g, R.drawable.line7g,
			R.drawable.line8g, R.drawable.line9g, R.drawable.line10g, R.drawable.line11g };

	/**
	 * One instance is set on every gray tappable row: the start box and each segment's boarding
	 * and exit boxes. Any state it keeps is therefore shared by all of those rows.
	 */
	private View.OnTouchListener highlightTouchListener = new BusContentGrayTouchListener(this);
	/**
	 * One instance is shared by the expander row of every segment.
	 */
	private View.OnTouchListener pressTouchListener = new BusContentTouchListener(this);

	/**
	 * Points to this activity and is assigned first thing in onCreate. Every view built below is
	 * constructed with it, so the assignment must come before any view creation.
	 */
	Context context;

	/**
	 * Keeps only the ASCII digits of value, in their original order, and returns "" when there are
	 * none. For example, "地铁10号线" gives "10". Digits from separate places are joined together, so
	 * a name with a digit after the line number yields a longer number. A null value throws on the
	 * length call.
	 */
	private static String extractDigits(String value) {
		String digits = "";
		for (int i = 0; i < value.length(); i++) {
			// Each character becomes a one-character string and is matched against [0-9].
			// Full-width digits therefore do not count.
			String ch = String.valueOf(value.charAt(i));
			if (ch.matches("[0-9]")) {
				digits = digits + ch;
			}
		}
		return digits;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass call must run before setContentView and before any use of the window.
		super.onCreate(savedInstanceState);
		// The inflated layout has to exist before the findViewById calls below, or they return
		// null and the casts and setText calls fail.
		setContentView(R.layout.busline_content);
		context = this;
		// These metrics supply density, the dp-to-pixel factor used throughout. At density 2, for
		// example, 35 dp becomes 70 px. Each int cast truncates, so fractional results are rounded
		// down.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		((TextView) findViewById(R.id.bus_start)).setText(AppState.startCity);
		LinearLayout startLayout = (LinearLayout) findViewById(R.id.linestart);
		// The start label row gets its own return click listener, and its touch listener is set
		// separately on the next line.
		startLayout.setOnClickListener(new SearchBusContentReturnClickListener(this));
		startLayout.setOnTouchListener(new StartButtonTouchListener(this));
		((TextView) findViewById(R.id.bus_end)).setText(AppState.endCity);
		LinearLayout endLayout = (LinearLayout) findViewById(R.id.lineend);
		// The end label row is wired to the close listener, with its own touch handler next.
		endLayout.setOnClickListener(new SearchBusContentCloseClickListener(this));
		endLayout.setOnTouchListener(new EndButtonTouchListener(this));
		// getWidth on this Display returns pixels. It sizes the header text and picks the
		// wide-portrait branch below.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// The info extra is required: missing extras or a missing key throws here, outside any
		// try. The pattern escapes the pipe because a bare | is regex alternation, which would
		// split the text between every character. segments[0] holds the hyphen-joined line names,
		// segments[1] the header and start text, and each later entry one ride segment.
		String[] segments = getIntent().getExtras().getString("info").split("\\|");
		// Every block built below is appended to this container in construction order, which gives
		// the top-to-bottom order on screen.
		LinearLayout container = (LinearLayout) findViewById(R.id.all);
		// A single params object is handed to many views below. Changing one of its fields after
		// the fact would change all of them.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 头部信息展示
		LinearLayout line = new LinearLayout(context);
		// This object is reused for startRow and endRow as well as the header.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line.setLayoutParams(lineParams);
		line.setOrientation(LinearLayout.VERTICAL);
		// infoStr[0] is the header title and infoStr[1] the start-station data. Fewer than two
		// @-parts throws here, with no catch around it.
		String[] infoStr = segments[1].split("@");
		TextView text = new TextView(context);
		text.setTextColor(Color.BLACK);
		// The title spans the full display width in pixels and is 35 dp tall. The text size of 16
		// is in sp, the default unit.
		text.setWidth(display.getWidth());
		text.setHeight((int) (35 * density));
		text.setTextSize(16);
		text.setText(infoStr[0]);
		text.setPadding((int) (10 * density), (int) (5 * density), 0, 0);
		line.addView(text);

		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 0.1 * density truncates to 0 for any density below 10. At density 2, for example, 0.2
		// becomes 0, so in practice no left padding is applied.
		lineLayout.setPadding((int) (0.1 * density), 0, 0, 0);
		// The names are split on every hyphen, so a hyphen inside a single name would also split
		// that name.
		String[] lineNames = segments[0].split("-");
		// 横屏
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape every header item goes into one horizontal row, with no check on
			// length.
			for (int i = 0; i < lineNames.length; i++) {
				// Cleanup: the name is trimmed and cut at the first 上行, or else at 下行. It is then
				// cut at the first ASCII or full-width opening parenthesis, but only if neither
				// marker is still present. For example, "地铁2号线(A口)上行" becomes "地铁2号线(A口)" and then
				// "地铁2号线".
				String s = lineNames[i].trim();
				if (s.indexOf("上行") != -1) {
					s = s.substring(0, s.indexOf("上行"));
				} else if (s.indexOf("下行") != -1) {
					s = s.substring(0, s.indexOf("下行"));
				}
				if ((s.indexOf("上行") == -1) && (s.indexOf("下行") == -1)) {
					if (s.indexOf("(") != -1) {
						s = s.substring(0, s.indexOf("("));
					} else if (s.indexOf("（") != -1) {
						s = s.substring(0, s.indexOf("（"));
					}
				}
				// Three views are created for every item whether or not they end up added. A walk
				// item never uses textView, and the last item never uses indicator.
				ImageView iconView = new ImageView(context);
				TextView textView = new TextView(context);
				textView.setTextColor(Color.BLACK);
				ImageView indicator = new ImageView(context);
				// The last item gets no trailing arrow, so arrows appear only between items.
				if (i == lineNames.length - 1) {
					// These padding values are raw pixels, unlike the density-scaled paddings
					// elsewhere.
					textView.setPadding(3, 0, 5, 0);
					// A walk item shows only the walk icon, even though its text is available.
					// Subway items, those starting with 地铁, get the subway mark plus text. Any
					// other non-empty name gets the bus mark. An empty name adds nothing.
					if (s.contains("步行")) {
						iconView.setBackgroundResource(R.drawable.ra_walk_icon);
						lineLayout.addView(iconView);
					} else if (s.startsWith("地铁")) {
						iconView.setBackgroundResource(R.drawable.mark_ditie);
						textView.setText(s.toString());
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
					} else if (!s.equals("") && s != "") {
						iconView.setBackgroundResource(R.drawable.mark_gongjiao);
						textView.setText(s.toString());
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
					}
				} else {
					// Every item except the last is followed by the gray arrow that points to the
					// next item.
					textView.setPadding(3, 0, 5, 0);
					if (s.contains("步行")) {
						iconView.setBackgroundResource(R.drawable.ra_walk_icon);
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(indicator);
					} else if (s.startsWith("地铁")) {
						iconView.setBackgroundResource(R.drawable.mark_ditie);
						textView.setText(s.toString());
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
						lineLayout.addView(indicator);
					} else if (!s.equals("") && s != "") {
						iconView.setBackgroundResource(R.drawable.mark_gongjiao);
						textView.setText(s.toString());
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
						lineLayout.addView(indicator);
					}
				}
			}
			// 宽屏竖屏，单行显示
		} else if (display.getWidth() > 320.0F * mapIndex.density) {
			// Portrait with a wide display, where pixel width exceeds 320 times mapIndex.density,
			// also uses one row, built the same way as landscape. If that factor were 1.5, for
			// example, the threshold would be 480 px.
			for (int i = 0; i < lineNames.length; i++) {
				String s = lineNames[i].trim();
				if (s.indexOf("上行") != -1) {
					s = s.substring(0, s.indexOf("上行"));
				} else if (s.indexOf("下行") != -1) {
					s = s.substring(0, s.indexOf("下行"));
				}
				if ((s.indexOf("上行") == -1) && (s.indexOf("下行") == -1)) {
					if (s.indexOf("(") != -1) {
						s = s.substring(0, s.indexOf("("));
					} else if (s.indexOf("（") != -1) {
						s = s.substring(0, s.indexOf("（"));
					}
				}
				ImageView iconView = new ImageView(context);
				TextView textView = new TextView(context);
				textView.setTextColor(Color.BLACK);
				ImageView indicator = new ImageView(context);
				if (i == lineNames.length - 1) {
					textView.setPadding(3, 0, 5, 0);
					if (s.contains("步行")) {
						iconView.setBackgroundResource(R.drawable.ra_walk_icon);
						lineLayout.addView(iconView);
					} else if (s.startsWith("地铁")) {
						iconView.setBackgroundResource(R.drawable.mark_ditie);
						textView.setText(s.toString());
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
					} else if (!s.equals("") && s != "") {
						iconView.setBackgroundResource(R.drawable.mark_gongjiao);
						textView.setText(s.toString());
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
					}
				} else {
					textView.setPadding(3, 0, 5, 0);
					if (s.contains("步行")) {
						iconView.setBackgroundResource(R.drawable.ra_walk_icon);
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(indicator);
					} else if (s.startsWith("地铁")) {
						iconView.setBackgroundResource(R.drawable.mark_ditie);
						textView.setText(s.toString());
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
						lineLayout.addView(indicator);
					} else if (!s.equals("") && s != "") {
						iconView.setBackgroundResource(R.drawable.mark_gongjiao);
						textView.setText(s.toString());
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
						lineLayout.addView(indicator);
					}
				}
			}
			// 多行显示
		} else if (segments[0].length() > 20) {
			// Narrow portrait with more than 20 characters in the raw segments[0] uses two rows.
			// The count includes the hyphens and the stripped suffixes, so "A-B" already counts as
			// 3. lineLayout switches to vertical so the two rows stack.
			lineLayout.setOrientation(LinearLayout.VERTICAL);
			// 上半部分路线
			LinearLayout upperRow = new LinearLayout(context);
			// Both rows share rowParams, so each fills the width and wraps its height.
			upperRow.setLayoutParams(rowParams);
			upperRow.setGravity(Gravity.CENTER_VERTICAL);
			upperRow.setOrientation(LinearLayout.HORIZONTAL);
			// 下半部分路线
			LinearLayout lowerRow = new LinearLayout(context);
			lowerRow.setLayoutParams(rowParams);
			lowerRow.setOrientation(LinearLayout.HORIZONTAL);
			lowerRow.setGravity(Gravity.CENTER_VERTICAL);
			// 最后一个为步行时，最后两项放到下半部分
			if (lineNames[lineNames.length - 1].contains("步行")) {
				// This branch applies when the raw last name, untrimmed and uncleaned, contains
				// 步行. The last two items then go to the lower row, so the walk leg stays next to
				// the item before it. For example, A-B-C-步行 puts A and B on top, and C, an arrow
				// and the walk icon below.
				for (int i = 0; i < lineNames.length; i++) {
					// Items 0 to length-3 go to the upper row. None of them is the last item, so
					// each one, including the final one in the row, gets an arrow, and the top row
					// ends with an arrow leading down.
					if (i < lineNames.length - 2) {
						String s = lineNames[i].trim();
						if (s.indexOf("上行") != -1) {
							s = s.substring(0, s.indexOf("上行"));
						} else if (s.indexOf("下行") != -1) {
							s = s.substring(0, s.indexOf("下行"));
						}
						if ((s.indexOf("上行") == -1) && (s.indexOf("下行") == -1)) {
							if (s.indexOf("(") != -1) {
								s = s.substring(0, s.indexOf("("));
							} else if (s.indexOf("（") != -1) {
								s = s.substring(0, s.indexOf("（"));
							}
						}
						ImageView iconView = new ImageView(context);
						TextView textView = new TextView(context);
						textView.setTextColor(Color.BLACK);
						ImageView indicator = new ImageView(context);
						if (i == lineNames.length - 1) {
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								upperRow.addView(iconView);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								upperRow.addView(iconView);
								upperRow.addView(textView);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								upperRow.addView(iconView);
								upperRow.addView(textView);
							}
						} else {
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								upperRow.addView(iconView);
								upperRow.addView(indicator);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								upperRow.addView(iconView);
								upperRow.addView(textView);
								upperRow.addView(indicator);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								upperRow.addView(iconView);
								upperRow.addView(textView);
								upperRow.addView(indicator);
							}
						}
					} else {
						// The last two items are cleaned the same way and go to the lower row.
						String s = lineNames[i].trim();
						if (s.indexOf("上行") != -1) {
							s = s.substring(0, s.indexOf("上行"));
						} else if (s.indexOf("下行") != -1) {
							s = s.substring(0, s.indexOf("下行"));
						}
						if ((s.indexOf("上行") == -1) && (s.indexOf("下行") == -1)) {
							if (s.indexOf("(") != -1) {
								s = s.substring(0, s.indexOf("("));
							} else if (s.indexOf("（") != -1) {
								s = s.substring(0, s.indexOf("（"));
							}
						}
						ImageView iconView = new ImageView(context);
						TextView textView = new TextView(context);
						textView.setTextColor(Color.BLACK);
						ImageView indicator = new ImageView(context);
						// Only the final walk item lands here, so it is drawn without an arrow.
						if (i == lineNames.length - 1) {
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								lowerRow.addView(iconView);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
							}
						} else {
							// The second-to-last item keeps its arrow, which points to the walk
							// icon beside it.
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								lowerRow.addView(iconView);
								lowerRow.addView(indicator);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
								lowerRow.addView(indicator);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
								lowerRow.addView(indicator);
							}
						}
					}
				}
				// The upper row is added first so it appears above the lower row inside the
				// vertical lineLayout.
				lineLayout.addView(upperRow);
				lineLayout.addView(lowerRow);
			} else {
				// 其它情况，只把最后一项放到下半部分
				for (int i = 0; i < lineNames.length; i++) {
					// Without a trailing walk, only the last item moves to the lower row. For
					// example, A-B-C puts A and B, each with an arrow, on top and C alone below.
					if (i < lineNames.length - 1) {
						String s = lineNames[i].trim();
						if (s.indexOf("上行") != -1) {
							s = s.substring(0, s.indexOf("上行"));
						} else if (s.indexOf("下行") != -1) {
							s = s.substring(0, s.indexOf("下行"));
						}
						if ((s.indexOf("上行") == -1) && (s.indexOf("下行") == -1)) {
							if (s.indexOf("(") != -1) {
								s = s.substring(0, s.indexOf("("));
							} else if (s.indexOf("（") != -1) {
								s = s.substring(0, s.indexOf("（"));
							}
						}
						ImageView iconView = new ImageView(context);
						TextView textView = new TextView(context);
						textView.setTextColor(Color.BLACK);
						ImageView indicator = new ImageView(context);
						if (i == lineNames.length - 1) {
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								upperRow.addView(iconView);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								upperRow.addView(iconView);
								upperRow.addView(textView);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								upperRow.addView(iconView);
								upperRow.addView(textView);
							}
						} else {
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								upperRow.addView(iconView);
								upperRow.addView(indicator);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								upperRow.addView(iconView);
								upperRow.addView(textView);
								upperRow.addView(indicator);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								upperRow.addView(iconView);
								upperRow.addView(textView);
								upperRow.addView(indicator);
							}
						}
					} else {
						// Only the final item reaches this branch, so the lower row holds one
						// entry with no arrow.
						String s = lineNames[i].trim();
						if (s.indexOf("上行") != -1) {
							s = s.substring(0, s.indexOf("上行"));
						} else if (s.indexOf("下行") != -1) {
							s = s.substring(0, s.indexOf("下行"));
						}
						if ((s.indexOf("上行") == -1) && (s.indexOf("下行") == -1)) {
							if (s.indexOf("(") != -1) {
								s = s.substring(0, s.indexOf("("));
							} else if (s.indexOf("（") != -1) {
								s = s.substring(0, s.indexOf("（"));
							}
						}
						ImageView iconView = new ImageView(context);
						TextView textView = new TextView(context);
						textView.setTextColor(Color.BLACK);
						ImageView indicator = new ImageView(context);
						if (i == lineNames.length - 1) {
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								lowerRow.addView(iconView);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
							}
						} else {
							textView.setPadding(3, 0, 5, 0);
							if (s.contains("步行")) {
								iconView.setBackgroundResource(R.drawable.ra_walk_icon);
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								lowerRow.addView(iconView);
								lowerRow.addView(indicator);
							} else if (s.startsWith("地铁")) {
								iconView.setBackgroundResource(R.drawable.mark_ditie);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
								lowerRow.addView(indicator);
							} else if (!s.equals("") && s != "") {
								iconView.setBackgroundResource(R.drawable.mark_gongjiao);
								textView.setText(s.toString());
								indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
								lowerRow.addView(iconView);
								lowerRow.addView(textView);
								lowerRow.addView(indicator);
							}
						}
					}
				}
				// This adds the rows in the same order as the walk case: upper first, then lower.
				lineLayout.addView(upperRow);
				lineLayout.addView(lowerRow);
			}
			// 单行显示 并且长度不超过20个字符
		} else {
			// Narrow portrait with 20 characters or fewer falls back to a single row, built
			// exactly like landscape.
			for (int i = 0; i < lineNames.length; i++) {
				String s = lineNames[i].trim();
				if (s.indexOf("上行") != -1) {
					s = s.substring(0, s.indexOf("上行"));
				} else if (s.indexOf("下行") != -1) {
					s = s.substring(0, s.indexOf("下行"));
				}
				if ((s.indexOf("上行") == -1) && (s.indexOf("下行") == -1)) {
					if (s.indexOf("(") != -1) {
						s = s.substring(0, s.indexOf("("));
					} else if (s.indexOf("（") != -1) {
						s = s.substring(0, s.indexOf("（"));
					}
				}
				ImageView iconView = new ImageView(context);
				TextView textView = new TextView(context);
				textView.setTextColor(Color.BLACK);
				ImageView indicator = new ImageView(context);
				if (i == lineNames.length - 1) {
					textView.setPadding(3, 0, 5, 0);
					if (s.contains("步行")) {
						iconView.setBackgroundResource(R.drawable.ra_walk_icon);
						lineLayout.addView(iconView);
					} else if (s.startsWith("地铁")) {
						iconView.setBackgroundResource(R.drawable.mark_ditie);
						textView.setText(s.toString());
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
					} else if (!s.equals("") && s != "") {
						iconView.setBackgroundResource(R.drawable.mark_gongjiao);
						textView.setText(s.toString());
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
					}
				} else {
					textView.setPadding(3, 0, 5, 0);
					if (s.contains("步行")) {
						iconView.setBackgroundResource(R.drawable.ra_walk_icon);
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(indicator);
					} else if (s.startsWith("地铁")) {
						iconView.setBackgroundResource(R.drawable.mark_ditie);
						textView.setText(s.toString());
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
						lineLayout.addView(indicator);
					} else if (!s.equals("") && s != "") {
						iconView.setBackgroundResource(R.drawable.mark_gongjiao);
						textView.setText(s.toString());
						indicator.setBackgroundResource(R.drawable.directions_arrow_gray);
						lineLayout.addView(iconView);
						lineLayout.addView(textView);
						lineLayout.addView(indicator);
					}
				}
			}
		}
		// The header is added to the container before anything else, so it always sits above the
		// start row and the segments.
		line.addView(lineLayout);
		container.addView(line);

		// 起点
		LinearLayout startRow = new LinearLayout(context);
		// This is the same lineParams object as the header's, so the start row also fills the
		// width and wraps its height.
		startRow.setLayoutParams(lineParams);
		startRow.setOrientation(LinearLayout.HORIZONTAL);
		// The left and top padding here match the header's title padding of 10 dp and 5 dp, which
		// keeps the route column aligned under it.
		startRow.setPadding((int) (10 * density), (int) (5 * density), (int) (5 * density), 0);

		LinearLayout stationPointerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		stationPointerLayout.setLayoutParams(wrapParams);
		stationPointerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		stationPointerLayout.setOrientation(LinearLayout.VERTICAL);
		// The 10 dp right padding separates the marker column from the station text.
		stationPointerLayout.setPadding(0, 0, (int) (10 * density), 0);
		ImageView startStationPointer = new ImageView(context);
		startStationPointer.setBackgroundResource(R.drawable.ra_ic_maps_indicator_startpoint_route);
		TextView pointerLine = new TextView(context);
		// Six bullets at 8 sp in light gray make the dotted connector below the start marker,
		// leading to the first segment.
		pointerLine.setText("●\n●\n●\n●\n●\n●");
		pointerLine.setTextSize(8);
		pointerLine.setTextColor(Color.parseColor("#cccccc"));
		pointerLine.setGravity(Gravity.CENTER_HORIZONTAL);
		stationPointerLayout.addView(startStationPointer);
		stationPointerLayout.addView(pointerLine);
		startRow.addView(stationPointerLayout);

		LinearLayout stationInfoLayout = new LinearLayout(context);
		stationInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		stationInfoLayout.setOrientation(LinearLayout.VERTICAL);

		TextView startStation = new TextView(context);
		// startInfo[0] is the station title and startInfo[1] the text in the gray box. Fewer than
		// two &-parts throws, and nothing catches it.
		String[] startInfo = infoStr[1].split("&");
		startStation.setText(startInfo[0]);
		// The title is fixed at 35 dp tall, the same height as the header title.
		startStation.setHeight((int) (35 * density));
		startStation.setTextSize(16);
		startStation.setTextColor(Color.BLACK);

		LinearLayout stationLayout = new LinearLayout(context);
		stationLayout.setLayoutParams(rowParams);
		// The gray_shape background marks this as a tappable box, and making it focusable lets it
		// take focus as well as clicks.
		stationLayout.setBackgroundResource(R.drawable.gray_shape);
		stationLayout.setFocusable(true);

		TextView stationText = new TextView(context);
		stationText.setText(startInfo[1]);
		stationText.setTextColor(Color.BLACK);
		stationText.setPadding((int) (3 * density), (int) (5 * density), 0, (int) (5 * density));
		stationText.setTextSize(16);
		stationLayout.addView(stationText);

		LinearLayout expanderLayout = new LinearLayout(context);
		expanderLayout.setLayoutParams(rowParams);
		expanderLayout.setOrientation(LinearLayout.HORIZONTAL);
		new ImageView(context).setBackgroundResource(R.drawable.expander_ic_minimized);

		stationInfoLayout.addView(startStation);
		stationInfoLayout.addView(stationLayout);
		startRow.addView(stationInfoLayout);
		// The start box gets the start-point click listener plus the shared highlight touch
		// listener. It is the only start-row view that takes input.
		stationLayout.setOnClickListener(new NextPoiClickListener(this));
		stationLayout.setOnTouchListener(highlightTouchListener);

		// The start row is added after the header and before any segment block.
		container.addView(startRow);

		// 每一段换乘信息
		for (int i = 2; i < segments.length; i++) {
			// Each segment is built inside its own try. If anything throws, the trace is printed
			// and the segment is skipped, while later segments are still built. The container only
			// receives a block at its very end, so a failed segment adds no views. The counter,
			// however, may already have been increased.
			try {
				// Record fields: [0] line name, [1] minutes, [2] boarding station, [3] to
				// [length-3] intermediate stops, [length-2] exit station title, [length-1] exit
				// box text. A record with no stops therefore has exactly 5 parts.
				String[] stepParts = segments[i].split("&");
				// Only a raw name starting with 地铁 takes the subway path, which draws in per-line
				// colors. Everything else uses the bus drawing below.
				if (stepParts[0].startsWith("地铁")) {
					// If the name has no digits, busInfo is "" and parseInt throws. That happens
					// before the counter moves, so the segment is dropped cleanly.
					String busInfo = extractDigits(stepParts[0]);
					int busId = Integer.parseInt(busInfo);
					// The first of this segment's two ids goes to the boarding row.
					this.stationCounter++;
					int stationId = this.stationCounter;
					int lineId;
					if (busId == 1) {
						lineId = 0;
					} else if (busId == 2) {
						lineId = 1;
					} else if (busId == 3) {
						lineId = 2;
					} else if (busId == 4) {
						lineId = 3;
					} else if (busId == 5) {
						lineId = 4;
					} else if (busId == 6) {
						lineId = 5;
					} else if (busId == 7) {
						lineId = 6;
					} else if (busId == 8) {
						lineId = 7;
					} else if (busId == 9) {
						lineId = 8;
					} else if (busId == 10) {
						lineId = 9;
					} else if (busId == 11) {
						lineId = 10;
					} else {
						lineId = 0;
					}
					// The row holds a left column of dots and bars and a right column of text. Its
					// padding matches the start and end rows so the columns line up.
					LinearLayout detailLayout = new LinearLayout(context);
					detailLayout.setLayoutParams(rowParams);
					detailLayout.setOrientation(LinearLayout.HORIZONTAL);
					detailLayout.setPadding((int) (10 * density), 0, (int) (5 * density), 0);

					LinearLayout indicatorLayout = new LinearLayout(context);
					indicatorLayout.setLayoutParams(wrapParams);
					indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					indicatorLayout.setOrientation(LinearLayout.VERTICAL);
					// The 13 dp right padding spaces the marker column away from the text column.
					indicatorLayout.setPadding((int) (3 * density), (int) (2 * density), (int) (13 * density), 0);

					// Top marker: the boarding station's colored dot with the line's bar starting
					// below it.
					LinearLayout indLayout = new LinearLayout(context);// 上车站圆点
					indLayout.setLayoutParams(wrapParams);
					FrameLayout topFrame = new FrameLayout(context);
					// One params object is shared by the three frames of this segment.
					FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					topFrame.setLayoutParams(frameParams);
					LinearLayout redIndicatorLayout = new LinearLayout(context);
					redIndicatorLayout.setLayoutParams(wrapParams);
					TextView topIcon = new TextView(context);
					// The dot takes the color of the chosen line, so every dot in the segment
					// matches lineIcons[lineId].
					topIcon.setBackgroundResource(selectedLineIcons[lineId]);
					topIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (18 * density)));
					redIndicatorLayout.addView(topIcon);
					// Every 18 dp column in this segment shares this width. That keeps the dots
					// (18 dp) and the 6 dp bars centered on the same vertical axis.
					LinearLayout.LayoutParams iconColumnParams = new LinearLayout.LayoutParams((int) (18 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout topLine = new LinearLayout(context);
					topLine.setLayoutParams(iconColumnParams);
					topLine.setOrientation(LinearLayout.VERTICAL);
					topLine.setGravity(Gravity.CENTER_HORIZONTAL);
					// In the frame, topLine is drawn over the dot. The empty 15 dp spacer pushes
					// the bar down, so the dot covers 0 to 18 dp and the bar covers 15 to 87 dp,
					// overlapping the dot's bottom 3 dp.
					TextView topSpacer = new TextView(context);// 填充的空白部分
					topSpacer.setText("");
					topSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (15 * density)));
					ImageView topLineImage = new ImageView(context);
					// The 72 dp bar spans the boarding text, the ride box and the expander row on
					// the right.
					topLineImage.setLayoutParams(new ViewGroup.LayoutParams((int) (6 * density), (int) (72 * density)));
					topLineImage.setBackgroundResource(lineIcons[lineId]);
					topLine.addView(topSpacer);
					topLine.addView(topLineImage);
					topFrame.addView(redIndicatorLayout);
					topFrame.addView(topLine);
					indLayout.addView(topFrame);
					indicatorLayout.addView(indLayout);

					// This column of intermediate dots starts out GONE, so it takes no space. The
					// expander listener receives it below.
					LinearLayout hideLayout = new LinearLayout(context);// 中间弹出的站点布局
					hideLayout.setLayoutParams(wrapParams);
					hideLayout.setVisibility(View.GONE);
					FrameLayout middleFrame = new FrameLayout(context);
					middleFrame.setLayoutParams(frameParams);
					LinearLayout middleLineLayout = new LinearLayout(context);
					middleLineLayout.setLayoutParams(iconColumnParams);
					middleLineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					// Equal to the number of intermediate stop names, for example 2 when the
					// record has 7 parts.
					int middleCount = stepParts.length - 5;
					ImageView middleLineImage = new ImageView(context);
					// Each intermediate stop takes 33 dp: an 18 dp dot plus a 15 dp gap. With 3
					// stops the bar is 99 dp, so it runs through every dot.
					middleLineImage.setLayoutParams(new ViewGroup.LayoutParams((int) (6 * density), (int) (middleCount * 33 * density)));
					middleLineImage.setBackgroundResource(lineIcons[lineId]);
					middleLineLayout.addView(middleLineImage);
					LinearLayout middleIconsLayout = new LinearLayout(context);
					middleIconsLayout.setLayoutParams(iconColumnParams);
					middleIconsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					middleIconsLayout.setOrientation(LinearLayout.VERTICAL);
					// One dot-and-gap pair is added per intermediate stop, in the same order as
					// the names listed on the right.
					for (int j = 0; j < middleCount; j++) {
						LinearLayout middleIconLayout = new LinearLayout(context);
						middleIconLayout.setLayoutParams(iconColumnParams);
						middleIconLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						middleIconLayout.setOrientation(LinearLayout.VERTICAL);
						TextView middleIcon = new TextView(context);
						middleIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (18 * density)));
						middleIcon.setBackgroundResource(selectedLineIcons[lineId]);
						TextView middleSpacer = new TextView(context);
						middleSpacer.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (15 * density)));
						middleSpacer.setText("");
						middleIconLayout.addView(middleIcon);
						middleIconLayout.addView(middleSpacer);
						middleIconsLayout.addView(middleIconLayout);
					}
					// The bar is added first and the dots second, so the dots are drawn over the
					// bar.
					middleFrame.addView(middleLineLayout);
					middleFrame.addView(middleIconsLayout);
					hideLayout.addView(middleFrame);
					indicatorLayout.addView(hideLayout);

					// Bottom marker: the exit station's dot with a short stub of the bar.
					LinearLayout bottomLayout = new LinearLayout(context);// 下车站圆点
					bottomLayout.setLayoutParams(wrapParams);
					FrameLayout bottomFrame = new FrameLayout(context);
					bottomFrame.setLayoutParams(frameParams);
					LinearLayout bottomIconLayout = new LinearLayout(context);
					bottomIconLayout.setLayoutParams(wrapParams);
					TextView bottomSpacer = new TextView(context);
					bottomSpacer.setText("");
					bottomSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (2 * density)));
					TextView bottomIcon = new TextView(context);
					bottomIcon.setBackgroundResource(selectedLineIcons[lineId]);
					bottomIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (18 * density)));
					// The icon layout keeps LinearLayout's default horizontal orientation, so the
					// empty spacer sits beside the dot rather than above it.
					bottomIconLayout.addView(bottomSpacer);
					bottomIconLayout.addView(bottomIcon);
					LinearLayout bottomLineLayout = new LinearLayout(context);
					bottomLineLayout.setLayoutParams(iconColumnParams);
					bottomLineLayout.setOrientation(LinearLayout.VERTICAL);
					bottomLineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					ImageView bottomLineImage = new ImageView(context);
					// The 2 dp stub is all that remains of the bar under the exit dot.
					bottomLineImage.setLayoutParams(new ViewGroup.LayoutParams((int) (6 * density), (int) (2 * density)));
					bottomLineImage.setBackgroundResource(lineIcons[lineId]);
					bottomLineLayout.addView(bottomLineImage);
					bottomFrame.addView(bottomIconLayout);
					bottomFrame.addView(bottomLineLayout);
					bottomLayout.addView(bottomFrame);
					indicatorLayout.addView(bottomLayout);

					LinearLayout dotsLayout = new LinearLayout(context);
					dotsLayout.setLayoutParams(wrapParams);
					dotsLayout.setPadding(0, (int) (3 * density), 0, 0);
					TextView dotsText = new TextView(context);
					// A fixed 18 by 60 dp box of six light bullets continues the route line down
					// toward the next block.
					dotsText.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (60 * density)));
					dotsText.setText("●\n●\n●\n●\n●\n●\n");
					dotsText.setTextSize(8);
					dotsText.setGravity(Gravity.CENTER_HORIZONTAL);
					dotsLayout.addView(dotsText);
					indicatorLayout.addView(dotsLayout);
					detailLayout.addView(indicatorLayout);

					LinearLayout stepLayout = new LinearLayout(context);
					stepLayout.setLayoutParams(rowParams);
					stepLayout.setOrientation(LinearLayout.VERTICAL);
					TextView boardStationText = new TextView(context);
					// The boarding station name, read from parts[2], sits above the gray ride box.
					boardStationText.setText(stepParts[2]);
					boardStationText.setTextSize(16);
					boardStationText.setTextColor(Color.BLACK);

					LinearLayout boardLayout = new LinearLayout(context);
					boardLayout.setLayoutParams(rowParams);
					boardLayout.setOrientation(LinearLayout.VERTICAL);
					boardLayout.setBackgroundResource(R.drawable.gray_shape);
					// Tapping the ride box passes only this segment's first id, which is the one
					// taken at the counter's first increment.
					boardLayout.setOnClickListener(new PoiIndexClickListener(this, stationId));
					// Shares the highlight listener with every other gray box.
					boardLayout.setOnTouchListener(highlightTouchListener);

					LinearLayout rideRow = new LinearLayout(context);
					rideRow.setLayoutParams(rowParams);
					rideRow.setOrientation(LinearLayout.HORIZONTAL);
					rideRow.setGravity(Gravity.CENTER_VERTICAL);
					// The 5 dp top and bottom padding give the ride text room inside the gray box.
					rideRow.setPadding(0, (int) (5 * density), 0, (int) (5 * density));

					TextView infoRideText = new TextView(context);
					infoRideText.setText("乘坐");
					infoRideText.setTextSize(14);
					infoRideText.setPadding(3, 0, 0, 0);
					infoRideText.setTextColor(Color.BLACK);

					ImageView subwayMarkIcon = new ImageView(context);
					subwayMarkIcon.setBackgroundResource(R.drawable.mark_ditie);
					subwayMarkIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (20 * density), (int) (20 * density)));
					TextView methodText = new TextView(context);
					methodText.setTextColor(Color.BLACK);
					methodText.setText("地铁");
					methodText.setPadding((int) (3 * density), 0, 0, 0);
					TextView lineTextView = new TextView(context);
					// Only the digits are shown, followed by a fixed suffix. With "地铁2号线" the row
					// therefore reads 乘坐, the icon, 地铁, 2, 号线前往.
					lineTextView.setText(busInfo);
					lineTextView.setTextColor(Color.BLACK);
					lineTextView.setTextSize(14);
					TextView roadText = new TextView(context);
					roadText.setText("号线前往");
					// Kept to a single line so the suffix never wraps the ride row.
					roadText.setSingleLine(true);
					roadText.setTextColor(Color.BLACK);

					LinearLayout expLayout = new LinearLayout(context);
					expLayout.setLayoutParams(rowParams);
					expLayout.setOrientation(LinearLayout.HORIZONTAL);
					expLayout.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
					expLayout.setGravity(Gravity.CENTER_VERTICAL);
					// Making the row focusable lets it take focus as well as clicks, unlike the
					// bus version.
					expLayout.setFocusable(true);

					ImageView expanderIcon = new ImageView(context);
					// The minimized expander icon is passed to the listener, which also receives
					// both hidden layouts.
					expanderIcon.setBackgroundResource(R.drawable.ra_expander_minimized);
					TextView hoverLabel = new TextView(context);
					// The label counts the length - 5 names the list below holds. With 8 parts it
					// reads "3个中途站" above 3 listed rows.
					hoverLabel.setText((stepParts.length - 5) + "个中途站(" + stepParts[1] + "分钟)");
					hoverLabel.setSingleLine(true);
					hoverLabel.setPadding((int) (3 * density), 0, 0, 0);
					// With 5 parts the expression gives 1, so the row becomes invisible while
					// keeping its space. With 6 parts it gives 2, and the row shows with one stop.
					if ((stepParts.length - 4) <= 1) {
						expLayout.setVisibility(View.INVISIBLE);
					}

					TextView spaceText = new TextView(context);
					// A fixed 6 dp gap separates the expander row from the stop list.
					spaceText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (6 * density)));

					LinearLayout middleStopsLayout = new LinearLayout(context);
					middleStopsLayout.setLayoutParams(rowParams);
					middleStopsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					middleStopsLayout.setOrientation(LinearLayout.VERTICAL);
					// The stop names start hidden, together with the dot column built earlier.
					middleStopsLayout.setVisibility(View.GONE);
					// Indices 3 to length-3 cover the same length-5 names that got dots. Each name
					// row is 25 dp plus an 8 dp gap, which matches the dots' 33 dp pitch, so when
					// expanded each name lines up beside its dot.
					for (int j = 3; j < stepParts.length - 2; j++) {
						TextView stopText = new TextView(context);
						stopText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (25 * density)));
						stopText.setText(stepParts[j]);
						stopText.setTextColor(Color.BLACK);// 设置字体颜色
						stopText.setTextSize(16);
						TextView stopSpacer = new TextView(context);
						stopSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (8 * density)));
						stopSpacer.setText("");
						middleStopsLayout.addView(stopText);
						middleStopsLayout.addView(stopSpacer);
					}

					// 点击展开中途站
					expLayout.setOnClickListener(new ExpandToggleListener(this, hideLayout, expanderIcon, middleStopsLayout));
					expLayout.setOnTouchListener(pressTouchListener);

					LinearLayout exitStationLayout = new LinearLayout(context);
					exitStationLayout.setLayoutParams(rowParams);
					exitStationLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					exitStationLayout.setOrientation(LinearLayout.VERTICAL);
					TextView toLayout = new TextView(context);
					toLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// The exit station title, read from parts[length-2], sits directly under the
					// stop list.
					toLayout.setText(stepParts[stepParts.length - 2]);
					toLayout.setTextColor(Color.BLACK);
					toLayout.setTextSize(16);
					exitStationLayout.addView(toLayout);

					LinearLayout sublayout = new LinearLayout(context);
					sublayout.setLayoutParams(rowParams);
					sublayout.setGravity(Gravity.CENTER_HORIZONTAL);
					sublayout.setOrientation(LinearLayout.VERTICAL);
					sublayout.setBackgroundResource(R.drawable.gray_shape);
					// The second increment gives the exit box its own id. The listener receives
					// both ids, so it knows the segment's two ends.
					this.stationCounter++;
					int nextStationId = this.stationCounter;
					sublayout.setOnClickListener(new BusStopJumpWithHintListener(this, stationId, nextStationId));
					sublayout.setOnTouchListener(highlightTouchListener);
					TextView exitStationText = new TextView(context);
					exitStationText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// The last part is the text inside the gray exit box.
					exitStationText.setText(stepParts[stepParts.length - 1]);
					exitStationText.setTextColor(Color.BLACK);
					exitStationText.setTextSize(14);
					exitStationText.setPadding((int) (3 * density), (int) (5 * density), 0, (int) (5 * density));
					sublayout.addView(exitStationText);

					// The stepLayout order fixes the vertical order: boarding title, ride box,
					// expander, gap, stop list, exit title, exit box. That order is what the fixed
					// dp heights in the left column line up with.
					rideRow.addView(infoRideText);
					rideRow.addView(subwayMarkIcon);
					rideRow.addView(methodText);
					rideRow.addView(lineTextView);
					rideRow.addView(roadText);
					expLayout.addView(expanderIcon);
					expLayout.addView(hoverLabel);
					boardLayout.addView(rideRow);
					stepLayout.addView(boardStationText);
					stepLayout.addView(boardLayout);
					stepLayout.addView(expLayout);
					stepLayout.addView(spaceText);
					stepLayout.addView(middleStopsLayout);
					stepLayout.addView(exitStationLayout);
					stepLayout.addView(sublayout);
					detailLayout.addView(stepLayout);
					// The block enters the container only after it is fully built, so an earlier
					// exception leaves nothing half-drawn.
					container.addView(detailLayout);
					// Skips the bus drawing below, which would otherwise add a second block for
					// the same record and take two more ids.
					continue;
				}
				// Bus path: the same structure and counter use as the subway path, but with fixed
				// bus drawables instead of colors per line.
				this.stationCounter++;
				int stationId = this.stationCounter;
				LinearLayout lineListLayout = new LinearLayout(context);
				lineListLayout.setLayoutParams(rowParams);
				lineListLayout.setOrientation(LinearLayout.HORIZONTAL);
				lineListLayout.setPadding((int) (10 * density), 0, (int) (5 * density), 0);

				LinearLayout indicatorLayout = new LinearLayout(context);
				indicatorLayout.setLayoutParams(wrapParams);
				indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				indicatorLayout.setOrientation(LinearLayout.VERTICAL);
				indicatorLayout.setPadding((int) (3 * density), (int) (2 * density), (int) (13 * density), 0);

				LinearLayout indLayout = new LinearLayout(context);// 上车站圆点
				indLayout.setLayoutParams(wrapParams);
				FrameLayout topFrame = new FrameLayout(context);
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				topFrame.setLayoutParams(frameParams);
				LinearLayout redIndicatorLayout = new LinearLayout(context);
				redIndicatorLayout.setLayoutParams(wrapParams);
				TextView topIcon = new TextView(context);
				// Every bus segment uses the same dot and bar drawables, whatever the line.
				topIcon.setBackgroundResource(R.drawable.gongjiaoq);
				topIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (18 * density)));
				redIndicatorLayout.addView(topIcon);
				LinearLayout.LayoutParams iconColumnParams = new LinearLayout.LayoutParams((int) (18 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout topLine = new LinearLayout(context);
				topLine.setLayoutParams(iconColumnParams);
				topLine.setOrientation(LinearLayout.VERTICAL);
				topLine.setGravity(Gravity.CENTER_HORIZONTAL);
				TextView topSpacer = new TextView(context);// 填充的空白部分
				topSpacer.setText("");
				topSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (15 * density)));
				ImageView topLineImage = new ImageView(context);
				// The bar is again 72 dp, starting 15 dp into the 18 dp dot.
				topLineImage.setLayoutParams(new ViewGroup.LayoutParams((int) (6 * density), (int) (72 * density)));
				topLineImage.setBackgroundResource(R.drawable.gongjiaog);
				topLine.addView(topSpacer);
				topLine.addView(topLineImage);
				topFrame.addView(redIndicatorLayout);
				topFrame.addView(topLine);
				indLayout.addView(topFrame);
				indicatorLayout.addView(indLayout);

				LinearLayout hideLayout = new LinearLayout(context);// 中间弹出的站点布局
				hideLayout.setLayoutParams(wrapParams);
				hideLayout.setVisibility(View.GONE);
				FrameLayout middleFrame = new FrameLayout(context);
				middleFrame.setLayoutParams(frameParams);
				LinearLayout middleLineLayout = new LinearLayout(context);
				middleLineLayout.setLayoutParams(iconColumnParams);
				middleLineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				// As with subway segments, this equals the number of intermediate stops, and the
				// bar below is 33 dp per stop.
				int middleCount = stepParts.length - 5;
				ImageView middleLineImage = new ImageView(context);
				middleLineImage.setLayoutParams(new ViewGroup.LayoutParams((int) (6 * density), (int) (middleCount * 33 * density)));
				middleLineImage.setBackgroundResource(R.drawable.gongjiaog);
				middleLineLayout.addView(middleLineImage);
				LinearLayout middleIconsLayout = new LinearLayout(context);
				middleIconsLayout.setLayoutParams(iconColumnParams);
				middleIconsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				middleIconsLayout.setOrientation(LinearLayout.VERTICAL);
				for (int j = 0; j < middleCount; j++) {
					LinearLayout middleIconLayout = new LinearLayout(context);
					middleIconLayout.setLayoutParams(iconColumnParams);
					middleIconLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					middleIconLayout.setOrientation(LinearLayout.VERTICAL);
					TextView middleIcon = new TextView(context);
					middleIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (18 * density)));
					middleIcon.setBackgroundResource(R.drawable.gongjiaoq);
					TextView middleSpacer = new TextView(context);
					middleSpacer.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (15 * density)));
					middleSpacer.setText("");
					middleIconLayout.addView(middleIcon);
					middleIconLayout.addView(middleSpacer);
					middleIconsLayout.addView(middleIconLayout);
				}
				middleFrame.addView(middleLineLayout);
				middleFrame.addView(middleIconsLayout);
				hideLayout.addView(middleFrame);
				indicatorLayout.addView(hideLayout);

				LinearLayout bottomLayout = new LinearLayout(context);// 下车站圆点
				bottomLayout.setLayoutParams(wrapParams);
				FrameLayout bottomFrame = new FrameLayout(context);
				bottomFrame.setLayoutParams(frameParams);
				LinearLayout bottomIconLayout = new LinearLayout(context);
				bottomIconLayout.setLayoutParams(wrapParams);
				TextView bottomSpacer = new TextView(context);
				bottomSpacer.setText("");
				bottomSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (2 * density)));
				TextView bottomIcon = new TextView(context);
				bottomIcon.setBackgroundResource(R.drawable.gongjiaoq);
				bottomIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (18 * density)));
				bottomIconLayout.addView(bottomSpacer);
				bottomIconLayout.addView(bottomIcon);
				LinearLayout bottomLineLayout = new LinearLayout(context);
				bottomLineLayout.setLayoutParams(iconColumnParams);
				bottomLineLayout.setOrientation(LinearLayout.VERTICAL);
				bottomLineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				ImageView bottomLineImage = new ImageView(context);
				bottomLineImage.setLayoutParams(new ViewGroup.LayoutParams((int) (6 * density), (int) (2 * density)));
				bottomLineImage.setBackgroundResource(R.drawable.gongjiaog);
				bottomLineLayout.addView(bottomLineImage);
				bottomFrame.addView(bottomIconLayout);
				bottomFrame.addView(bottomLineLayout);
				bottomLayout.addView(bottomFrame);
				indicatorLayout.addView(bottomLayout);

				LinearLayout dotsLayout = new LinearLayout(context);
				dotsLayout.setLayoutParams(wrapParams);
				dotsLayout.setPadding(0, (int) (3 * density), 0, 0);
				TextView dotsText = new TextView(context);
				dotsText.setLayoutParams(new ViewGroup.LayoutParams((int) (18 * density), (int) (60 * density)));
				// The six-bullet connector, matching the subway path, leads to the next block.
				dotsText.setText("●\n●\n●\n●\n●\n●\n");
				dotsText.setTextSize(8);
				dotsText.setGravity(Gravity.CENTER_HORIZONTAL);
				dotsLayout.addView(dotsText);
				indicatorLayout.addView(dotsLayout);
				lineListLayout.addView(indicatorLayout);

				// 站点名加入
				LinearLayout stepLayout = new LinearLayout(context);
				stepLayout.setLayoutParams(rowParams);
				stepLayout.setOrientation(LinearLayout.VERTICAL);
				TextView boardStationText = new TextView(context);
				boardStationText.setText(stepParts[2]);
				boardStationText.setTextSize(16);
				boardStationText.setTextColor(Color.BLACK);

				LinearLayout boardLayout = new LinearLayout(context);
				boardLayout.setLayoutParams(rowParams);
				boardLayout.setOrientation(LinearLayout.VERTICAL);
				boardLayout.setBackgroundResource(R.drawable.gray_shape);
				// The bus boarding box gets a different listener from the subway one, again with
				// only the first id.
				boardLayout.setOnClickListener(new BusStopJumpSilentListener(this, stationId));
				boardLayout.setOnTouchListener(highlightTouchListener);

				LinearLayout rideRow = new LinearLayout(context);
				rideRow.setLayoutParams(rowParams);
				rideRow.setOrientation(LinearLayout.HORIZONTAL);
				rideRow.setGravity(Gravity.CENTER_VERTICAL);
				rideRow.setPadding(0, (int) (5 * density), 0, (int) (5 * density));

				TextView infoRideText = new TextView(context);
				infoRideText.setText("乘坐");
				infoRideText.setTextSize(14);
				infoRideText.setPadding(3, 0, 0, 0);
				infoRideText.setTextColor(Color.BLACK);

				ImageView busMarkIcon = new ImageView(context);
				busMarkIcon.setBackgroundResource(R.drawable.mark_gongjiao);
				busMarkIcon.setLayoutParams(new ViewGroup.LayoutParams((int) (20 * density), (int) (20 * density)));

				TextView busOrStationName = new TextView(context);
				// Unlike the subway path, the full raw parts[0] is shown, for example the bus line
				// name with any suffix, followed by 前往.
				busOrStationName.setText(stepParts[0]);
				busOrStationName.setTextColor(Color.BLACK);
				busOrStationName.setTextSize(14);
				busOrStationName.setPadding((int) (3 * density), 0, 0, 0);

				TextView roadText = new TextView(context);
				roadText.setText("前往");
				roadText.setSingleLine(true);
				roadText.setTextColor(Color.BLACK);

				LinearLayout expLayout = new LinearLayout(context);
				expLayout.setLayoutParams(rowParams);
				expLayout.setOrientation(LinearLayout.HORIZONTAL);
				expLayout.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
				// This row is not made focusable, unlike the subway expander row.
				expLayout.setGravity(Gravity.CENTER_VERTICAL);

				ImageView expanderIcon = new ImageView(context);
				expanderIcon.setBackgroundResource(R.drawable.ra_expander_minimized);
				TextView hoverLabel = new TextView(context);
				// The label format is the same as for subway: the stop count, then the minutes
				// from parts[1].
				hoverLabel.setText((stepParts.length - 5) + "个中途站(" + stepParts[1] + "分钟)");
				hoverLabel.setSingleLine(true);
				hoverLabel.setPadding((int) (3 * density), 0, 0, 0);
				// Same rule as the subway block: no intermediate stop hides the expander but keeps
				// its space.
				if ((stepParts.length - 4) <= 1) {
					expLayout.setVisibility(View.INVISIBLE);
				}

				TextView spaceText = new TextView(context);
				spaceText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (6 * density)));

				LinearLayout middleStopsLayout = new LinearLayout(context);
				middleStopsLayout.setLayoutParams(rowParams);
				middleStopsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				middleStopsLayout.setOrientation(LinearLayout.VERTICAL);
				middleStopsLayout.setVisibility(View.GONE);
				// This gives the same 33 dp pitch per name as the dots, so names and dots line up
				// when expanded.
				for (int j = 3; j < stepParts.length - 2; j++) {
					TextView stopText = new TextView(context);
					stopText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (25 * density)));
					stopText.setText(stepParts[j]);
					stopText.setTextColor(Color.BLACK);// 设置字体颜色
					stopText.setTextSize(16);
					TextView stopSpacer = new TextView(context);
					stopSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (8 * density)));
					stopSpacer.setText("");
					middleStopsLayout.addView(stopText);
					middleStopsLayout.addView(stopSpacer);
				}

				// 点击展开中途站
				expLayout.setOnClickListener(new ExpanderClickListener(this, hideLayout, expanderIcon, middleStopsLayout));
				expLayout.setOnTouchListener(pressTouchListener);

				LinearLayout exitStationLayout = new LinearLayout(context);
				exitStationLayout.setLayoutParams(rowParams);
				exitStationLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				exitStationLayout.setOrientation(LinearLayout.VERTICAL);
				TextView toLayout = new TextView(context);
				toLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				toLayout.setText(stepParts[stepParts.length - 2]);
				toLayout.setTextColor(Color.BLACK);
				toLayout.setTextSize(16);
				exitStationLayout.addView(toLayout);

				LinearLayout sublayout = new LinearLayout(context);
				sublayout.setLayoutParams(rowParams);
				sublayout.setGravity(Gravity.CENTER_HORIZONTAL);
				sublayout.setOrientation(LinearLayout.VERTICAL);
				sublayout.setBackgroundResource(R.drawable.gray_shape);
				this.stationCounter++;
				int nextStationId = this.stationCounter;
				// The exit box receives both of this segment's ids, as in the subway path, but
				// through a different listener class.
				sublayout.setOnClickListener(new BusStopJumpListener(this, stationId, nextStationId));
				sublayout.setOnTouchListener(highlightTouchListener);
				TextView exitStationText = new TextView(context);
				exitStationText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				exitStationText.setText(stepParts[stepParts.length - 1]);
				exitStationText.setTextColor(Color.BLACK);
				exitStationText.setTextSize(14);
				exitStationText.setPadding((int) (3 * density), (int) (5 * density), 0, (int) (5 * density));
				sublayout.addView(exitStationText);

				rideRow.addView(infoRideText);
				rideRow.addView(busMarkIcon);
				rideRow.addView(busOrStationName);
				rideRow.addView(roadText);
				expLayout.addView(expanderIcon);
				expLayout.addView(hoverLabel);
				boardLayout.addView(rideRow);
				stepLayout.addView(boardStationText);
				stepLayout.addView(boardLayout);
				stepLayout.addView(expLayout);
				stepLayout.addView(spaceText);
				stepLayout.addView(middleStopsLayout);
				stepLayout.addView(exitStationLayout);
				stepLayout.addView(sublayout);
				lineListLayout.addView(stepLayout);
				// Added only after every view is built, so a failure anywhere above leaves the
				// container unchanged.
				container.addView(lineListLayout);
			} catch (Exception e) {
				// The exception is only printed. The loop goes on to the next record and the
				// screen still gets its end row.
				e.printStackTrace();
			}
		}

		// 终点
		LinearLayout endRow = new LinearLayout(context);
		// Shares lineParams with the header and start row. The bottom padding of 10 dp leaves
		// space under the last row.
		endRow.setLayoutParams(lineParams);
		endRow.setOrientation(LinearLayout.HORIZONTAL);
		endRow.setPadding((int) (10 * density), 0, (int) (5 * density), (int) (10 * density));

		LinearLayout indicatorLayout = new LinearLayout(context);
		indicatorLayout.setLayoutParams(wrapParams);
		indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		indicatorLayout.setOrientation(LinearLayout.VERTICAL);
		// The 10 dp gap on the right matches the start marker column, keeping both route ends
		// aligned.
		indicatorLayout.setPadding(0, 0, (int) (density * 10), 0);
		ImageView downPointer = new ImageView(context);
		// The end marker has no dotted connector below it, since nothing follows.
		downPointer.setBackgroundResource(R.drawable.ra_ic_maps_indicator_endpoint_route);
		indicatorLayout.addView(downPointer);
		endRow.addView(indicatorLayout);

		LinearLayout detailLayout = new LinearLayout(context);
		detailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		TextView downPointerText = new TextView(context);
		downPointerText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The end name comes from AppState again, the same value shown in the top end label.
		downPointerText.setText(AppState.endCity);
		downPointerText.setTextColor(Color.BLACK);
		downPointerText.setTextSize(16);
		detailLayout.addView(downPointerText);
		endRow.addView(detailLayout);
		// Only the text column is clickable here; the marker image is not.
		detailLayout.setOnClickListener(new BusContentClickListener(this));
		// Added last, so the end row always sits at the bottom, below every segment that built.
		container.addView(endRow);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed. Taps on the clickable
		// rows never reach notifyMapLock here.
		MapOverlayLayout.notifyMapLock();
		// The notification comes first, and then the default result is returned unchanged, so the
		// notice does not alter whether the event counts as handled.
		return super.onTouchEvent(event);
	}

}
