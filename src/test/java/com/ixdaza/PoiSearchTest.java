package com.ixdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixdaza.MapInterface.NewSearchActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: POI search from the map's search bar, the results and the POI detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PoiSearchTest {
	private mapIndex map;

	@Before
	public void start() throws Exception {
		AppHarness.clearCard();
		map = AppHarness.launch();
	}

	@Test
	public void keywordSearch() throws Exception {
		NewSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.searchCt_kind)).setText("外滩");
		search.findViewById(R.id.searchBtn_kind).performClick();
		AppHarness.settle(3000);
		System.out.println("J9 stations=" + MapOverlayLayout.stationList + " startName=" + AppState.startName + " toast=" + ShadowToast.getTextOfLatestToast());
		System.out.println("J9 next=" + mapIndex.mapView.indexOfChild(MapOverlayLayout.nextButton) + " texts=" + AppHarness.texts(map.getWindow().getDecorView()));
		System.out.println("J9 started=" + shadowOf(map).getNextStartedActivity());
	}

	private NewSearchActivity openSearch() throws Exception {
		java.lang.reflect.Field f = MapOverlayLayout.class.getDeclaredField("searchBackground");
		f.setAccessible(true);
		((View) f.get(mapIndex.mapView)).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		return Robolectric.buildActivity(NewSearchActivity.class, intent).setup().get();
	}
}
