/*
 * Checks under Robolectric that a launch from a cleared card reaches mapIndex, and that its static
 * mapView sits in that activity's own window rather than in another one.
 */
package com.ixdaza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.ixdaza.MapInterface.mapIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherReachesTheMapScreenWithItsMapView() throws Exception {
		AppHarness.clearCard();
		mapIndex map = AppHarness.launch();
		assertNotNull(mapIndex.mapView);
		assertSame(map.getWindow().getDecorView(), mapIndex.mapView.getRootView());
	}
}
