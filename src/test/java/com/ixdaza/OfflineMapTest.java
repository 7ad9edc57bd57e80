package com.ixdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdaza.MapInterface.DownLoadActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Issue 12: offline map packages (DownLoadActivity, ZipDownloader, ZipExtractor, CacheStore). */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {
	@Before
	public void card() {
		AppHarness.clearCard();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void listShowsRegionsSizesFinishedAndPartial() throws Exception {
		mapIndex map = AppHarness.launch();
		write("/sdcard/ixdaza/downlist.txt", "11,100,true,\n12,5,true,\n11,100,true,\n");
		new File("/sdcard/ixdaza/zip").mkdirs();
		try (RandomAccessFile zip = new RandomAccessFile("/sdcard/ixdaza/zip/44.zip", "rw")) {
			zip.setLength(25L << 20);
		}
		DownLoadActivity screen = open(map);
		String head = "当前正在下载0个,已下载完成 2 个\n上海\n(12.1M)\n点击下载\n北京\n(10.8M，已完成下载)\n天津\n(10.2M，已完成下载)\n"
				+ "重庆\n(11.5M)\n点击下载\n广东\n(25,600K/34,508K，已完成 74%)\n继续下载\n河北\n(31.5M)\n";
		String texts = AppHarness.texts(screen.getWindow().getDecorView());
		assertEquals(head, texts.substring(0, Math.min(head.length(), texts.length())));
	}

	/** 离线地图 from the map's menu; the screen it starts, built by the host. */
	private static DownLoadActivity open(mapIndex map) {
		shadowOf(map).clickMenuItem(3);
		return Robolectric.buildActivity(DownLoadActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
	}

	private static Button button(DownLoadActivity screen, int row) {
		ViewGroup content = screen.findViewById(R.id.content);
		return (Button) ((ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(row)).getChildAt(0)).getChildAt(1)).getChildAt(2);
	}

	private static void tap(Button button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppHarness.settle(100);
	}

	private static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(path)) {
			out.write(text);
		}
	}
}
