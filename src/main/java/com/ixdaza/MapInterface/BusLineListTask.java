package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.ixdaza.adapter.RouteLineAdapter;
import com.ixdaza.helper.AppState;

/**
 * Builds the route result screen of SearchLineActivity. With mapLevel 1 it parses
 * AppState.lastKeyword into hand-built plan blocks. With mapLevel 2 it shows
 * AppState.searchResults in a ListView.
 */
final class BusLineListTask extends AsyncTask {

    /**
     * This is the activity whose layout and fields this task sets. Every listener below is handed
     * this task rather than the activity.
     */
    final SearchLineActivity activity;

    BusLineListTask(SearchLineActivity searchLineActivity) {
        super();
        activity = searchLineActivity;
    }

	@Override
	protected final Object doInBackground(Object params[])
    {
		// No work happens off the UI thread. Returning null only leads to onPostExecute, which
		// runs on the UI thread, where views may be created and changed.
		return null;
    }

	@Override
	protected final void onPostExecute(Object result)
    {
        // doInBackground always returns null, so this cast to Void cannot fail.
        super.onPostExecute((Void)result);
        // Only mapLevel 1 and 2 are handled. Any other value leaves the screen, the activity
        // fields and AppState untouched.
        if(AppState.mapLevel == 1)
        {
            activity.dialogShowing = true;
            // setContentView replaces the whole view tree, so every findViewById below looks up
            // views in newbuslinelist.
            activity.setContentView(R.layout.newbuslinelist);
           
            TextView textview = (TextView)activity.findViewById(R.id.bus_start);
            textview.setText(AppState.startCity);
            LinearLayout linearlayout = (LinearLayout)activity.findViewById(R.id.linestart);
            linearlayout.setOnClickListener(new PanelBackButtonListener(this));
            linearlayout.setOnTouchListener(new PanelStartTouchListener(this));
            TextView textview1 = (TextView)activity.findViewById(R.id.bus_end);
            textview1.setText(AppState.endCity);
            linearlayout = (LinearLayout)activity.findViewById(R.id.lineend);
            linearlayout.setOnClickListener(new PanelCloseButtonListener(this));
            linearlayout.setOnTouchListener(new PanelEndTouchListener(this));
            // lastKeyword holds the plans separated by '$', and each plan holds '|'-separated
            // fields. The backslashes are needed because split takes a regular expression, in
            // which '$' and '|' are special. A null lastKeyword throws here. An empty one yields a
            // single empty plan, which is skipped below, leaving the list empty.
            String plans[] = AppState.lastKeyword.split("\\$");
            linearlayout = (LinearLayout)activity.findViewById(R.id.linelist);
            // The list container is also stored on the activity. Plan blocks are appended to it in
            // the order of the '$' list.
            activity.containerLayout = linearlayout;
            int planCount = plans.length;
        	// -1 is MATCH_PARENT and -2 is WRAP_CONTENT, giving full width and content height.
        	// This single instance is passed to every row built in the loop.
        	android.widget.LinearLayout.LayoutParams layoutparams1 = new android.widget.LinearLayout.LayoutParams(-1, -2);
            for(int j = 0; j < planCount; j++)
            {
                String s = plans[j];
                String planFields[] = plans[j].split("\\|");
                // Plans with fewer than three fields are skipped, but j still advances. So the
                // label number and the index given to BusLineItemClickListener follow the plan's
                // position in the '$' list, not the count of plans shown. split drops trailing
                // empty fields, so "A-B|s|" has only two fields and is skipped, while "A-B|s|x" is
                // shown.
                if(planFields.length > 2)
                {
                    // Field 1 is the summary, shown up to its first '@'. Field 0 is the route,
                    // whose segments are separated by '-'. For "A-B|s@t|x" the summary is "s" and
                    // the segments are "A" and "B".
                    String summaryParts[] = planFields[1].split("@");
                    String segments[] = planFields[0].split("-");
                    // This is overwritten for each shown plan. After the loop it holds the route
                    // field of the last plan that had three or more fields.
                    activity.pendingText = planFields[0];
                    String summary = summaryParts[0];
                    LinearLayout linearlayout1 = new LinearLayout(SearchLineActivity.appContext);
                    linearlayout1.setLayoutParams(layoutparams1);
                    linearlayout1.setOrientation(1);
                    linearlayout1.setPadding(0, 10, 0, 0);
                    LinearLayout linearlayout2 = new LinearLayout(SearchLineActivity.appContext);
                    linearlayout2.setLayoutParams(layoutparams1);
                    linearlayout2.setPadding(10, 0, 10, 0);
                    TextView textview2 = new TextView(SearchLineActivity.appContext);
                    textview2.setTextSize(16F);
                    // -16777216 is 0xFF000000, opaque black, the same value as Color.BLACK.
                    textview2.setTextColor(-16777216);
                    // The label number is j + 1, counted from 1 by the plan's index in the '$'
                    // list.
                    textview2.setText((new StringBuilder("\u65B9\u6848")).append(j + 1).toString());
                    linearlayout2.addView(textview2);
                    linearlayout1.addView(linearlayout2);
                    linearlayout2 = new LinearLayout(SearchLineActivity.appContext);
                    linearlayout2.setLayoutParams(layoutparams1);
                    linearlayout2.setPadding(10, 0, 10, 0);
                    textview2 = new TextView(SearchLineActivity.appContext);
                    textview2.setTextSize(16F);
                    textview2.setTextColor(-16777216);
                    textview2.setText(summary);
                    linearlayout2.addView(textview2);
                    linearlayout1.addView(linearlayout2);
                    linearlayout2 = new LinearLayout(SearchLineActivity.appContext);
                    linearlayout2.setLayoutParams(layoutparams1);
                    linearlayout2.setOrientation(0);
                    // Orientation 0 is horizontal. Gravity 16 is Gravity.CENTER_VERTICAL, so the
                    // icons, labels and arrows share the row's centre line.
                    linearlayout2.setGravity(16);
                    linearlayout2.setPadding(10, 0, 10, 10);
                    // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Landscape always uses
                    // a single row of segments, whatever the route length.
                    if(activity.getResources().getConfiguration().orientation == 2)
                    {
                        for(int k = 0; k < segments.length; k++)
                        {
                            String segment = segments[k].trim();
                            if(segment.indexOf("\u4E0A\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                            else
                            if(segment.indexOf("\u4E0B\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                            if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                if(segment.indexOf("(") != -1)
                                    segment = segment.substring(0, segment.indexOf("("));
                                else
                                if(segment.indexOf("\uFF08") != -1)
                                    segment = segment.substring(0, segment.indexOf("\uFF08"));
                            // Fresh views are made for each segment: an icon, a label and an
                            // arrow. The arrow is attached only when the segment is not the last
                            // one.
                            ImageView imageview2 = new ImageView(SearchLineActivity.appContext);
                            TextView textview3 = new TextView(SearchLineActivity.appContext);
                            textview3.setTextColor(-16777216);
                            ImageView imageview3 = new ImageView(SearchLineActivity.appContext);
                            if(k == segments.length - 1)
                            {
                                textview3.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    imageview2.setBackgroundResource(R.drawable.ra_walk_icon);
                                    linearlayout2.addView(imageview2);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    imageview2.setBackgroundResource(R.drawable.mark_ditie);
                                    textview3.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    linearlayout2.addView(imageview2);
                                    linearlayout2.addView(textview3);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    imageview2.setBackgroundResource(R.drawable.mark_gongjiao);
                                    textview3.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    linearlayout2.addView(imageview2);
                                    linearlayout2.addView(textview3);
                                }
                            } else
                            {
                                textview3.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    imageview2.setBackgroundResource(R.drawable.ra_walk_icon);
                                    imageview3.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview2);
                                    linearlayout2.addView(imageview3);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    imageview2.setBackgroundResource(R.drawable.mark_ditie);
                                    textview3.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    imageview3.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview2);
                                    linearlayout2.addView(textview3);
                                    linearlayout2.addView(imageview3);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    imageview2.setBackgroundResource(R.drawable.mark_gongjiao);
                                    textview3.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    imageview3.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview2);
                                    linearlayout2.addView(textview3);
                                    linearlayout2.addView(imageview3);
                                }
                            }
                        }

                    } else
                    if(activity.getWindowManager().getDefaultDisplay().getWidth() > 320F * mapIndex.density)
                    {
                        // Portrait wider than 320 times mapIndex.density pixels builds the same
                        // single row as landscape. With density 1.5 the limit is 480 pixels.
                        for(int k = 0; k < segments.length; k++)
                        {
                            String segment = segments[k].trim();
                            if(segment.indexOf("\u4E0A\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                            else
                            if(segment.indexOf("\u4E0B\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                            if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                if(segment.indexOf("(") != -1)
                                    segment = segment.substring(0, segment.indexOf("("));
                                else
                                if(segment.indexOf("\uFF08") != -1)
                                    segment = segment.substring(0, segment.indexOf("\uFF08"));
                            ImageView imageview4 = new ImageView(SearchLineActivity.appContext);
                            TextView textview5 = new TextView(SearchLineActivity.appContext);
                            textview5.setTextColor(-16777216);
                            ImageView imageview5 = new ImageView(SearchLineActivity.appContext);
                            if(k == segments.length - 1)
                            {
                                textview5.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    imageview4.setBackgroundResource(R.drawable.ra_walk_icon);
                                    linearlayout2.addView(imageview4);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    imageview4.setBackgroundResource(R.drawable.mark_ditie);
                                    textview5.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    linearlayout2.addView(imageview4);
                                    linearlayout2.addView(textview5);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    imageview4.setBackgroundResource(R.drawable.mark_gongjiao);
                                    textview5.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    linearlayout2.addView(imageview4);
                                    linearlayout2.addView(textview5);
                                }
                            } else
                            {
                                textview5.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    imageview4.setBackgroundResource(R.drawable.ra_walk_icon);
                                    imageview5.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview4);
                                    linearlayout2.addView(imageview5);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    imageview4.setBackgroundResource(R.drawable.mark_ditie);
                                    textview5.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    imageview5.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview4);
                                    linearlayout2.addView(textview5);
                                    linearlayout2.addView(imageview5);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    imageview4.setBackgroundResource(R.drawable.mark_gongjiao);
                                    textview5.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    imageview5.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview4);
                                    linearlayout2.addView(textview5);
                                    linearlayout2.addView(imageview5);
                                }
                            }
                        }

                    } else
                    if(planFields[0].length() > 20)
                    {
                        // Narrow screen and long route: the segments are spread over two rows
                        linearlayout2.setOrientation(1);
                        // The length limit counts the raw route field, including '-' separators
                        // and spaces, so "A - B" is 5 characters. linearlayout7 is the first row
                        // and linearlayout8 the second; both are horizontal and vertically
                        // centred, stacked by the now vertical linearlayout2.
                        LinearLayout linearlayout7 = new LinearLayout(SearchLineActivity.appContext);
                        linearlayout7.setLayoutParams(layoutparams1);
                        linearlayout7.setGravity(16);
                        linearlayout7.setOrientation(0);
                        LinearLayout linearlayout8 = new LinearLayout(SearchLineActivity.appContext);
                        linearlayout8.setLayoutParams(layoutparams1);
                        linearlayout8.setOrientation(0);
                        linearlayout8.setGravity(16);
                        // This looks at the untrimmed last segment for the same marker that picks
                        // the walk icon. It decides whether one or two segments move to the second
                        // row.
                        if(segments[segments.length - 1].contains("\u6B65\u884C"))
                        {
                            // When the route ends with a walking segment, the first row takes
                            // segments 0 to length-3 and the second row takes the last two. With 5
                            // segments, 0, 1 and 2 go on top and 3 and 4 below. None of the
                            // first-row segments is the route's last one, so each of them keeps
                            // its trailing arrow.
                            for(int k = 0; k < segments.length; k++)
                                if(k < segments.length - 2)
                                {
                                    String segment = segments[k].trim();
                                    if(segment.indexOf("\u4E0A\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                                    else
                                    if(segment.indexOf("\u4E0B\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                                    if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                        if(segment.indexOf("(") != -1)
                                            segment = segment.substring(0, segment.indexOf("("));
                                        else
                                        if(segment.indexOf("\uFF08") != -1)
                                            segment = segment.substring(0, segment.indexOf("\uFF08"));
                                    ImageView imageview12 = new ImageView(SearchLineActivity.appContext);
                                    TextView textview12 = new TextView(SearchLineActivity.appContext);
                                    textview12.setTextColor(-16777216);
                                    ImageView imageview14 = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        textview12.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview12.setBackgroundResource(R.drawable.ra_walk_icon);
                                            linearlayout7.addView(imageview12);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            imageview12.setBackgroundResource(R.drawable.mark_ditie);
                                            textview12.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout7.addView(imageview12);
                                            linearlayout7.addView(textview12);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview12.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview12.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout7.addView(imageview12);
                                            linearlayout7.addView(textview12);
                                        }
                                    } else
                                    {
                                        textview12.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview12.setBackgroundResource(R.drawable.ra_walk_icon);
                                            imageview14.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout7.addView(imageview12);
                                            linearlayout7.addView(imageview14);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            System.out.println((new StringBuilder("77777777777777777777777=")).append(segment).toString());
                                            imageview12.setBackgroundResource(R.drawable.mark_ditie);
                                            textview12.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview14.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout7.addView(imageview12);
                                            linearlayout7.addView(textview12);
                                            linearlayout7.addView(imageview14);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview12.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview12.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview14.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout7.addView(imageview12);
                                            linearlayout7.addView(textview12);
                                            linearlayout7.addView(imageview14);
                                        }
                                    }
                                } else
                                {
                                    // The second row gets the segments left over by the split
                                    // above. Only the route's final segment goes without an arrow.
                                    String segment = segments[k].trim();
                                    if(segment.indexOf("\u4E0A\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                                    else
                                    if(segment.indexOf("\u4E0B\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                                    if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                        if(segment.indexOf("(") != -1)
                                            segment = segment.substring(0, segment.indexOf("("));
                                        else
                                        if(segment.indexOf("\uFF08") != -1)
                                            segment = segment.substring(0, segment.indexOf("\uFF08"));
                                    ImageView imageview13 = new ImageView(SearchLineActivity.appContext);
                                    TextView textview13 = new TextView(SearchLineActivity.appContext);
                                    textview13.setTextColor(-16777216);
                                    ImageView imageview15 = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        textview13.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview13.setBackgroundResource(R.drawable.ra_walk_icon);
                                            linearlayout8.addView(imageview13);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            imageview13.setBackgroundResource(R.drawable.mark_ditie);
                                            textview13.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout8.addView(imageview13);
                                            linearlayout8.addView(textview13);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview13.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview13.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout8.addView(imageview13);
                                            linearlayout8.addView(textview13);
                                        }
                                    } else
                                    {
                                        textview13.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview13.setBackgroundResource(R.drawable.ra_walk_icon);
                                            imageview15.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout8.addView(imageview13);
                                            linearlayout8.addView(imageview15);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            imageview13.setBackgroundResource(R.drawable.mark_ditie);
                                            textview13.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview15.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout8.addView(imageview13);
                                            linearlayout8.addView(textview13);
                                            linearlayout8.addView(imageview15);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview13.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview13.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview15.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout8.addView(imageview13);
                                            linearlayout8.addView(textview13);
                                            linearlayout8.addView(imageview15);
                                        }
                                    }
                                }

                            linearlayout2.addView(linearlayout7);
                            linearlayout2.addView(linearlayout8);
                        } else
                        {
                            // Otherwise the first row takes every segment but the last, and the
                            // second row holds the last one alone. With 4 segments, 0, 1 and 2 go
                            // on top and 3 below. Every first-row segment keeps its trailing
                            // arrow.
                            for(int k = 0; k < segments.length; k++)
                                if(k < segments.length - 1)
                                {
                                    String segment = segments[k].trim();
                                    if(segment.indexOf("\u4E0A\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                                    else
                                    if(segment.indexOf("\u4E0B\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                                    if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                        if(segment.indexOf("(") != -1)
                                            segment = segment.substring(0, segment.indexOf("("));
                                        else
                                        if(segment.indexOf("\uFF08") != -1)
                                            segment = segment.substring(0, segment.indexOf("\uFF08"));
                                    ImageView imageview8 = new ImageView(SearchLineActivity.appContext);
                                    TextView textview8 = new TextView(SearchLineActivity.appContext);
                                    textview8.setTextColor(-16777216);
                                    ImageView imageview10 = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        textview8.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview8.setBackgroundResource(R.drawable.ra_walk_icon);
                                            linearlayout7.addView(imageview8);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            imageview8.setBackgroundResource(R.drawable.mark_ditie);
                                            textview8.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout7.addView(imageview8);
                                            linearlayout7.addView(textview8);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview8.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview8.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout7.addView(imageview8);
                                            linearlayout7.addView(textview8);
                                        }
                                    } else
                                    {
                                        textview8.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview8.setBackgroundResource(R.drawable.ra_walk_icon);
                                            imageview10.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout7.addView(imageview8);
                                            linearlayout7.addView(imageview10);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            System.out.println((new StringBuilder("bbbbbbbbbbbbbbbbbbbbbb=")).append(segment).toString());
                                            imageview8.setBackgroundResource(R.drawable.mark_ditie);
                                            textview8.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview10.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout7.addView(imageview8);
                                            linearlayout7.addView(textview8);
                                            linearlayout7.addView(imageview10);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview8.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview8.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview10.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout7.addView(imageview8);
                                            linearlayout7.addView(textview8);
                                            linearlayout7.addView(imageview10);
                                        }
                                    }
                                } else
                                {
                                    String segment = segments[k].trim();
                                    if(segment.indexOf("\u4E0A\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                                    else
                                    if(segment.indexOf("\u4E0B\u884C") != -1)
                                        segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                                    if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                        if(segment.indexOf("(") != -1)
                                            segment = segment.substring(0, segment.indexOf("("));
                                        else
                                        if(segment.indexOf("\uFF08") != -1)
                                            segment = segment.substring(0, segment.indexOf("\uFF08"));
                                    ImageView imageview9 = new ImageView(SearchLineActivity.appContext);
                                    TextView textview9 = new TextView(SearchLineActivity.appContext);
                                    textview9.setTextColor(-16777216);
                                    ImageView imageview11 = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        textview9.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview9.setBackgroundResource(R.drawable.ra_walk_icon);
                                            linearlayout8.addView(imageview9);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            imageview9.setBackgroundResource(R.drawable.mark_ditie);
                                            textview9.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout8.addView(imageview9);
                                            linearlayout8.addView(textview9);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview9.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview9.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            linearlayout8.addView(imageview9);
                                            linearlayout8.addView(textview9);
                                        }
                                    } else
                                    {
                                        textview9.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            imageview9.setBackgroundResource(R.drawable.ra_walk_icon);
                                            imageview11.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout8.addView(imageview9);
                                            linearlayout8.addView(imageview11);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            imageview9.setBackgroundResource(R.drawable.mark_ditie);
                                            textview9.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview11.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout8.addView(imageview9);
                                            linearlayout8.addView(textview9);
                                            linearlayout8.addView(imageview11);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            imageview9.setBackgroundResource(R.drawable.mark_gongjiao);
                                            textview9.setText((new StringBuilder(String.valueOf(segment))).toString());
                                            imageview11.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            linearlayout8.addView(imageview9);
                                            linearlayout8.addView(textview9);
                                            linearlayout8.addView(imageview11);
                                        }
                                    }
                                }

                            linearlayout2.addView(linearlayout7);
                            linearlayout2.addView(linearlayout8);
                        }
                    } else
                    {
                        // Narrow portrait with a route field of 20 characters or fewer uses a
                        // single row, with the same rules as landscape.
                        for(int k = 0; k < segments.length; k++)
                        {
                            String segment = segments[k].trim();
                            if(segment.indexOf("\u4E0A\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                            else
                            if(segment.indexOf("\u4E0B\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                            if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                if(segment.indexOf("(") != -1)
                                    segment = segment.substring(0, segment.indexOf("("));
                                else
                                if(segment.indexOf("\uFF08") != -1)
                                    segment = segment.substring(0, segment.indexOf("\uFF08"));
                            ImageView imageview = new ImageView(SearchLineActivity.appContext);
                            TextView textview10 = new TextView(SearchLineActivity.appContext);
                            textview10.setTextColor(-16777216);
                            ImageView imageview16 = new ImageView(SearchLineActivity.appContext);
                            if(k == segments.length - 1)
                            {
                                textview10.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    imageview.setBackgroundResource(R.drawable.ra_walk_icon);
                                    linearlayout2.addView(imageview);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    imageview.setBackgroundResource(R.drawable.mark_ditie);
                                    textview10.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    linearlayout2.addView(imageview);
                                    linearlayout2.addView(textview10);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    imageview.setBackgroundResource(R.drawable.mark_gongjiao);
                                    textview10.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    linearlayout2.addView(imageview);
                                    linearlayout2.addView(textview10);
                                }
                            } else
                            {
                                textview10.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    imageview.setBackgroundResource(R.drawable.ra_walk_icon);
                                    imageview16.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview);
                                    linearlayout2.addView(imageview16);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    imageview.setBackgroundResource(R.drawable.mark_ditie);
                                    textview10.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    imageview16.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview);
                                    linearlayout2.addView(textview10);
                                    linearlayout2.addView(imageview16);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    imageview.setBackgroundResource(R.drawable.mark_gongjiao);
                                    textview10.setText((new StringBuilder(String.valueOf(segment))).toString());
                                    imageview16.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    linearlayout2.addView(imageview);
                                    linearlayout2.addView(textview10);
                                    linearlayout2.addView(imageview16);
                                }
                            }
                        }
                    }
                    // This 1-pixel-tall, full-width #cccccc view sits under each plan as its
                    // divider.
                    TextView textview11 = new TextView(SearchLineActivity.appContext);
                    textview11.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, 1));
                    textview11.setBackgroundColor(Color.parseColor("#cccccc"));
                    // Block order inside linearlayout1 is the label row, the summary row, the
                    // segment row or rows, then the divider.
                    linearlayout1.addView(linearlayout2);
                    linearlayout1.addView(textview11);
                    linearlayout.addView(linearlayout1);
                    // The listener gets the plan's index in the '$' list and the raw, untrimmed
                    // plan string, not the parsed fields.
                    linearlayout1.setOnClickListener(new BusLineItemClickListener(this, j, s));
                    // All plan blocks share the activity's single inputTouchListener.
                    linearlayout1.setOnTouchListener(activity.inputTouchListener);
                }
            }

            // These are the same AppState writes as in the mapLevel 2 branch. They are made only
            // after all plan blocks have been added.
            AppState.startName = com.ixdaza.helper.AppConstants.viewLineAction;
            AppState.isSearchOpen = true;
            AppState.endAddress = "SearchLineActivity";
            // A new RoadLineTask replaces activity.searchTask each time this screen is built.
            activity.searchTask = new RoadLineTask(activity);
           
        } else
        if(AppState.mapLevel == 2)
        {
            // Level 2 does not parse lastKeyword. It shows AppState.searchResults through
            // RouteLineAdapter, and its item clicks and touches go to listeners held by the
            // activity.
            activity.setContentView(R.layout.linelist);
            TextView textview3 = (TextView)activity.findViewById(R.id.bus_start);
            textview3.setText(AppState.startCity);
            LinearLayout linearlayout3 = (LinearLayout)activity.findViewById(R.id.linestart);
            linearlayout3.setOnClickListener(new PanelBackButtonListener(this));
            linearlayout3.setOnTouchListener(new PanelStartTouchListener(this));
            TextView textview4 = (TextView)activity.findViewById(R.id.bus_end);
            textview4.setText(AppState.endCity);
            linearlayout3 = (LinearLayout)activity.findViewById(R.id.lineend);
            linearlayout3.setOnClickListener(new PanelBackButtonListener(this));
            linearlayout3.setOnTouchListener(new PanelEndTouchListener(this));
            ListView listview = (ListView)activity.findViewById(R.id.busline_list);
            listview.setAdapter(new RouteLineAdapter(activity, AppState.searchResults));
            listview.setOnTouchListener(activity.mapTouchListener);
            listview.setOnItemClickListener(activity.lineItemClickListener);
            AppState.startName = com.ixdaza.helper.AppConstants.viewLineAction;
            AppState.isSearchOpen = true;
            AppState.endAddress = "SearchLineActivity";
            activity.searchTask = new RoadLineTask(activity);
        }
    }

	@Override
	protected final void onPreExecute()
    {
        super.onPreExecute();
    }
}
