/*
 * Drives the news list tab and the news detail against ApiServer, checking both what is requested
 * and what is shown. Each test builds its screens with Robolectric and waits with
 * AppHost.idleUntil until the expected rows or texts appear. Shown rows are counted by view id
 * under the list container, and request parameters are read from the last matching request that
 * ApiServer recorded.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privivel.activity.InformationDetailActivity;
import com.privivel.activity.InformationListActivity1;
import com.privivel.activity.MainActivity;
import com.privivel.net.DHotelRestClient;
import com.privivel.stub.ApiServer;
import com.privivel.util.Myshared;
import com.privivel.util.Utils;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The news list (the information tab) and the news detail. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
	private static final String FIRST = "春季农产品交易会在京开幕";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
		// Static settings outlive a single test, so the client's base address,
		// MainActivity.firstIn and the recorded requests are reset before each test.
		DHotelRestClient.BASE_URL = ApiServer.BASE;
		MainActivity.firstIn = 0;
		ApiServer.requests.clear();
	}

	@Test
	public void newsTabShowsCategoriesAdvertsAndHeadlinesAndRowOpensDetail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity opens on the news tab, hosted as its current local activity.
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof InformationListActivity1);
		assertTrue(AppHost.idleUntil(() -> count(tab, R.id.zx_item2_title) > 0));
		// The category strip shows its four labels in order, one per line as AppHost.texts joins
		// them.
		assertEquals("头条\n行业动态\n政策法规\n展会信息\n", AppHost.texts(tab.findViewById(R.id.img_container)));
		assertEquals(FIRST, ((TextView) tab.findViewById(R.id.list_line_pageText)).getText().toString());
		// ten headlines, nine a page: the footer loader shows
		assertEquals(9, count(tab, R.id.zx_item2_title));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.foot_pull_to_refresh_header).getVisibility());
		assertEquals("3", AppHost.lastRequest("informationList").params.get("type"));

		// Tapping the first row must start the detail screen with that row's id, title and picture
		// address as extras.
		row(tab, 0).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(InformationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("infomationid", 0));
		assertEquals(FIRST, detail.getStringExtra("title"));
		assertEquals("http://b2b.shop.example/pic/news1.png", detail.getStringExtra("showpic"));
	}

	@Test
	public void titleSearchWithoutMatchSaysNothingFound() throws Exception {
		InformationListActivity1 tab = list();
		tab.getSearchBtn().performClick();
		AppHost.search(tab, "无此资讯");
		// The expected message is the resource's format filled in with the query.
		String message = String.format(app.getString(R.string.can_not_find_anything), "无此资讯");
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(tab.findViewById(R.id.error_layout)).contains(message)));
		assertEquals("1", AppHost.lastRequest("informationList").params.get("type"));
		// the app sends the text URL-encoded once more, which the server decodes
		assertEquals(URLEncoder.encode("无此资讯", "UTF-8"), AppHost.lastRequest("informationList").params.get("title"));
		assertEquals(0, count(tab, R.id.zx_item2_title));
	}

	@Test
	public void categoryTabListsItsNews() {
		InformationListActivity1 tab = list();
		((ViewGroup) tab.findViewById(R.id.img_container)).getChildAt(1).performClick(); // 行业动态
		assertTrue(AppHost.idleUntil(() -> count(tab, R.id.zx_item2_title) == 6));
		// A category list asks with type 2 and that category's id.
		assertEquals("2", AppHost.lastRequest("informationList").params.get("type"));
		assertEquals("1", AppHost.lastRequest("informationList").params.get("categoryid"));
		// The rows must come from the category alone: one of its news items is listed, and a
		// headline-only item is not.
		assertTrue(AppHost.texts(tab.findViewById(R.id.linlayout)).contains("蔬菜批发市场成交活跃"));
		assertFalse(AppHost.texts(tab.findViewById(R.id.linlayout)).contains("小微企业税费减免政策延续"));
		// Six rows, fewer than a full page of nine, leave the footer loader hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.foot_pull_to_refresh_header).getVisibility());
	}

	@Test
	public void afterASearchTappingTheActiveTabShowsItsListAgain() {
		InformationListActivity1 tab = list();
		searchNothing(tab);
		// Tapping the already active headline view after a search must bring its rows back instead
		// of keeping the empty result.
		tab.findViewById(R.id.firsttitle).performClick(); // the headline view was active
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(tab.findViewById(R.id.linlayout)).contains(FIRST)));

		View category = ((ViewGroup) tab.findViewById(R.id.img_container)).getChildAt(1);
		category.performClick();
		assertTrue(AppHost.idleUntil(() -> count(tab, R.id.zx_item2_title) == 6));
		// The same must hold for a category view: search, then tap the active category again.
		searchNothing(tab);
		category.performClick();
		assertTrue(AppHost.idleUntil(() -> count(tab, R.id.zx_item2_title) == 6));
	}

	@Test
	public void closingTheNewsListStopsTheCarouselTimer() {
		ActivityController<InformationListActivity1> screen = Robolectric.buildActivity(InformationListActivity1.class).setup();
		// The carousel task is read from a private field by name, so renaming asyncTask breaks
		// this test; the wait lasts until the field is set.
		assertTrue(AppHost.idleUntil(() -> ReflectionHelpers.getField(screen.get(), "asyncTask") != null)); // two adverts
		AsyncTask<?, ?, ?> timer = ReflectionHelpers.getField(screen.get(), "asyncTask");
		screen.pause().stop().destroy();
		assertTrue(timer.isCancelled());
	}

	@Test
	public void footerLoadsNextPageThenAnEmptyPageKeepsTheRows() {
		InformationListActivity1 tab = list();
		pullFooter(tab);
		// The second page adds one row to the nine, and its request carries pageNo 2.
		assertTrue(AppHost.idleUntil(() -> count(tab, R.id.zx_item2_title) == 10));
		assertEquals("2", AppHost.lastRequest("informationList").params.get("pageNo"));
		assertEquals(0, tab.findViewById(R.id.main_pull_refresh_view).getScrollY()); // the footer closed

		pullFooter(tab);
		// A third page that comes back empty shows the all-loaded toast and must leave the ten
		// rows in place.
		assertTrue(AppHost.idleUntil(() -> app.getString(R.string.pull_to_refresh_all).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("3", AppHost.lastRequest("informationList").params.get("pageNo"));
		assertEquals(10, count(tab, R.id.zx_item2_title));
	}

	/** Style 1, the default, is the first test's. */
	@Test
	public void storedStylePicksTheRows() {
		// The style is stored before list() builds the screen, and the new screen is expected to
		// use it.
		app.getSharedPreferences("DHotelService", Context.MODE_PRIVATE).edit().putInt("informationstyle", 2).commit();
		InformationListActivity1 style2 = list();
		// two halves, then one full row, in turn
		assertEquals(6, count(style2, R.id.zx_item3_style2_title));
		// Nine items in turns of 2 + 1 make three turns: 6 half rows and 3 full rows.
		assertEquals(3, count(style2, R.id.zx_item3_style1_title));
		assertEquals(0, count(style2, R.id.zx_item2_title));

		app.getSharedPreferences("DHotelService", Context.MODE_PRIVATE).edit().putInt("informationstyle", 3).commit();
		InformationListActivity1 style3 = list();
		assertEquals(9, count(style3, R.id.zx_item1_title));
		assertEquals(0, count(style3, R.id.zx_item2_title));
	}

	@Test
	public void detailShowsTitleDateAndBodyAndShareOnlyWithAKey() {
		InformationDetailActivity detail = detail();
		assertTrue(AppHost.idleUntil(() -> FIRST.equals(text(detail, R.id.article_detail_title))));
		// The expected date text is made with the app's own Utils.getDate from the same value.
		assertEquals(Utils.getDate(1718000000), text(detail, R.id.article_detail_time));
		WebView body = detail.findViewById(R.id.article_detail_wv);
		// The body goes into the WebView through loadDataWithBaseURL, which the shadow records.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("今日在北京开幕"));
		assertEquals("1", AppHost.lastRequest("infoDetails").params.get("infoid"));
		// Without a stored wxapp_id the share button stays hidden; a detail built after saving one
		// shows it.
		assertEquals(View.GONE, detail.findViewById(R.id.right_btn).getVisibility());

		Myshared.saveData("wxapp_id", "wx5f2c91d0a3b7e410");
		assertEquals(View.VISIBLE, detail().findViewById(R.id.right_btn).getVisibility());
	}

	@Test
	public void detailWithTheServerDownShowsTheErrorPanelAndRetryShowsTheNews() {
		// The server is stopped so that the request fails. The finally block starts it again even
		// if an assertion fails, so the retry and later tests can reach it.
		ApiServer.stop();
		InformationDetailActivity detail;
		try {
			detail = detail();
			assertTrue(AppHost.idleUntil(() -> detail.findViewById(R.id.error_layout).isShown()));
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			// After the failure the loading panel is gone, and only the error panel with its retry
			// button remains.
			assertEquals(View.GONE, detail.findViewById(R.id.loading_layout).getVisibility());
			assertTrue(detail.findViewById(R.id.re_try_btn).isShown());
		} finally {
			ApiServer.start();
		}
		detail.findViewById(R.id.re_try_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> FIRST.equals(text(detail, R.id.article_detail_title))));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the panel fades out
		// After two seconds of looper time, the scroll view with the news is shown and the error
		// panel is not.
		assertTrue(detail.findViewById(R.id.myscroll).isShown());
		assertFalse(detail.findViewById(R.id.error_layout).isShown());
	}

	/**
	 * A detail screen for the first headline, built with the same extras that a list row passes.
	 */
	private static InformationDetailActivity detail() {
		Intent intent = new Intent().putExtra("title", FIRST).putExtra("infomationid", 1)
				.putExtra("showpic", "http://b2b.shop.example/pic/news1.png");
		return Robolectric.buildActivity(InformationDetailActivity.class, intent).setup().get();
	}

	/** The news list as its tab starts it, once its first rows are shown. */
	private static InformationListActivity1 list() {
		InformationListActivity1 tab = Robolectric.buildActivity(InformationListActivity1.class).setup().get();
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(tab.findViewById(R.id.linlayout)).contains(FIRST)));
		return tab;
	}

	/** A search that finds nothing, then the search box closed again, as before a tab is tapped. */
	private static void searchNothing(InformationListActivity1 tab) {
		tab.getSearchBtn().performClick();
		AppHost.search(tab, "无此资讯");
		assertTrue(AppHost.idleUntil(() -> tab.findViewById(R.id.error_layout).isShown()));
		tab.getSearchBtn().performClick();
	}

	/** The user's pull up at the end of the list, then the 100 ms the list waits before asking. */
	private static void pullFooter(InformationListActivity1 tab) {
		// Requests are cleared so that the page number read afterwards belongs to this pull.
		ApiServer.requests.clear();
		ScrollView scroll = tab.findViewById(R.id.scrollView);
		// Scrolling the ScrollView to its end puts the list at the bottom, where an upward pull
		// reaches the footer.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		View pull = tab.findViewById(R.id.main_pull_refresh_view);
		// A down at y 400, moves to 300, 200 and 100, and an up at 100: a 300 px upward drag in
		// all.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 300; y >= 100; y -= 100) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View row(Activity tab, int index) {
		return ((ViewGroup) tab.findViewById(R.id.linlayout)).getChildAt(index);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int count(Activity activity, int id) {
		// Counting starts at the list container, so matching ids elsewhere on the screen are
		// ignored.
		return count(activity.findViewById(R.id.linlayout), id);
	}

	private static int count(View view, int id) {
		// The view itself counts when its id matches, then each child subtree is added
		// recursively.
		int n = view.getId() == id ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += count(((ViewGroup) view).getChildAt(i), id);
			}
		}
		return n;
	}
}
