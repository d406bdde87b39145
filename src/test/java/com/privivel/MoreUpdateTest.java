/*
 * Drives the more tab's server-rendered page through its JavaScript bridge, the version check, and
 * UpdateActivity's download against the stub ApiServer. setUp stores ApiServer.BASE as the server
 * preference, so every URL the app builds points at the stub. Links are fired by reflectively
 * invoking getMores on the bridge object, as the web view would, and started() then runs whichever
 * activity that launched. Tests that edit ApiServer.data or stop the server undo it in finally,
 * because the stub's data and its request log are shared static state across tests.
 */
package com.privivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.privivel.activity.InstructionActivity;
import com.privivel.activity.MoreActivity;
import com.privivel.activity.MoreDetailActivity;
import com.privivel.activity.UpdateActivity;
import com.privivel.stub.ApiServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The more tab and its JS bridge, and the app update. */
@RunWith(RobolectricTestRunner.class)
public class MoreUpdateTest {
	private static final String APK = "http://b2b.shop.example/apk/privivel-2.0.apk"; // data.json's updateurl
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
		// The request log is static, so clearing it keeps later checks to this test's calls.
		ApiServer.requests.clear();
		// the server as init stores it at launch
		app.getSharedPreferences("DHotelService", Context.MODE_PRIVATE).edit().putString("server", ApiServer.BASE).commit();
	}

	@Test
	public void moreTabLoadsServerPageAndItsLinksOpenTheirScreens() throws Exception {
		MoreActivity more = (MoreActivity) AppHost.openTab(R.id.more);
		WebView page = more.findViewById(R.id.webview_details);
		// The page URL carries the tenant id and systype=android as query parameters.
		assertEquals(ApiServer.BASE + "/app/getMores.do?tenantid=1001&systype=android", shadowOf(page).getLastLoadedUrl());
		Object bridge = shadowOf(page).getJavascriptInterface("more");
		// Fails on any public method not declared by Object other than getMores.
		for (Method method : bridge.getClass().getMethods()) // the page reaches getMores alone
			assertTrue(method.getName(), method.getDeclaringClass() == Object.class || method.getName().equals("getMores"));

		// Infotype 10 opens InstructionActivity with the details of info 1001.
		link(bridge, "10", "使用说明", "1001");
		Activity instruction = started();
		assertTrue(instruction instanceof InstructionActivity);
		assertTrue(AppHost.idleUntil(() -> webData(instruction).contains("左上角按钮打开菜单")));
		assertTrue(AppHost.texts(instruction.getWindow().getDecorView()).startsWith("使用说明\n"));

		// 1002 has no details in the stub data, so the screen ends on the have_no_anything message
		// in its error panel.
		link(bridge, "10", "使用说明", "1002"); // an entry without details
		Activity empty = started();
		TextView error = empty.findViewById(R.id.tvError);
		assertTrue(AppHost.idleUntil(() -> app.getString(R.string.have_no_anything).equals(error.getText().toString())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the panels' fades
		// After the fades, the full layout is still visible and the message unchanged, so no later
		// callback hid or replaced it.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.fullLayout).getVisibility());
		assertEquals(app.getString(R.string.have_no_anything), error.getText().toString());

		// Infotype 11 opens MoreDetailActivity, which also shows an image.
		link(bridge, "11", "关于我们", "1101");
		Activity about = started();
		assertTrue(about instanceof MoreDetailActivity);
		assertTrue(AppHost.idleUntil(() -> webData(about).contains("商务黄页汇集行业资讯")));
		assertTrue(about.findViewById(R.id.img).isShown());

		// Infotype 9 runs the version check; with the stub's apkversion at 20 it finds an update
		// and starts UpdateActivity with the apk URL and release notes as extras.
		link(bridge, "9", "版本更新", "901");
		Intent[] update = new Intent[1];
		// This intent is polled and inspected rather than run; the one-element array lets the
		// lambda hand back what it polled.
		assertTrue(AppHost.idleUntil(() -> (update[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(UpdateActivity.class.getName(), update[0].getComponent().getClassName());
		assertEquals(APK, update[0].getStringExtra("apkurl"));
		assertEquals("新增商家地图导航，优化消息提醒。", update[0].getStringExtra("content"));
	}

	@Test
	public void updateCheckWithTheServersVersionSaysThereIsNoUpdate() throws Exception {
		JSONObject version = ApiServer.data.getJSONObject("settings").getJSONObject("updateversion");
		// Setting the server's version to the installed versionCode makes the check report no
		// update. The value is put back to "20" in finally because ApiServer.data is shared.
		version.put("apkversion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		try {
			MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			// getMores is called on the activity directly, not through the bridge.
			more.getMores("9", "版本更新", "901");
			assertTrue(AppHost.idleUntil(() -> "商家黄页已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			version.put("apkversion", "20");
		}
	}

	@Test
	public void updateDownloadsApkWithProgressAndOffersItToInstaller() throws Exception {
		// The service is made bindable before the activity is built, so the activity's bindService
		// reaches it. The same instance is used below to call downloadAndInstall directly.
		DHotelService service = bindableService();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, new Intent(app, UpdateActivity.class)
				.putExtra("apkurl", APK).putExtra("packagename", "com.privivel").putExtra("title", "发现新版本 2.0")
				.putExtra("content", "新增商家地图导航，优化消息提醒。")).setup().get();
		AppHost.idleUntil(() -> true); // DHotelService connects
		assertTrue(AppHost.texts(update.getWindow().getDecorView()).startsWith("发现新版本 2.0\n新增商家地图导航，优化消息提醒。\n"));

		update.findViewById(R.id.update_alert_dialog_btn_ok).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 9999 exists as soon as the OK click starts the download, and it is gone
		// once the install is offered (checked below).
		assertNotNull(shadowOf(nm).getNotification(9999)); // the progress notification
		Intent[] home = new Intent[1], install = new Intent[1];
		// The activity launches both a home intent and the install view, so started intents are
		// drained in a loop: the ACTION_VIEW one is the install, and anything else is taken as
		// home. Polling ends once the activity is finishing and the install intent has arrived.
		assertTrue(AppHost.idleUntil(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					install[0] = i;
				else
					home[0] = i;
			}
			return update.isFinishing() && install[0] != null;
		}));
		assertTrue(home[0].hasCategory(Intent.CATEGORY_HOME));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		byte[] apk = Files.readAllBytes(new File("stubs/server/com/privivel/stub/privivel-2.0.apk").toPath());
		// The file handed to the installer matches the stub's APK byte for byte, so the whole body
		// was written.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		assertNull(shadowOf(nm).getNotification(9999));

		// asked for without install, the download stops at its file
		String[] file = new String[1];
		// The callback keeps the filepath from the message bundle; returning true marks the
		// message handled.
		Handler done = new Handler(Looper.getMainLooper(), m -> (file[0] = m.getData().getString("filepath")) != null);
		// The final false skips the install. join blocks until the download ends, and idle then
		// delivers the handler's message.
		service.downloadAndInstall(APK, "com.privivel.copy", "dhotel", "", done, false).join();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(apk, Files.readAllBytes(new File(file[0]).toPath()));
		// No install intent follows a download without install.
		assertNull(shadowOf(app).getNextStartedActivity());

		// a download past 21 MB: the progress rises and stays within 0..100
		int total = 40 << 20, last = 0;
		// Uses 1 MB steps up to 40 MB. Past about 21.47 million bytes, completed * 100 no longer
		// fits in an int (2147483647 / 100), so the loop checks that the result keeps rising and
		// stays in 0..100 across that point.
		for (int completed = 0; completed <= total; completed += 1 << 20) {
			int progress = update.getProgress(completed, total);
			assertTrue(completed + ": " + progress, progress >= last && progress <= 100);
			last = progress;
		}
		// The last step has completed equal to total, which gives exactly 100.
		assertEquals(100, last);
	}

	@Test
	public void updateCloseButtonShowsAndATapOnItCloses() {
		bindableService();
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
				new Intent(app, UpdateActivity.class).putExtra("apkurl", APK)).setup().get();
		View close = update.findViewById(R.id.update_alert_dialog_btn_cancel);
		Rect shown = new Rect();
		// getGlobalVisibleRect is true only if part of the view is on screen; a width equal to the
		// layout width means none of it is clipped.
		assertTrue(close.getGlobalVisibleRect(shown));
		assertEquals(close.getLayoutParams().width, shown.width()); // whole, inside the window
		int[] at = new int[2];
		close.getLocationInWindow(at);
		View window = update.getWindow().getDecorView();
		// The down and up events go through the decor view at the button's centre, so the tap
		// passes normal hit testing instead of calling performClick.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + close.getWidth() / 2, at[1] + close.getHeight() / 2, 0));
		assertTrue(AppHost.idleUntil(update::isFinishing));
		// Closing starts no other screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void instructionWithTheServerDownShowsTheErrorPanel() {
		// With the stub stopped the request fails; the stub is restarted in finally for later
		// tests.
		ApiServer.stop();
		try {
			Activity instruction = Robolectric.buildActivity(InstructionActivity.class, new Intent()
					.putExtra("titlename", "使用说明").putExtra("type", "10").putExtra("infoid", "1001")).setup().get();
			assertTrue(AppHost.idleUntil(() -> instruction.findViewById(R.id.error_layout).isShown()));
			// Once the error panel shows, the loading panel is GONE rather than merely covered.
			assertEquals(View.GONE, instruction.findViewById(R.id.loading_layout).getVisibility());
		} finally {
			ApiServer.start();
		}
	}

	/** A link of the page: more.getMores(infotype, title, infoid), called as the web view calls it. */
	private static void link(Object bridge, String infotype, String title, String infoid) throws Exception {
		// getMethod finds only public methods. setAccessible lets invoke succeed even when the
		// bridge's own class is not public, which would otherwise raise IllegalAccessException
		// from this package.
		Method getMores = bridge.getClass().getMethod("getMores", String.class, String.class, String.class);
		getMores.setAccessible(true);
		getMores.invoke(bridge, infotype, title, infoid);
	}

	/** Lets UpdateActivity's bindService reach DHotelService, as Android does for a service in the manifest. */
	private DHotelService bindableService() {
		Intent bind = new Intent(app, DHotelService.class);
		// The service is created directly and its binder is registered for this intent, so a
		// bindService with an equal intent connects to this instance.
		DHotelService service = Robolectric.buildService(DHotelService.class, bind).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DHotelService.class),
				service.onBind(bind));
		return service;
	}

	private Activity started() {
		Activity[] next = new Activity[1];
		// The idleUntil result is ignored, so a timeout shows up as a null activity in the caller.
		AppHost.idleUntil(() -> (next[0] = AppHost.runStarted()) != null);
		return next[0];
	}

	private static String webData(Activity activity) {
		WebView web = activity.findViewById(R.id.content_wv);
		// Before any loadDataWithBaseURL the shadow returns null. Mapping that to empty lets
		// contains checks inside idleUntil keep polling instead of throwing.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
