/*
 * Drives the charge flow that mapIndex starts at launch, using a faked SIM operator, Wi-Fi
 * switched off and the Apns table, against a stub gateway that either stops the flow or lets it
 * walk through. Each test first calls start, which clears the card, sets up those fakes, registers
 * the provider and launches the map; restore makes the gateway non-walkable again afterwards.
 * Results are read from the static fields ChargeData.step and mapIndex.url.
 */
package com.ixdaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.charge.ChargeData;
import com.ixdaza.charge.ChargeStep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier charge flow mapIndex starts with Wi-Fi off and a China Mobile SIM, against the stub's gateway. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	/** The phone's APN table (Android's telephony provider): rows _id, apn, proxy, port, current, mmsc. */
	public static class Apns extends ContentProvider {
		/**
		 * Row 0 is cmnet with no proxy and row 1 is cmwap with a proxy and port. Both rows are
		 * marked current, so the preferred index alone decides which one the preferapn path
		 * returns.
		 */
		static final String[][] ROWS = { { "1", "cmnet", null, null, "1", null }, { "2", "cmwap", "10.0.0.172", "80", "1", null } };
		/**
		 * This field is static so that start can set it before Robolectric builds the provider
		 * instance.
		 */
		static int preferred;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "apn", "proxy", "port", "current", "mmsc" });
			for (int i = 0; i < ROWS.length; i++) {
				// A path ending in preferapn yields only the preferred row, and any other path
				// yields every row. For example, preferred 1 gives only the cmwap row for
				// preferapn and both rows otherwise.
				if (i == preferred || !uri.getPath().endsWith("preferapn")) {
					cursor.addRow(ROWS[i]);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Insert, delete and update change nothing and report no result, so the table always stays
		 * as ROWS holds it.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A China Mobile SIM, Wi-Fi off, preferred APN row 0 (cmnet) or 1 (cmwap), the start. */
	private static mapIndex start(int preferredApn, boolean walkable) throws Exception {
		// All the fakes below are put in place before launch, because the flow runs from the
		// launched activity.
		AppHarness.clearCard();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		Apns.preferred = preferredApn;
		// The provider is registered under the telephony authority, so queries to that authority
		// reach Apns.
		Robolectric.buildContentProvider(Apns.class).create("telephony");
		// This chooses whether the stub gateway lets the flow pass its steps; restore sets it back
		// to false.
		AppHarness.server().setChargeWalkable(walkable);
		return AppHarness.launch();
	}

	/** The service address ServerUrlHandler switched goes back to the stub's for the other tests. */
	@After
	public void restore() throws Exception {
		AppHarness.server().setChargeWalkable(false);
	}

	@Test
	public void unpaidGatewayEndsTheFlowAtTheAuthStep() throws Exception {
		// Preferred row 0 is cmnet and the gateway is not walkable.
		start(0, false);
		AppHarness.dialogTitled("是否开启网络服务");
		// not yet on CMWAP: the flow waits 20 s before it asks the gateway
		AppHarness.waitUntil(35000, () -> ChargeData.step == ChargeStep.chargeGetUrl && ChargeData.url == null);
		// The short settle after the condition shows that the step stays at chargeGetUrl instead
		// of moving on.
		AppHarness.settle(500);
		assertEquals(ChargeStep.chargeGetUrl, ChargeData.step);
		// When the flow stops here, the service address is left at the stub server's own URL.
		assertEquals(AppHarness.server.serviceUrl(), mapIndex.url);
	}

	@Test
	public void walkedFlowConfirmsTwiceAndActivates() throws Exception {
		// Preferred row 1 is cmwap and the gateway is walkable, so the order dialog comes up.
		start(1, true);
		AlertDialog order = AppHarness.dialogTitled("城市地图");
		assertEquals("按次使用城市地图服务", shadowOf(order).getMessage().toString());
		assertEquals("按次使用", order.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		order.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog confirm = AppHarness.dialogTitled("确认订购");
		assertEquals("确认", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The flow activates only after both dialogs are confirmed.
		AppHarness.waitUntil(15000, () -> ChargeData.step == ChargeStep.chargeSuccess);
		AppHarness.settle(200);
		// On success, mapIndex.url has been switched to the mirror address the gateway gave.
		assertEquals("http://mapmirror.example:8880/MapService", mapIndex.url);
	}

	@Test
	public void cancelInTheDialogEndsAtChargeCancel() throws Exception {
		start(1, true);
		// The negative button of the first dialog cancels the order.
		AppHarness.dialogTitled("城市地图").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHarness.settle(1000);
		assertEquals(ChargeStep.chargeCancel, ChargeData.step);
		// On cancel, mapIndex.url is not switched to the mirror the walked flow uses.
		assertEquals("http://mapserver.example:8080/MapService", mapIndex.url);
	}
}
