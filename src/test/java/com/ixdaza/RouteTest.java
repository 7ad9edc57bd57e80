/*
 * Robolectric tests for the map's route planning: bus and driving results, the route overlay, the
 * stop-by-stop views, and the ways the end point can be picked. Each test first resets through
 * AppHarness and launches the map. It then opens the route panel from an overlay button, fills the
 * start and end text fields, answers the "您是不是要找" dialogs and waits for a result list. The
 * assertions read shared static state rather than return values: the static text fields on
 * SearchLineActivity, the overlay and station list on MapOverlayLayout, and the route ends on
 * AppState. Every follow-on screen is built from the intent the previous screen started, and build
 * checks that intent's target, so the steps must run in the order each test gives.
 */
package com.ixdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaza.MapInterface.BusLinePlanActivity;
import com.ixdaza.MapInterface.BusLinePlanActivity2;
import com.ixdaza.MapInterface.FavListActivity;
import com.ixdaza.MapInterface.HistoryActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchBusContentActivity;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.RouteOverlayView;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: bus and driving routes from the map's route button, and choosing the ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RouteTest {
	/**
	 * The map activity launched before each test; its started intents are read to reach the route
	 * panel and the plan lists.
	 */
	private mapIndex map;

	@Before
	public void start() throws Exception {
		// This runs before the launch; the history test below expects the list to hold only the
		// two names it typed itself.
		AppHarness.clearCard();
		map = AppHarness.launch();
	}

	/**
	 * The first bus plan is drawn on the map and its detail screen opens; the detail's texts are
	 * checked against the "info" extra, and its rows and the map's stepping buttons are exercised.
	 */
	@Test
	public void busRoutePlansDetailAndList() {
		SearchLineActivity panel = openPanel();
		ViewGroup plans = routeShown(panel, R.id.linelist);
		assertTrue(AppHarness.texts(plans).startsWith("方案1\n"));
		assertTrue(hasIcon(plans, R.drawable.ra_walk_icon) && hasIcon(plans, R.drawable.mark_ditie) && hasIcon(plans, R.drawable.mark_gongjiao));

		plans.getChildAt(0).performClick();
		assertTrue(MapOverlayLayout.busOverlay instanceof RouteOverlayView);
		assertSame(MapOverlayLayout.overlayTileView, MapOverlayLayout.busOverlay.getParent());
		assertSame(AppState.routeEnd, last(MapOverlayLayout.stationList));
		for (StationInfo marker : MapOverlayLayout.stationList) {
			assertSame(MapOverlayLayout.overlayTileView, marker.getIcon().getParent());
		}
		Intent detail = shadowOf(panel).getNextStartedActivity();
		// "info" is split on '|', and part 2 is the first ride, split on '&'. From the assertions
		// here and in stopCountsAreTheListedStops, ride[0] starts the "乘坐" marker's name, ride[1]
		// is minutes, ride[2] the boarding stop, ride[length-2] the alighting stop, and indices 3
		// to length-3 the intermediate stops.
		String[] ride = detail.getStringExtra("info").split("\\|")[2].split("&");
		Activity content = Robolectric.buildActivity(SearchBusContentActivity.class, detail).setup().get();
		View root = content.getWindow().getDecorView();
		String shown = AppHarness.texts(root);
		assertTrue(shown, shown.contains("乘坐") && shown.contains("前往") && shown.contains(ride[2] + "\n")
				&& shown.contains("个中途站") && shown.contains(ride[ride.length - 2] + "\n"));
		// ride[3] is the first intermediate stop, so this assumes a ride with at least one (length
		// of 6 or more); it stays hidden until the stop-count row is expanded.
		assertFalse(shown.contains(ride[3]));
		((View) find(root, "个中途站").getParent()).performClick();
		assertTrue(AppHarness.texts(root).contains(ride[3]));

		// the boarding box centres the map on the first boarding stop
		((View) find(root, "乘坐").getParent().getParent()).performClick();
		// The boarding marker is at index 1 of the station list, and the last entry is the route
		// end (checked above).
		StationInfo stop = MapOverlayLayout.stationList.get(1);
		assertTrue(stop.getName(), stop.getName().startsWith("乘坐" + ride[0]));
		assertSame(stop, MapOverlayLayout.overlayTileView.currentStation);
		assertCentredOn(stop);
		// Both the detail screen and the panel finish, which leaves the map on top for the button
		// clicks that follow.
		assertTrue(content.isFinishing() && panel.isFinishing());
		// the map's next/prev step through the stops
		MapOverlayLayout.nextButton.performClick();
		assertSame(MapOverlayLayout.stationList.get(2), MapOverlayLayout.overlayTileView.currentStation);
		MapOverlayLayout.prevButton.performClick();
		assertSame(stop, MapOverlayLayout.overlayTileView.currentStation);

		// For a bus route, the list button opens BusLinePlanActivity2 and shows the plans again.
		mapIndex.mapView.listButton.performClick();
		Activity list = build(BusLinePlanActivity2.class, shadowOf(map).getNextStartedActivity());
		assertTrue(AppHarness.texts(list.findViewById(R.id.linelist)).startsWith("方案1\n"));
	}

	@Test
	public void driveRouteStepsAndList() {
		SearchLineActivity panel = openPanel();
		panel.findViewById(R.id.driveBtn).performClick();
		ListView steps = routeShown(panel, R.id.busline_list);
		// Stays -1 until the first row whose text mentions a left or right turn; the loop stops
		// there.
		int turn = -1;
		for (int i = 0; i < steps.getAdapter().getCount() && turn < 0; i++) {
			View row = steps.getAdapter().getView(i, null, steps);
			String text = ((TextView) row.findViewById(R.id.line_plan_detail)).getText().toString();
			if (text.contains("左拐") || text.contains("右拐")) {
				turn = i;
				assertTrue(text, hasIcon(row, text.contains("左拐") ? R.drawable.plan_left : R.drawable.plan_right));
			}
		}
		// This must be greater than 0, not just 0 or more: the first step is expected to have no
		// turn.
		assertTrue(turn > 0);

		// Clicking step row i selects marker i + 1. Markers are one ahead of rows; for example,
		// row 2 selects stationList.get(3).
		steps.performItemClick(steps.getAdapter().getView(turn, null, steps), turn, 0);
		assertTrue(panel.isFinishing());
		assertSame(MapOverlayLayout.overlayTileView, MapOverlayLayout.busOverlay.getParent());
		StationInfo step = MapOverlayLayout.stationList.get(turn + 1);
		assertSame(step, MapOverlayLayout.overlayTileView.currentStation);
		assertCentredOn(step);

		// Resuming the map by hand stands for returning to it, and the list button is then
		// expected to be back inside mapView.
		new Instrumentation().callActivityOnResume(map); // back on the map
		assertSame(mapIndex.mapView, mapIndex.mapView.listButton.getParent());
		mapIndex.mapView.listButton.performClick();
		Activity list = build(BusLinePlanActivity.class, shadowOf(map).getNextStartedActivity());
		ListView again = list.findViewById(R.id.busline_list);
		assertEquals(steps.getAdapter().getCount(), again.getAdapter().getCount());
	}

	/**
	 * For every plan, each ride with n intermediate stops shows "\n" + n + "个中途站(" + minutes +
	 * "分钟)", where n = ride.length - 5. For example, a 7-field ride must show "2个中途站(". A 5-field
	 * ride has no such row to check.
	 */
	@Test
	public void stopCountsAreTheListedStops() {
		SearchLineActivity panel = openPanel();
		ViewGroup plans = routeShown(panel, R.id.linelist);
		for (int p = 0; p < plans.getChildCount(); p++) {
			plans.getChildAt(p).performClick();
			Intent detail = shadowOf(panel).getNextStartedActivity();
			String shown = AppHarness.texts(build(SearchBusContentActivity.class, detail).getWindow().getDecorView());
			String[] steps = detail.getStringExtra("info").split("\\|");
			for (int i = 2; i < steps.length; i++) {
				String[] ride = steps[i].split("&");
				assertTrue(shown, ride.length == 5 || shown.contains("\n" + (ride.length - 5) + "个中途站(" + ride[1] + "分钟)"));
			}
		}
	}

	/**
	 * A driving search gives a single result. A null row view is passed for the last step, both in
	 * the panel and in the reopened list, and each time it must select marker last + 1.
	 */
	@Test
	public void driveRouteIsOnePlanWhoseStepsOpen() {
		SearchLineActivity panel = openPanel();
		panel.findViewById(R.id.driveBtn).performClick();
		ListView steps = routeShown(panel, R.id.busline_list);
		assertEquals(1, AppState.searchResults.size());
		int last = steps.getAdapter().getCount() - 1;
		steps.performItemClick(null, last, 0);
		assertSame(MapOverlayLayout.stationList.get(last + 1), MapOverlayLayout.overlayTileView.currentStation);
		new Instrumentation().callActivityOnResume(map);
		mapIndex.mapView.listButton.performClick();
		ListView again = build(BusLinePlanActivity.class, shadowOf(map).getNextStartedActivity()).findViewById(R.id.busline_list);
		again.performItemClick(null, last, 0);
		assertSame(MapOverlayLayout.stationList.get(last + 1), MapOverlayLayout.overlayTileView.currentStation);
	}

	/**
	 * End option 0 is "我当前的位置"; the typed start still goes through the 起点 dialog, and the route is
	 * done once walkingMode is set.
	 */
	@Test
	public void myPositionAsEndKeepsTheTypedStart() {
		SearchLineActivity panel = openPanel();
		chooseEnd(panel, 0);
		assertEquals("我当前的位置", SearchLineActivity.endPointText.getText().toString());
		SearchLineActivity.startPointText.setText("静安寺");
		panel.findViewById(R.id.roadLindBtn).performClick();
		pick("起点");
		AppHarness.waitUntil(20000, () -> AppState.walkingMode);
		assertEquals("静安寺站", SearchLineActivity.startPointText.getText().toString());
		assertEquals("静安寺站", AppState.routeStart.getLabel());
		assertSame(AppState.myLocation, AppState.routeEnd);
	}

	/**
	 * End option 1 closes the panel for tapping on the map. A down at time t and an up 50 ms later
	 * at the same spot form a tap 40 px right of the centre.
	 */
	@Test
	public void pointOnTheMapAsEnd() {
		SearchLineActivity panel = openPanel();
		chooseEnd(panel, 1);
		assertTrue(panel.isFinishing());
		float x = mapIndex.mapView.getWidth() / 2f + 40, y = mapIndex.mapView.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		mapIndex.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapIndex.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The tapped point is kept so it can be compared by identity with the chosen route end.
		StationInfo point = MapOverlayLayout.selectedStation;
		find(MapOverlayLayout.overlayTileView, "点击选择此点").performClick();
		build(SearchLineActivity.class, shadowOf(map).getNextStartedActivity());
		assertEquals("地图上的点", SearchLineActivity.endPointText.getText().toString());
		assertSame(point, AppState.routeEnd);
		// the route request carries the end's name
		assertEquals("地图上的点", point.getName());
		// The tap was right of the centre, so the point lies east of the map centre's longitude.
		assertTrue(point.getLongitude() > mapIndex.centerCoords[0]);
	}

	@Test
	public void favouriteAsEnd() {
		// saved from a POI's detail screen (更多 → 添加到收藏夹), with room on the card
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		StationInfo poi = new StationInfo();
		poi.setName("豫园");
		poi.setAddress("安仁街218号");
		poi.setLongitude(121.4920);
		poi.setLatitude(31.2270);
		MapOverlayLayout.overlayTileView.currentStation = poi;
		// Set before building the detail screen; the "更多" dialog's item 0 then saves
		// currentStation as a favourite.
		SelectPoiActivity2.fromLocal = 0;
		Activity detail = Robolectric.buildActivity(SelectPoiActivity2.class).setup().get();
		detail.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		SearchLineActivity panel = openPanel();
		chooseEnd(panel, 2);
		Activity favourites = build(FavListActivity.class, shadowOf(panel).getNextStartedActivity());
		ListView rows = favourites.findViewById(R.id.historyList);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		AppHarness.settle(100);
		assertEquals("豫园", SearchLineActivity.endPointText.getText().toString());
		assertEquals(121.4920, AppState.routeEnd.getLongitude(), 1e-9);
		assertEquals(31.2270, AppState.routeEnd.getLatitude(), 1e-9);
	}

	/**
	 * Empty and blank ends must raise a toast and start nothing; both typed names still reach the
	 * history list.
	 */
	@Test
	public void emptyEndsRefusedHistoryAndSwap() {
		SearchLineActivity panel = openPanel();
		search(panel, "", "外滩");
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		search(panel, "静安寺", " ");
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		// Nothing was started from the map, so no new screen was opened by the refused searches.
		assertNull(shadowOf(map).getNextStartedActivity());

		// the typed names went to the history the 历史记录 choice lists
		chooseEnd(panel, 3);
		Activity history = build(HistoryActivity.class, shadowOf(panel).getNextStartedActivity());
		ListView rows = history.findViewById(R.id.historyList);
		// The history holds only the two refused searches' names, in this order; row 1 ("静安寺")
		// becomes the end.
		assertEquals("外滩\n静安寺\n", AppHarness.texts(rows));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		AppHarness.settle(100);
		assertEquals("静安寺", SearchLineActivity.endPointText.getText().toString());

		SearchLineActivity.startPointText.setText("外滩");
		// The swap button exchanges the two texts and sets startCity to the new start, "静安寺".
		panel.findViewById(R.id.cutoverBtn).performClick();
		assertEquals("静安寺", SearchLineActivity.startPointText.getText().toString());
		assertEquals("外滩", SearchLineActivity.endPointText.getText().toString());
		assertEquals("静安寺", AppState.startCity);
	}

	// ---- helpers

	/** The map's route button. */
	private SearchLineActivity openPanel() {
		((View) mapIndex.mapView.overlayButtons.get(3)).performClick();
		// The fourth overlay button (index 3) is the route button that starts SearchLineActivity.
		return build(SearchLineActivity.class, shadowOf(map).getNextStartedActivity());
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// Fails at once if the last started intent targets some other screen, so the wrong screen
		// is never built without notice.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Writes straight into the panel's static fields and presses search, so any validation runs on
	 * exactly these strings.
	 */
	private static void search(SearchLineActivity panel, String start, String end) {
		SearchLineActivity.startPointText.setText(start);
		SearchLineActivity.endPointText.setText(end);
		panel.findViewById(R.id.roadLindBtn).performClick();
	}

	/** Looks up 静安寺 → 外滩, picks the first of each side's choices, and waits for the route's list. */
	private static <T extends View> T routeShown(SearchLineActivity panel, int list) {
		search(panel, "静安寺", "外滩");
		pick("起点");
		pick("终点");
		// The route request may run in the background, so this polls for up to 20000 until the
		// list view appears.
		AppHarness.waitUntil(20000, () -> panel.findViewById(list) != null);
		return panel.findViewById(list);
	}

	/** Picks the first row of the 您是不是要找 list for that side. */
	private static void pick(String side) {
		// getLatestAlertDialog keeps returning the last dialog, so matching the side's title stops
		// the 起点 dialog from being clicked again when the 终点 one is awaited.
		AppHarness.waitUntil(20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ("您是不是要找(" + side + "选项):").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/**
	 * Opens the "选择终点" chooser and taps one option: 0 my position, 1 map point, 2 favourites, 3
	 * history.
	 */
	private static void chooseEnd(SearchLineActivity panel, int option) {
		panel.findViewById(R.id.endBtn).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择终点", shadowOf(chooser).getTitle());
		shadowOf(chooser).clickOnItem(option);
		// Gives the chosen option time to take effect before the caller reads state.
		AppHarness.settle(50);
	}

	/**
	 * A depth-first search that returns the first VISIBLE TextView containing the text, or null.
	 * Only each view's own visibility is checked, not its parents'.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the resource id the background drawable was inflated from, on this view or on any
	 * descendant.
	 */
	private static boolean hasIcon(View view, int drawable) {
		if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (hasIcon(((ViewGroup) view).getChildAt(i), drawable)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws if the list is empty.
	 */
	private static Object last(java.util.List<?> list) {
		return list.get(list.size() - 1);
	}

	/** Route points are zoom-15 pixels: the map centre's pixel must be that point. */
	private static void assertCentredOn(StationInfo stop) {
		// Station longitude and latitude hold zoom-15 pixel coordinates here, so the centre is
		// converted to pixels and both axes must agree within 2.
		int[] centre = TileMath.getPixelXY(mapIndex.centerCoords[0], mapIndex.centerCoords[1]);
		assertEquals(stop.getLongitude(), centre[0], 2);
		assertEquals(stop.getLatitude(), centre[1], 2);
	}
}
