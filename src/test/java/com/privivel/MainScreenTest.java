package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privivel.activity.InformationListActivity1;
import com.privivel.activity.MainActivity;
import com.privivel.activity.MerchantListActivity;
import com.privivel.activity.MessageActivity;
import com.privivel.activity.MoreActivity;
import com.privivel.activity.PurchaseListActivity;
import com.privivel.activity.SupplyListActivity;
import com.privivel.stub.ApiServer;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen and its menu, the area pick and the double back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private MainActivity main;
	private View sliding;

	/**
	 * Every test starts from exactly three areas in this order, because the static listareaMap
	 * outlives an activity. Position 1 is "北京" with id "11", which the area pick test relies on.
	 */
	@Before
	public void setUp() {
		AppHost.prepare();
		MainActivity.firstIn = 1; // as LogoActivity leaves it
		MainActivity.listareaMap.clear();
		for (String[] p : new String[][] { { "全国", "0" }, { "北京", "11" }, { "上海", "31" } }) {
			MainActivity.listareaMap.add(new HashMap<>(Map.of(p[0], p[1])));
		}
	}

	/**
	 * Builds a fresh MainActivity. It waits until the tab in the body shows its home button, since
	 * the first tab's content arrives only after idling.
	 */
	private void startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		sliding = main.findViewById(R.id.sliding_menu_view);
		assertTrue(AppHost.idleUntil(() -> tab().findViewById(R.id.gohome_btn).getVisibility() == View.VISIBLE));
	}

	/**
	 * The activity whose window currently fills the body.
	 */
	private Activity tab() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void menuOpensEachTabInTheBody() {
		// DHotelService, as DHotelApplication started it, polls and finds new messages
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
		// The service sends this stored value as "time" when it polls.
		prefs.edit().putInt("msgrequesttime", 1717970000).commit();
		Robolectric.buildService(DHotelService.class).create();
		// Waits before the main screen exists, so the new-message marker is already set when it is
		// created.
		assertTrue(AppHost.idleUntil(() -> prefs.getBoolean("newOrNot", false)));
		startMain();
		View marker = main.findViewById(R.id.push_message_new);
		assertEquals(View.VISIBLE, marker.getVisibility());
		ViewGroup menu = main.findViewById(R.id.sliding_tab_left);
		ViewGroup body = main.findViewById(R.id.sliding_body);
		assertEquals("资讯\n供应\n求购\n商家\n消息\n更多\n", AppHost.texts(menu));
		View home = tab().findViewById(R.id.gohome_btn);
		home.performClick();
		assertTrue(menu.getWidth() > 0);
		// Opening the left menu scrolls by minus the menu's width; a second tap scrolls back to 0.
		assertEquals(-menu.getWidth(), sliding.getScrollX());
		home.performClick();
		assertEquals(0, sliding.getScrollX());

		Class<?>[] tabs = { InformationListActivity1.class, SupplyListActivity.class, PurchaseListActivity.class,
				MerchantListActivity.class, MessageActivity.class, MoreActivity.class };
		// Menu row i opens tabs[i] and closes the menu. The body then holds just that tab's decor
		// view, so the earlier tab's view is replaced, not stacked.
		for (int i = 0; i < tabs.length; i++) {
			tab().findViewById(R.id.gohome_btn).performClick();
			assertEquals(-menu.getWidth(), sliding.getScrollX());
			menu.getChildAt(i).performClick();
			assertEquals(0, sliding.getScrollX());
			assertEquals(tabs[i], tab().getClass());
			assertSame(tab().getWindow().getDecorView(), body.getChildAt(0));
			assertEquals(1, body.getChildCount());
		}
		// Visiting the messages tab hides the marker and clears "newOrNot".
		assertEquals(View.GONE, marker.getVisibility());
		assertFalse(main.getSharedPreferences("DHotelService", Context.MODE_PRIVATE).getBoolean("newOrNot", true));
	}

	@Test
	public void areaPickInTheRightBarReachesTheOpenSupplyList() {
		startMain();
		tab().findViewById(R.id.gohome_btn).performClick();
		main.findViewById(R.id.gy).performClick();
		Activity supply = tab();
		View rows = supply.findViewById(R.id.app_List);
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("全自动包装机")));

		supply.findViewById(R.id.right_btn).performClick();
		ListView areas = main.findViewById(R.id.address_list);
		// The right bar opens the other way, by exactly its own width.
		assertTrue(sliding.getScrollX() > 0);
		assertEquals(main.findViewById(R.id.sliding_tab_right).getWidth(), sliding.getScrollX());
		assertEquals("全国\n北京\n上海\n", AppHost.texts(areas));
		// Cleared so that the first supplyList request found below is the one sent after the pick.
		ApiServer.requests.clear();
		// Row 1 is "北京", so the list is asked again with provinceid "11".
		shadowOf(areas).performItemClick(1);
		assertEquals(0, sliding.getScrollX());
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("全自动包装机")));
		ApiServer.Request sent = ApiServer.requests.stream().filter(r -> r.path.equals("/app/supplyList.do"))
				.findFirst().get();
		assertEquals("2", sent.params.get("type"));
		assertEquals("11", sent.params.get("provinceid"));
		assertTrue(AppHost.texts(rows).contains("东北优质大米批发\n"));
		// The picked row keeps its check mark.
		assertEquals(View.VISIBLE, areas.getChildAt(1).findViewById(R.id.address_checked).getVisibility());
	}

	@Test
	public void areaListIsFilledAgainWhenTheMainScreenIsRecreated() {
		startMain();
		MainActivity.firstIn = 1; // so that startMain waits for the new instance's news list too
		startMain(); // a new instance, e.g. after rotation
		ListView areas = main.findViewById(R.id.address_list);
		// The refill may come after creation, so the test waits for the three rows.
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(areas).equals("全国\n北京\n上海\n")));
	}

	@Test
	public void backTwiceWithinFiveSecondsExits() {
		startMain();
		DHotelApplication.ISRUNNING = true;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.setField(main, "time", System.currentTimeMillis() - 5001); // that press was over 5 s ago
		main.dispatchKeyEvent(back);
		// A second press more than 5000 ms after the first only shows the toast again.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		// checkPermission allows everything else, so only exit throws.
		System.setSecurityManager(new SecurityManager() { // turns System.exit into an exception
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This third press comes within 5 s of the second, so it exits with status 0.
			main.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		// The activity finishes and ISRUNNING is cleared before the exit.
		assertTrue(main.isFinishing());
		assertFalse(DHotelApplication.ISRUNNING);
	}
}
