/*
 * Plays LogoActivity's launch against ApiServer. A normal start stores the init settings and
 * provinces and then opens MainActivity. An init that keeps failing is retried and then offered
 * through a retry dialog. An init reply carrying an update address shows an update dialog before
 * MainActivity starts. Requests are checked by counting ApiServer's recorded paths.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.privivel.activity.LogoActivity;
import com.privivel.activity.MainActivity;
import com.privivel.net.DHotelRestClient;
import com.privivel.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The launch, and LogoActivity's retries and update dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private ShadowApplication app;

	@Before
	public void setUp() {
		AppHost.prepare();
		app = shadowOf(RuntimeEnvironment.getApplication());
		// listareaMap is static and filled during a launch, so it is emptied to make the province
		// check exact.
		MainActivity.listareaMap.clear();
		ApiServer.requests.clear();
	}

	private boolean mainStarted() {
		// Peeking leaves the intent queued, so this check can be polled repeatedly.
		Intent next = app.peekNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
	}

	private long count(String path) {
		return ApiServer.requests.stream().filter(r -> r.path.equals(path)).count();
	}

	@Test
	public void launchStoresInitAndProvincesThenOpensMain() {
		// DHotelService must already have been started before any activity is built.
		assertEquals(DHotelService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertTrue(AppHost.idleUntil(this::mainStarted));

		SharedPreferences prefs = logo.getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
		assertEquals("3852040312", prefs.getString("sina_sapp_key", ""));
		assertEquals("801420583", prefs.getString("tencent_sapp_key", ""));
		assertEquals("wx5f2c91d0a3b7e410", prefs.getString("wxapp_id", ""));
		assertEquals(1, prefs.getInt("supplystyle", 0));
		assertEquals(ApiServer.BASE, prefs.getString("server", ""));
		assertTrue(prefs.getString("area", ""), prefs.getString("area", "").contains("北京"));
		// The static province list must hold the reply's entries in order, each name mapped to its
		// code.
		assertEquals("[{全国=0}, {北京=11}, {上海=31}, {广东=44}]", MainActivity.listareaMap.toString());
		assertEquals(1, count("/app/init.do"));
		assertEquals(1, count("/app/getProvince.do"));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void failedInitIsRetriedThenTheRetryDialogSendsAgain() {
		DHotelRestClient.BASE_URL = ApiServer.BASE + "/down"; // the server answers 404
		try {
			LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
			assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			// With every init failing, the app makes five attempts in all before showing the
			// dialog.
			assertEquals(5, count("/down/app/init.do"));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			View panel = dialog.getWindow().getDecorView();
			assertEquals("加载失败\n重试\n", AppHost.texts(panel));

			DHotelRestClient.BASE_URL = ApiServer.BASE;
			panel.findViewById(R.id.button_yes).performClick();
			assertTrue(AppHost.idleUntil(this::mainStarted));
			// The retry is counted under the normal path; the five failed attempts are under the
			// down path.
			assertEquals(1, count("/app/init.do"));
			assertTrue(dialog.isShowing());
			assertTrue(logo.isFinishing());
		} finally {
			// Restores the base address so that a failed assertion does not leave later tests
			// pointed at the failing path.
			DHotelRestClient.BASE_URL = ApiServer.BASE;
		}
	}

	@Test
	public void updateDialogOffersUpdateNowOrNextTime() throws Exception {
		JSONObject init = ApiServer.data.getJSONObject("settings").getJSONObject("init");
		// The shared reply data is edited in place; the finally block clears both fields so later
		// tests get no update dialog.
		init.put("updateurl", ApiServer.BASE + "/apk/privivel-2.0.apk").put("memo", "发现新版本");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
		prefs.edit().putString("server", ApiServer.BASE).commit(); // stored by an earlier launch
		try {
			Robolectric.buildActivity(LogoActivity.class).setup();
			assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			assertEquals("3852040312", prefs.getString("sina_sapp_key", ""));
			View panel = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
			assertEquals("发现新版本\n立即更新\n以后再说\n", AppHost.texts(panel));
			// The keys are already stored, but MainActivity waits for the user's answer.
			assertFalse(mainStarted());

			panel.findViewById(R.id.button_no).performClick();
			AppHost.idleUntil(() -> true);
			assertTrue(mainStarted());
			// After the no button, MainActivity opens and no province request has been sent.
			assertEquals(0, count("/app/getProvince.do"));
		} finally {
			init.put("updateurl", "").put("memo", "");
		}
	}
}
