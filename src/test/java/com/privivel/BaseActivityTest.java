/*
 * Checks that a news detail opened without an active network sends no detail request and shows a
 * toast and the error panel with its retry button. It then checks that, once the network is back,
 * the retry button sends the request, fills in the title and closes the progress dialog.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.privivel.activity.BaseActivity;
import com.privivel.activity.InformationDetailActivity;
import com.privivel.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity's requests without network, its retry button and its error panel, on a news detail. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@Before
	public void setUp() {
		AppHost.prepare();
		// The recorded requests are static and kept across tests, so they are cleared for
		// lastRequest to see only this test's requests.
		ApiServer.requests.clear();
	}

	private Activity openDetail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class)
				.putExtra("title", "资讯").putExtra("infomationid", 2).putExtra("showpic", "0");
		return Robolectric.buildActivity(InformationDetailActivity.class, intent).setup().get();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	@Test
	public void withoutNetworkNothingIsSentAndRetrySendsTheRequestAgain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so that it can be restored before the retry.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Activity detail = openDetail();
		// A condition that is already true runs the main looper once and returns.
		AppHost.idleUntil(() -> true);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(detail, R.id.error_layout));
		assertTrue(shown(detail, R.id.re_try_btn));
		assertNull(AppHost.lastRequest("infoDetails"));

		shadowOf(cm).setActiveNetworkInfo(wifi);
		((BaseActivity) detail).showProgressDialog("加载中");
		detail.findViewById(R.id.re_try_btn).performClick();
		TextView title = detail.findViewById(R.id.article_detail_title);
		assertTrue(AppHost.idleUntil(() -> title.getText().toString().equals("小微企业税费减免政策延续")));
		// The infoid sent must match the infomationid extra given in openDetail.
		assertEquals("2", AppHost.lastRequest("infoDetails").params.get("infoid"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
