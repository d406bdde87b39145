/*
 * Covers the messages tab, the polling done by DHotelService and the push receiver, all against
 * the stub server. Tests build activities and services from the intents the application queued.
 * They read notification intents through the shadow NotificationManager and read WebView content
 * from its last loadDataWithBaseURL call. ApiServer.data holds the stub's replies, so tests that
 * change it put the old value back in finally. Push broadcasts come from push(), and the numbers
 * given for type and display place decide whether an alert, a notification or an update check
 * follows.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privivel.activity.AlertActivity;
import com.privivel.activity.LogoActivity;
import com.privivel.activity.MessageActivity;
import com.privivel.activity.MessageDetailActivity;
import com.privivel.activity.UpdateActivity;
import com.privivel.stub.ApiServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages tab, polling for messages, pushed messages and their alert. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * The Robolectric application, used for broadcasts, preferences and the queues of started
	 * activities and services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
		// Cleared so that the request checks see only this test's calls.
		ApiServer.requests.clear();
	}

	@Test
	public void messageTabListsCurrentAndHistoryAndOpensDetail() {
		Activity tab = AppHost.openTab(R.id.xx);
		assertTrue(tab instanceof MessageActivity);
		// The tab lists current messages; a message that belongs to history must be absent.
		assertTrue(AppHost.idleUntil(() -> screen(tab).contains("交易会门票免费领取")));
		assertTrue(screen(tab).contains("新到供应：东北优质大米\n北京华农贸易发布了新的供应"));
		assertFalse(screen(tab).contains("平台春节放假通知"));

		// The right button starts the same screen with historyOrNot set. That list shows the
		// history message and leaves out the current one.
		tab.findViewById(R.id.right_btn).performClick();
		Activity history = AppHost.runStarted();
		assertTrue(history.getIntent().getBooleanExtra("historyOrNot", false));
		assertTrue(AppHost.idleUntil(() -> screen(history).contains("平台春节放假通知")));
		assertFalse(screen(history).contains("交易会门票免费领取"));

		row(history, "欢迎使用商务黄页").performClick();
		Activity detail = AppHost.runStarted();
		assertTrue(detail instanceof MessageDetailActivity);
		assertTrue(AppHost.idleUntil(() -> screen(detail).contains("欢迎使用商务黄页")));
		// The message body goes into a WebView, so it is checked in the data loaded there rather
		// than in the view texts.
		assertTrue(webData(detail, R.id.wv_content_message_detail).contains("发现更多商机"));
	}

	@Test
	public void emptyReplyKeepsShownMessagesAndEmptyListSaysSo() throws Exception {
		MessageActivity tab = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertTrue(AppHost.idleUntil(() -> screen(tab).contains("交易会门票免费领取")));
		// The stub's message list is swapped for an empty one and restored in finally.
		JSONArray messages = ApiServer.data.getJSONArray("messages");
		ApiServer.data.put("messages", new JSONArray());
		try {
			// The header time is blanked and refilled by the refresh, which is how the test knows
			// the empty reply came back.
			TextView refreshTime = tab.findViewById(R.id.xlistview_header_time);
			refreshTime.setText("");
			tab.onRefresh();
			assertTrue(AppHost.idleUntil(() -> refreshTime.length() > 0));
			// An empty reply keeps the rows already on screen.
			assertTrue(screen(tab).contains("交易会门票免费领取"));

			Activity empty = Robolectric.buildActivity(MessageActivity.class).setup().get();
			// A fresh screen that gets nothing shows the have_no_anything string.
			assertTrue(AppHost.idleUntil(() -> screen(empty).contains(app.getString(R.string.have_no_anything))));
		} finally {
			ApiServer.data.put("messages", messages);
		}
	}

	@Test
	public void pollingAsksSinceStoredTimeAndOpensAlertsAndUpdate() {
		// The stored msgrequesttime is the value the poll must send as time.
		app.getSharedPreferences("DHotelService", Context.MODE_PRIVATE).edit().putInt("msgrequesttime", 1717970000).commit();
		// DHotelService as DHotelApplication started it: its timer asks at once
		Robolectric.buildService(DHotelService.class, shadowOf(app).getNextStartedService()).create();
		List<Intent> started = new ArrayList<Intent>();
		// Each check drains the queue into started, so the wait ends once three activities have
		// been started.
		assertTrue(AppHost.idleUntil(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
				started.add(i);
			return started.size() >= 3;
		}));
		// The poll sends the stored time and type 0.
		assertTrue(ApiServer.requests.stream().anyMatch(r -> r.path.equals("/app/getMsgList.do")
				&& "1717970000".equals(r.params.get("time")) && "0".equals(r.params.get("type"))));
		Intent alert401 = null, update = null;
		List<String> opened = new ArrayList<String>();
		for (Intent i : started) { // in any order: Robolectric hands back the last started first
			opened.add(i.getComponent().getShortClassName() + " " + i.getIntExtra("id", 0));
			// The 401 alert and the update intent are picked out for the checks below.
			alert401 = i.getIntExtra("id", 0) == 401 ? i : alert401;
			update = i.getComponent().getClassName().equals(UpdateActivity.class.getName()) ? i : update;
		}
		Collections.sort(opened);
		// Sorting makes the check independent of order: two alerts, 401 and 402, and one update
		// that carries no id.
		assertEquals("[.activity.AlertActivity 401, .activity.AlertActivity 402, .activity.UpdateActivity 0]", opened.toString());
		assertEquals("http://b2b.shop.example/apk/privivel-2.0.apk", update.getStringExtra("apkurl"));
		// After the reply, msgrequesttime holds the newer value 1718000000 for the next poll.
		assertEquals(1718000000, app.getSharedPreferences("DHotelService", Context.MODE_PRIVATE).getInt("msgrequesttime", 0));

		// the alert shows the summary rather than the HTML text; "I know" closes it
		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, alert401).setup().get();
		assertTrue(screen(alert).startsWith("交易会门票免费领取\n春季农产品交易会门票免费领取\n"));
		// The cancel button closes the alert.
		alert.findViewById(R.id.alert_dialog_btn_cancel).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void pushedMessageForTenantPostsNotificationOpeningItsDetail() {
		// An empty package name is accepted here with tenant 1001 (the next test drops tenant
		// 2002). Display place 2 gives a notification instead of an alert.
		app.sendBroadcast(push("", "1001", 2, 2, "402"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.idleUntil(() -> shadowOf(nm).size() == 1));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's PendingIntent is read back as its saved intent, which carries message
		// id 402.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(402, open.getIntExtra("id", 0));
		Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		assertTrue(AppHost.idleUntil(() -> screen(detail).contains("新到供应：东北优质大米")));

		// with the server down the detail offers its retry, which then shows the message
		ApiServer.stop();
		Activity later = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		// A failed load makes error_layout visible; the retry button is tapped only after the stub
		// is back.
		assertTrue(AppHost.idleUntil(() -> later.findViewById(R.id.error_layout).isShown()));
		ApiServer.start();
		later.findViewById(R.id.re_try_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> screen(later).contains("新到供应：东北优质大米")));
	}

	@Test
	public void pushedMessageIgnoresOthersAndTypeMinusOneChecksForUpdate() {
		// The other app's package and tenant 2002 are dropped. Type -1 runs an update check, which
		// opens the update screen directly for display place 1.
		app.sendBroadcast(push("com.other.app", "", 1, 1, "401"));
		app.sendBroadcast(push("", "2002", 1, 1, "401"));
		app.sendBroadcast(push("com.privivel", "", -1, 1, "403"));
		Intent[] update = new Intent[1];
		assertTrue(AppHost.idleUntil(() -> (update[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(UpdateActivity.class.getName(), update[0].getComponent().getClassName());
		assertEquals("发现新版本 2.0", update[0].getStringExtra("title"));
		// Nothing else was started, so the first two pushes opened nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		// The same check with display place 2 posts a notification whose intent opens the update
		// screen with the apk URL.
		app.sendBroadcast(push("com.privivel", "", -1, 2, "403"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.idleUntil(() -> shadowOf(nm).size() == 1));
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://b2b.shop.example/apk/privivel-2.0.apk", open.getStringExtra("apkurl"));
	}

	@Test
	public void appAsNewAsTheServersVersionGetsNoUpdateFromPollingOrPush() throws Exception {
		JSONObject version = ApiServer.data.getJSONObject("settings").getJSONObject("updateversion");
		// The server's apkversion is set to this app's versionCode, so the installed app is not
		// older; finally puts back the string "20".
		version.put("apkversion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		SharedPreferences prefs = app.getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
		try {
			// each update check, once answered, stores the server it names
			prefs.edit().putInt("msgrequesttime", 1717970000).commit();
			Robolectric.buildService(DHotelService.class, shadowOf(app).getNextStartedService()).create();
			// Waiting for the stored server ensures the check has finished before the started
			// activities are counted.
			assertTrue(AppHost.idleUntil(() -> ApiServer.BASE.equals(prefs.getString("server", ""))));
			List<String> opened = new ArrayList<String>();
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
				opened.add(i.getComponent().getShortClassName());
			// Polling still opens the two alerts, but no update screen.
			assertEquals("[.activity.AlertActivity, .activity.AlertActivity]", opened.toString());

			for (int showlocation = 1; showlocation <= 2; showlocation++) {
				// server is removed before each push so that the wait sees this push's own check.
				// Both display places, 1 and 2, are tried.
				prefs.edit().remove("server").commit();
				app.sendBroadcast(push("com.privivel", "", -1, showlocation, "403"));
				assertTrue(AppHost.idleUntil(() -> ApiServer.BASE.equals(prefs.getString("server", ""))));
			}
			// Neither push started a screen or posted a notification.
			assertNull(shadowOf(app).getNextStartedActivity());
			assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		} finally {
			version.put("apkversion", "20");
		}
	}

	@Test
	public void alertOfPushedMessageLooksAtItsDetail() {
		// Type 1 with display place 1 from this package opens an alert straight away.
		app.sendBroadcast(push("com.privivel", "", 1, 1, "401"));
		// A one-element array carries the started activity out of the lambda.
		Activity[] alert = new Activity[1];
		assertTrue(AppHost.idleUntil(() -> (alert[0] = AppHost.runStarted()) != null));
		assertTrue(alert[0] instanceof AlertActivity);
		// self-closing tags such as the image are dropped, the text around them stays
		assertTrue(screen(alert[0]).startsWith("商家黄页: 交易会门票免费领取\n凭本消息可在入口免费领取交易会门票。"));

		// OK closes the alert and opens the message's detail, marked fromAlert.
		alert[0].findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(alert[0].isFinishing());
		Activity detail = AppHost.runStarted();
		assertTrue(detail.getIntent().getBooleanExtra("fromAlert", false));
		assertTrue(AppHost.idleUntil(() -> screen(detail).contains("\n交易会门票免费领取\n")));
		// The body in the WebView keeps the text of the pushed message.
		assertTrue(webData(detail, R.id.wv_content_message_detail).contains("免费领取交易会门票"));

		// back from an alert's detail while the app is not open starts the app
		detail.findViewById(R.id.gohome_btn).performClick();
		assertEquals(LogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The broadcast a push client sends (MessageReceiver's extras). */
	private static Intent push(String packagename, String tenantid, int infotype, int showlocation, String infoid) {
		return new Intent("org.android.dyd.msg.MessageReceiver").putExtra("NOTIFICATION_PACKAGENAME", packagename)
				.putExtra("NOTIFICATION_TENANTID", tenantid).putExtra("NOTIFICATION_INFOTYPE", infotype)
				.putExtra("NOTIFICATION_SHOWLOCATION", showlocation).putExtra("NOTIFICATION_INFOID", infoid)
				.putExtra("NOTIFICATION_TITLE", "交易会门票免费领取")
				.putExtra("NOTIFICATION_MESSAGE", "<p>凭本消息可在入口<img src=\"ticket.png\"/>免费领取交易会门票。</p>")
				.putExtra("NOTIFICATION_CREATETIME", "1718000000");
	}

	private static String screen(Activity activity) {
		return AppHost.texts(activity.getWindow().getDecorView());
	}

	/**
	 * Returns the first attached row whose texts contain the given text, and fails the test if no
	 * row matches.
	 */
	private static View row(Activity activity, String text) {
		ListView list = activity.findViewById(R.id.lv_message);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String webData(Activity activity, int id) {
		// Reads, through the WebView's shadow, the data string of its last loadDataWithBaseURL
		// call.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}
}
