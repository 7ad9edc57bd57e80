/*
 * Turns the route plans already held in AppState into the plan screen of a SearchLineActivity.
 * doInBackground does nothing, so all the work happens in onPostExecute on the UI thread. When
 * AppState.mapLevel is 1 it inflates newbuslinelist, splits AppState.lastKeyword into plans and
 * fields, and builds one clickable block per plan. Each block holds a number label, a summary and
 * segment icons, labels and arrows; their layout depends on orientation, screen width and route
 * length. When mapLevel is 2 it inflates linelist and hands AppState.searchResults to a
 * RouteLineAdapter. Both paths wire the start and end panels to listeners given this task, set the
 * same AppState values and replace activity.searchTask with a new RoadLineTask.
 */
package com.ixdaza.MapInterface;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.ixdaza.adapter.RouteLineAdapter;
import com.ixdaza.helper.AppState;

/**
 * Raw AsyncTask: parameters, progress and result are all Object and no parameter is read, so the
 * task can be executed with no arguments.
 */
final class BusLineListTask extends AsyncTask {

    /**
     * Activity whose content view is replaced and whose dialogShowing, containerLayout,
     * pendingText and searchTask fields are written in onPostExecute; every view lookup goes
     * through it.
     */
    final SearchLineActivity activity;

    BusLineListTask(SearchLineActivity searchLineActivity) {
        super();
        activity = searchLineActivity;
    }

	@Override
	protected final Object doInBackground(Object params[])
    {
		// Returns null, so onPostExecute always receives a null result and reads all its data from
		// AppState statics instead.
		return null;
    }

	@Override
	protected final void onPostExecute(Object result)
    {
        // Runs on the UI thread once doInBackground returns, which is why it can call
        // setContentView and create views directly.
        super.onPostExecute(result);
        // Only mapLevel 1 and 2 are handled; any other value leaves the current content view
        // untouched and changes no AppState fields.
        if(AppState.mapLevel == 1)
        {
            // Set only in this path; the mapLevel 2 path leaves dialogShowing as it was.
            activity.dialogShowing = true;
            // Must come before the findViewById calls below, because bus_start, linestart,
            // bus_end, lineend and linelist are looked up in the layout inflated here.
            activity.setContentView(R.layout.newbuslinelist);
           
            TextView startText = (TextView)activity.findViewById(R.id.bus_start);
            // AppState.startCity and AppState.endCity fill the header's start and end labels in
            // both paths.
            startText.setText(AppState.startCity);
            LinearLayout layout = (LinearLayout)activity.findViewById(R.id.linestart);
            // The start panel gets both a click listener and a touch listener, each constructed
            // with this task rather than the activity.
            layout.setOnClickListener(new PanelBackButtonListener(this));
            layout.setOnTouchListener(new PanelStartTouchListener(this));
            TextView endText = (TextView)activity.findViewById(R.id.bus_end);
            endText.setText(AppState.endCity);
            layout = (LinearLayout)activity.findViewById(R.id.lineend);
            // In this path the end panel's click goes to PanelCloseButtonListener.
            layout.setOnClickListener(new PanelCloseButtonListener(this));
            layout.setOnTouchListener(new PanelEndTouchListener(this));
            // The '$' is escaped because split takes a regular expression, and a bare "$" matches
            // the end of input and would leave the whole keyword as one plan. Example:
            // "A-B|s1|x$C|s2|y" gives two plans. An empty keyword gives one empty plan, and the
            // field check below skips it.
            String plans[] = AppState.lastKeyword.split("\\$");
            layout = (LinearLayout)activity.findViewById(R.id.linelist);
            // Stored on the activity so that it can reach the container that receives one block
            // for each shown plan.
            activity.containerLayout = layout;
            int planCount = plans.length;
        	// Full width and content height. This single instance is passed to every row built in
        	// the loop.
        	android.widget.LinearLayout.LayoutParams rowParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for(int j = 0; j < planCount; j++)
            {
                // The unsplit plan text is kept so that it can be passed to
                // BusLineItemClickListener together with j.
                String plan = plans[j];
                // '|' is escaped for the same reason. Unescaped, it is an empty alternation that
                // would split the plan between every character.
                String planFields[] = plans[j].split("\\|");
                // Plans with fewer than three fields are skipped, but j still advances. So the
                // label number and the index given to BusLineItemClickListener follow the plan's
                // position in the '$' list, not the count of plans shown. split drops trailing
                // empty fields, so "A-B|s|" has only two fields and is skipped, while "A-B|s|x" is
                // shown.
                if(planFields.length > 2)
                {
                    // Only the text before the first '@' in field 1 is shown, so "3 stops@extra"
                    // shows "3 stops". Field 2 only has to exist to pass the check above; it is
                    // not read here.
                    String summaryParts[] = planFields[1].split("@");
                    // The route field is split on '-' into segments, and each segment gets one
                    // item. A route with no '-' gives a single segment, drawn as the last item
                    // with no arrow. An empty route gives one empty segment that adds nothing.
                    String segments[] = planFields[0].split("-");
                    // Overwritten for every shown plan, so after the loop it holds the route field
                    // of the last plan that passed the field check.
                    activity.pendingText = planFields[0];
                    String summary = summaryParts[0];
                    // Each plan block is a vertical LinearLayout that stacks its rows. Its views
                    // are built from SearchLineActivity.appContext, not from the activity.
                    LinearLayout planLayout = new LinearLayout(SearchLineActivity.appContext);
                    planLayout.setLayoutParams(rowParams);
                    planLayout.setOrientation(LinearLayout.VERTICAL);
                    // Top padding of 10 separates each block from the divider of the block above
                    // it.
                    planLayout.setPadding(0, 10, 0, 0);
                    LinearLayout rowLayout = new LinearLayout(SearchLineActivity.appContext);
                    rowLayout.setLayoutParams(rowParams);
                    rowLayout.setPadding(10, 0, 10, 0);
                    TextView rowText = new TextView(SearchLineActivity.appContext);
                    // The label and summary rows use 16sp black text; segment labels below keep
                    // the default size.
                    rowText.setTextSize(16F);
                    rowText.setTextColor(Color.BLACK);
                    // The label is the escaped prefix followed by j + 1, so the plan at index 0 is
                    // numbered 1 and a skipped plan leaves a gap in the numbering.
                    rowText.setText((new StringBuilder("\u65B9\u6848")).append(j + 1).toString());
                    rowLayout.addView(rowText);
                    planLayout.addView(rowLayout);
                    // The rowLayout variable is reused. The label row is already attached, so a
                    // fresh layout is created here for the summary row, and again below for the
                    // segment row.
                    rowLayout = new LinearLayout(SearchLineActivity.appContext);
                    rowLayout.setLayoutParams(rowParams);
                    rowLayout.setPadding(10, 0, 10, 0);
                    rowText = new TextView(SearchLineActivity.appContext);
                    rowText.setTextSize(16F);
                    rowText.setTextColor(Color.BLACK);
                    rowText.setText(summary);
                    rowLayout.addView(rowText);
                    planLayout.addView(rowLayout);
                    // Four branches can fill this segment row: landscape; else a display wider
                    // than 320 times mapIndex.density pixels; else a route field longer than 20
                    // characters; else the short-route fallback. Only the third branch splits the
                    // segments over two rows. The other three add every item to this one
                    // horizontal row.
                    rowLayout = new LinearLayout(SearchLineActivity.appContext);
                    rowLayout.setLayoutParams(rowParams);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The icons, labels and arrows share the row's centre line.
                    rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                    // Bottom padding of 10 keeps the segment row off the divider added after it.
                    rowLayout.setPadding(10, 0, 10, 10);
                    // Landscape always uses a single row of segments, whatever the route length.
                    if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        // Every segment gets one item. Arrows follow all but the last, so items
                        // and arrows alternate and the row ends without an arrow.
                        for(int k = 0; k < segments.length; k++)
                        {
                            // Cleanup order: trim, then cut before the first escaped marker, or
                            // else before the second one. If neither marker then remains, cut at
                            // the first '(' or, failing that, at the other escaped cut character.
                            // Trim runs before the cuts, so "K5 (east)" becomes "K5 " with its
                            // space kept.
                            String segment = segments[k].trim();
                            if(segment.indexOf("\u4E0A\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0A\u884C"));
                            else
                            if(segment.indexOf("\u4E0B\u884C") != -1)
                                segment = segment.substring(0, segment.indexOf("\u4E0B\u884C"));
                            // This holds whenever the marker cut removed the only marker. It fails
                            // only when the second marker sits before the first one; then the
                            // bracket cut is skipped and any bracket text stays in the label.
                            if(segment.indexOf("\u4E0A\u884C") == -1 && segment.indexOf("\u4E0B\u884C") == -1)
                                if(segment.indexOf("(") != -1)
                                    segment = segment.substring(0, segment.indexOf("("));
                                else
                                if(segment.indexOf("\uFF08") != -1)
                                    segment = segment.substring(0, segment.indexOf("\uFF08"));
                            // Three views are created for every segment. The arrow is made even
                            // when it is not added, and a view never attached is simply discarded.
                            ImageView icon = new ImageView(SearchLineActivity.appContext);
                            TextView label = new TextView(SearchLineActivity.appContext);
                            label.setTextColor(Color.BLACK);
                            ImageView arrow = new ImageView(SearchLineActivity.appContext);
                            // The last segment follows the same three cases as the others, but no
                            // arrow is added after it.
                            if(k == segments.length - 1)
                            {
                                label.setPadding(3, 0, 5, 0);
                                // The contains test runs before the prefix test, so a segment that
                                // passes both gets ra_walk_icon. Segments matched here show only
                                // their icon and no label text.
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                    rowLayout.addView(icon);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    icon.setBackgroundResource(R.drawable.mark_ditie);
                                    label.setText(segment);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                    label.setText(segment);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                }
                            } else
                            {
                                // Non-last segments: each case appends a directions_arrow_gray
                                // arrow after its icon or label.
                                label.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(arrow);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    icon.setBackgroundResource(R.drawable.mark_ditie);
                                    label.setText(segment);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                    rowLayout.addView(arrow);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                    label.setText(segment);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                    rowLayout.addView(arrow);
                                }
                            }
                        }

                    } else
                    if(activity.getWindowManager().getDefaultDisplay().getWidth() > 320F * mapIndex.density)
                    {
                        // Same cleanup and item rules as the landscape branch, all added to the
                        // single row.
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
                            ImageView icon = new ImageView(SearchLineActivity.appContext);
                            TextView label = new TextView(SearchLineActivity.appContext);
                            label.setTextColor(Color.BLACK);
                            ImageView arrow = new ImageView(SearchLineActivity.appContext);
                            if(k == segments.length - 1)
                            {
                                label.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                    rowLayout.addView(icon);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    icon.setBackgroundResource(R.drawable.mark_ditie);
                                    label.setText(segment);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                    label.setText(segment);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                }
                            } else
                            {
                                label.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(arrow);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    icon.setBackgroundResource(R.drawable.mark_ditie);
                                    label.setText(segment);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                    rowLayout.addView(arrow);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                    label.setText(segment);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                    rowLayout.addView(arrow);
                                }
                            }
                        }

                    } else
                    if(planFields[0].length() > 20)
                    {
                        // Narrow screen and long route: the segments are spread over two rows
                        rowLayout.setOrientation(LinearLayout.VERTICAL);
                        // The length limit counts the raw route field, including '-' separators
                        // and spaces, so "A - B" is 5 characters. firstRow is the first row
                        // and secondRow the second; both are horizontal and vertically
                        // centred, stacked by the now vertical rowLayout.
                        LinearLayout firstRow = new LinearLayout(SearchLineActivity.appContext);
                        firstRow.setLayoutParams(rowParams);
                        firstRow.setGravity(Gravity.CENTER_VERTICAL);
                        firstRow.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout secondRow = new LinearLayout(SearchLineActivity.appContext);
                        secondRow.setLayoutParams(rowParams);
                        secondRow.setOrientation(LinearLayout.HORIZONTAL);
                        secondRow.setGravity(Gravity.CENTER_VERTICAL);
                        // The split point depends on the raw last segment. If it contains the
                        // marker that selects ra_walk_icon, the last two segments go to secondRow;
                        // otherwise only the last one does. With four segments, the first case
                        // puts 0 and 1 on the first row and 2 and 3 on the second. The second case
                        // puts 0, 1 and 2 on the first row and 3 on the second.
                        if(segments[segments.length - 1].contains("\u6B65\u884C"))
                        {
                            // k covers every segment, and the k < length - 2 test picks the row.
                            // With only two segments, both land on secondRow and firstRow stays
                            // empty but is still added.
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
                                    ImageView icon = new ImageView(SearchLineActivity.appContext);
                                    TextView label = new TextView(SearchLineActivity.appContext);
                                    label.setTextColor(Color.BLACK);
                                    ImageView arrow = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            firstRow.addView(icon);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                        }
                                    } else
                                    {
                                        // The last segment always goes to the second row, so every
                                        // item placed on the first row gets an arrow. The first
                                        // row therefore ends with an arrow that leads into the
                                        // second.
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            firstRow.addView(icon);
                                            firstRow.addView(arrow);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            System.out.println((new StringBuilder("77777777777777777777777=")).append(segment).toString());
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                            firstRow.addView(arrow);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                            firstRow.addView(arrow);
                                        }
                                    }
                                } else
                                {
                                    // The last two segments: the second-to-last gets an arrow and
                                    // the last does not, so the second row reads item, arrow,
                                    // item.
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
                                    ImageView icon = new ImageView(SearchLineActivity.appContext);
                                    TextView label = new TextView(SearchLineActivity.appContext);
                                    label.setTextColor(Color.BLACK);
                                    ImageView arrow = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            secondRow.addView(icon);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                        }
                                    } else
                                    {
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            secondRow.addView(icon);
                                            secondRow.addView(arrow);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                            secondRow.addView(arrow);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                            secondRow.addView(arrow);
                                        }
                                    }
                                }

                            // firstRow is stacked above secondRow in the now vertical rowLayout,
                            // even when one of them is empty.
                            rowLayout.addView(firstRow);
                            rowLayout.addView(secondRow);
                        } else
                        {
                            // The last segment lacks the marker here, so only it goes to
                            // secondRow. With two segments, the first sits on row one followed by
                            // an arrow and the second sits alone on row two.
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
                                    ImageView icon = new ImageView(SearchLineActivity.appContext);
                                    TextView label = new TextView(SearchLineActivity.appContext);
                                    label.setTextColor(Color.BLACK);
                                    ImageView arrow = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            firstRow.addView(icon);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                        }
                                    } else
                                    {
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            firstRow.addView(icon);
                                            firstRow.addView(arrow);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            System.out.println((new StringBuilder("bbbbbbbbbbbbbbbbbbbbbb=")).append(segment).toString());
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                            firstRow.addView(arrow);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            firstRow.addView(icon);
                                            firstRow.addView(label);
                                            firstRow.addView(arrow);
                                        }
                                    }
                                } else
                                {
                                    // Only the final segment reaches this branch, so it lands on
                                    // secondRow with no arrow after it.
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
                                    ImageView icon = new ImageView(SearchLineActivity.appContext);
                                    TextView label = new TextView(SearchLineActivity.appContext);
                                    label.setTextColor(Color.BLACK);
                                    ImageView arrow = new ImageView(SearchLineActivity.appContext);
                                    if(k == segments.length - 1)
                                    {
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            secondRow.addView(icon);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                        }
                                    } else
                                    {
                                        label.setPadding(3, 0, 5, 0);
                                        if(segment.contains("\u6b65\u884c"))
                                        {
                                            icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            secondRow.addView(icon);
                                            secondRow.addView(arrow);
                                        } else
                                        if(segment.startsWith("\u5730\u94c1"))
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_ditie);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                            secondRow.addView(arrow);
                                        } else
                                        if(!segment.equals("") && segment != "")
                                        {
                                            icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                            label.setText(segment);
                                            arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                            secondRow.addView(icon);
                                            secondRow.addView(label);
                                            secondRow.addView(arrow);
                                        }
                                    }
                                }

                            rowLayout.addView(firstRow);
                            rowLayout.addView(secondRow);
                        }
                    } else
                    {
                        // Narrow portrait display with a route field of at most 20 characters:
                        // every item goes on one horizontal row, using the same rules as the
                        // landscape branch.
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
                            ImageView icon = new ImageView(SearchLineActivity.appContext);
                            TextView label = new TextView(SearchLineActivity.appContext);
                            label.setTextColor(Color.BLACK);
                            ImageView arrow = new ImageView(SearchLineActivity.appContext);
                            if(k == segments.length - 1)
                            {
                                label.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                    rowLayout.addView(icon);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    icon.setBackgroundResource(R.drawable.mark_ditie);
                                    label.setText(segment);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                    label.setText(segment);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                }
                            } else
                            {
                                label.setPadding(3, 0, 5, 0);
                                if(segment.contains("\u6b65\u884c"))
                                {
                                    icon.setBackgroundResource(R.drawable.ra_walk_icon);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(arrow);
                                } else
                                if(segment.startsWith("\u5730\u94c1"))
                                {
                                    icon.setBackgroundResource(R.drawable.mark_ditie);
                                    label.setText(segment);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                    rowLayout.addView(arrow);
                                } else
                                if(!segment.equals("") && segment != "")
                                {
                                    icon.setBackgroundResource(R.drawable.mark_gongjiao);
                                    label.setText(segment);
                                    arrow.setBackgroundResource(R.drawable.directions_arrow_gray);
                                    rowLayout.addView(icon);
                                    rowLayout.addView(label);
                                    rowLayout.addView(arrow);
                                }
                            }
                        }
                    }
                    // The divider is a full-width, 1-pixel-high TextView with a #cccccc
                    // background.
                    TextView divider = new TextView(SearchLineActivity.appContext);
                    divider.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    divider.setBackgroundColor(Color.parseColor("#cccccc"));
                    // Block order inside planLayout is the label row, the summary row, the
                    // segment row or rows, then the divider.
                    planLayout.addView(rowLayout);
                    planLayout.addView(divider);
                    // Only plans that passed the field check reach the container, and they appear
                    // in '$' order.
                    layout.addView(planLayout);
                    // A click carries j, the plan's position in the '$' list with skipped plans
                    // counted, and the unsplit plan text.
                    planLayout.setOnClickListener(new BusLineItemClickListener(this, j, plan));
                    // All plan blocks share the activity's single inputTouchListener.
                    planLayout.setOnTouchListener(activity.inputTouchListener);
                }
            }

            // These AppState updates run after the loop even when no plan was shown; the mapLevel
            // 2 path sets the same three values.
            AppState.startName = com.ixdaza.helper.AppConstants.viewLineAction;
            AppState.isSearchOpen = true;
            AppState.endAddress = "SearchLineActivity";
            // A new RoadLineTask replaces activity.searchTask each time this screen is built.
            activity.searchTask = new RoadLineTask(activity);
           
        } else
        if(AppState.mapLevel == 2)
        {
            // This path shows the results through a ListView and RouteLineAdapter instead of
            // building views by hand, and it does not read AppState.lastKeyword.
            activity.setContentView(R.layout.linelist);
            TextView startText = (TextView)activity.findViewById(R.id.bus_start);
            startText.setText(AppState.startCity);
            LinearLayout layout = (LinearLayout)activity.findViewById(R.id.linestart);
            layout.setOnClickListener(new PanelBackButtonListener(this));
            layout.setOnTouchListener(new PanelStartTouchListener(this));
            TextView endText = (TextView)activity.findViewById(R.id.bus_end);
            endText.setText(AppState.endCity);
            layout = (LinearLayout)activity.findViewById(R.id.lineend);
            // Here the end panel's click uses PanelBackButtonListener, the same class as the start
            // panel, not the close listener used when mapLevel is 1.
            layout.setOnClickListener(new PanelBackButtonListener(this));
            layout.setOnTouchListener(new PanelEndTouchListener(this));
            ListView listview = (ListView)activity.findViewById(R.id.busline_list);
            // The adapter is built over AppState.searchResults as they stand when this runs.
            listview.setAdapter(new RouteLineAdapter(activity, AppState.searchResults));
            // The list uses the activity's shared mapTouchListener and lineItemClickListener
            // instead of the per-block listeners of the mapLevel 1 path.
            listview.setOnTouchListener(activity.mapTouchListener);
            listview.setOnItemClickListener(activity.lineItemClickListener);
            AppState.startName = com.ixdaza.helper.AppConstants.viewLineAction;
            AppState.isSearchOpen = true;
            AppState.endAddress = "SearchLineActivity";
            // As in the mapLevel 1 path, a new RoadLineTask replaces the reference in
            // activity.searchTask.
            activity.searchTask = new RoadLineTask(activity);
        }
    }

	@Override
	protected final void onPreExecute()
    {
        // Nothing is prepared before the background step; the override only passes on to
        // AsyncTask.
        super.onPreExecute();
    }
}
