/*
 * Starts a new app process through AppHarness, launches the map activity and lets it run, then
 * draws its decor view into a PNG and prints the screen's texts and the latest toast.
 * AppHarness.newProcess is called before launch.
 */
package com.ixdaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdaza.MapInterface.mapIndex;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README: mvn test -Dtest=AppStart): runs the app from its launcher activity against the map server
 * replacement, writes target/start-screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHarness.newProcess();
		mapIndex map = AppHarness.launch();
		// The wait comes from the system property start.ms and is 8000 ms when it is unset; for
		// example, -Dstart.ms=2000 shortens it to two seconds.
		AppHarness.settle(Long.getLong("start.ms", 8000L));
		View root = map.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. At mdpi one dp is one pixel, so the
		// configured 360x640 dp screen gives about 360 by 640 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start-screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
		System.out.println("texts on the screen:\n" + AppHarness.texts(root));
		// getLatestToast is null when no toast was shown, so nothing is printed then.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
