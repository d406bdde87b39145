/*
 * Exercises the merchant tab and the merchant detail screen against a local stub API server. setUp
 * points DHotelRestClient at the stub. Tests open screens through AppHost, wait with
 * AppHost.idleUntil until rows change, and check the parameters of the last recorded request for a
 * named call. Started activities are read from the shared ShadowApplication queue rather than
 * launched, so a tap's result is checked through its intent. The stub records requests in
 * ApiServer.requests, and tests clear that list before an action so that lastRequest and the
 * stream checks see only what that action sent.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privivel.activity.MainActivity;
import com.privivel.activity.MerchantDetailActivity;
import com.privivel.activity.MerchantListActivity;
import com.privivel.activity.ProductMapActivity;
import com.privivel.activity.SupplyDetailActivity;
import com.privivel.net.DHotelRestClient;
import com.privivel.stub.ApiServer;
import com.privivel.util.Myshared;
import com.privivel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The merchant tab and a merchant's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	/**
	 * Shadow of the application, whose queue of started intents the tests drain after each tap.
	 */
	private ShadowApplication app;

	@Before
	public void setUp() {
		AppHost.prepare();
		// Set in every setUp so that the screens' requests in these tests reach the stub server.
		DHotelRestClient.BASE_URL = ApiServer.BASE;
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void merchantTabListsMerchantsOpensOneAndFiltersByCategory() {
		MerchantListActivity list = openMerchantTab();
		String shown = AppHost.texts(list.getWindow().getDecorView());
		// The category header starts with 全部 and two categories. Both merchants are listed, and
		// the first one shows its description.
		assertTrue(shown, shown.contains("全部\n贸易公司\n生产厂家") && shown.contains("北京华农贸易有限公司")
				&& shown.contains("专营粮油、果蔬批发，产地直供。") && shown.contains("广州恒达机械制造厂"));
		// The initial load is sent with type 0; the search test shows that a search sends type 1.
		assertEquals("0", AppHost.lastRequest("merchantList").params.get("type"));

		// the pull-to-refresh header is position 0, so the second merchant is position 2
		XListView rows = list.findViewById(R.id.xListView);
		// Position and id are both 2. The detail intent must then carry the second merchant's id,
		// 102, as a string extra.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Intent started = app.getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("102", started.getStringExtra("id"));

		((ViewGroup) list.findViewById(R.id.img_container)).getChildAt(2).performClick();
		// The third category image filters the list. The wait ends when the first merchant has
		// left the rows, and the filtered request must carry categoryid 42.
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("北京华农贸易有限公司")));
		assertTrue(AppHost.texts(rows).contains("广州恒达机械制造厂"));
		assertEquals("42", AppHost.lastRequest("merchantList").params.get("categoryid"));

		// "all", or back from another tab, then the same category filters again
		list.findViewById(R.id.firsttitle).performClick();
		// 全部 brings the first merchant back, after which the same category must filter again.
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("北京华农贸易有限公司")));
		((ViewGroup) list.findViewById(R.id.img_container)).getChildAt(2).performClick();
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("北京华农贸易有限公司")));
		// The tab bar lives in the main window, so it is reached through the list's root view.
		// Leaving for the gy tab and coming back to sj reloads the unfiltered list.
		View main = rows.getRootView();
		main.findViewById(R.id.gy).performClick();
		main.findViewById(R.id.sj).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("北京华农贸易有限公司")));
		((ViewGroup) list.findViewById(R.id.img_container)).getChildAt(2).performClick();
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("北京华农贸易有限公司")));

		// a search, then the same category again
		list.getSearchBtn().performClick();
		// After the search has shown its match, the search button is tapped a second time before
		// the same category is tried again; that category must still filter.
		AppHost.search(list, "华农");
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("北京华农贸易有限公司")));
		list.getSearchBtn().performClick();
		((ViewGroup) list.findViewById(R.id.img_container)).getChildAt(2).performClick();
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("北京华农贸易有限公司")));
	}

	@Test
	public void searchShowsItsMatchesOrSaysNothingWasFound() {
		MerchantListActivity list = openMerchantTab();
		XListView rows = list.findViewById(R.id.xListView);
		list.getSearchBtn().performClick();
		AppHost.search(list, "华农");
		// A search for 华农 drops the other merchant and keeps the match, and it is sent with type
		// 1.
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("广州恒达机械制造厂")));
		assertTrue(AppHost.texts(rows).contains("北京华农贸易有限公司"));
		assertEquals("1", AppHost.lastRequest("merchantList").params.get("type"));

		// The search bar is still open, so a second query is typed directly.
		AppHost.search(list, "不存在的商家");
		TextView error = list.findViewById(R.id.tvError);
		// A query with no match shows tvError quoting the query, and the earlier match must also
		// be gone from the rows.
		assertTrue(AppHost.idleUntil(error::isShown));
		assertEquals("没有找到与“不存在的商家”相关的信息", error.getText().toString());
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("北京华农贸易有限公司")));
	}

	@Test
	public void loadMoreThatReturnsNothingAsksForTheSamePageNextAndAnAreaPickForPageOne() {
		MerchantListActivity list = openMerchantTab();
		XListView rows = list.findViewById(R.id.xListView);
		// The footer's content view loads the next page when tapped.
		View footer = rows.findViewById(R.id.xlistview_footer_content);
		// Counting toasts, rather than reading the latest text, lets each wait end only on a new
		// toast even when its text repeats an earlier one.
		int toasts = ShadowToast.shownToastCount();
		// Cleared so that lastRequest sees only the footer's request.
		ApiServer.requests.clear();
		footer.performClick();
		assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1));
		assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
		String shown = AppHost.texts(rows);
		// An empty page 2 leaves the first page's rows in place and toasts 已加载全部.
		assertTrue(shown, shown.contains("北京华农贸易有限公司") && shown.contains("广州恒达机械制造厂"));
		assertEquals("2", AppHost.lastRequest("merchantList").params.get("pageNo"));

		ApiServer.requests.clear();
		footer.performClick();
		assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2));
		// Because page 2 came back empty, the next footer tap asks for page 2 again rather than
		// page 3.
		assertEquals("2", AppHost.lastRequest("merchantList").params.get("pageNo"));

		// an area picked while the next page loads
		MainActivity.listareaMap.clear();
		// The shared area list is replaced with two known rows: 全国 with id 0 and 北京 with id 11.
		MainActivity.listareaMap.add(new HashMap<>(Map.of("全国", "0")));
		MainActivity.listareaMap.add(new HashMap<>(Map.of("北京", "11")));
		ApiServer.requests.clear();
		// The footer is tapped and, before its page arrives, the 北京 row is picked in the area list
		// of the main window.
		footer.performClick();
		ListView areas = rows.getRootView().findViewById(R.id.address_list);
		shadowOf(areas).performItemClick(1);
		assertTrue(AppHost.idleUntil(() -> ApiServer.requests.stream().anyMatch(r -> "11".equals(r.params.get("provinceid")))));
		// anyMatch is used because the footer's own request may also be recorded. The area request
		// must ask for page 1, since a new area starts the list over.
		assertTrue(ApiServer.requests.stream().anyMatch(r -> "11".equals(r.params.get("provinceid")) && "1".equals(r.params.get("pageNo"))));

		// and after a merchant's detail was opened and closed
		Instrumentation host = new Instrumentation(); // the tab's pause and resume around the detail
		// Pause, a cancelled result with request code 100, and resume; the area picker must still
		// work afterwards.
		host.callActivityOnPause(list);
		shadowOf(list).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
		host.callActivityOnResume(list);
		ApiServer.requests.clear();
		// Picking 全国 brings the second merchant back and sends provinceid 0.
		shadowOf(areas).performItemClick(0);
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("广州恒达机械制造厂")));
		assertEquals("0", AppHost.lastRequest("merchantList").params.get("provinceid"));

		// a page that fails is asked for again
		int failed = ShadowToast.shownToastCount();
		ApiServer.stop();
		try {
			footer.performClick();
			assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == failed + 1));
		} finally {
			// Restarted in finally even if the wait fails, so that later requests still reach the
			// stub.
			ApiServer.start();
		}
		ApiServer.requests.clear();
		footer.performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.lastRequest("merchantList") != null));
		// After the failed load the footer asks for page 2 again, so the page that failed is not
		// skipped.
		assertEquals("2", AppHost.lastRequest("merchantList").params.get("pageNo"));
	}

	@Test
	public void detailShowsTheMerchantAndCallsLocatesSharesAndOpensItsPage() {
		// Saved before the detail screen is built; the share button below is expected to be shown
		// and enabled.
		Myshared.saveData("wxapp_id", "wx5f2c91d0a3b7e410");
		MerchantDetailActivity detail = openDetail("101");
		String shown = AppHost.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("商家详情") && shown.contains("北京华农贸易有限公司")
				&& shown.contains("专营粮油、果蔬批发，产地直供。"));
		// The details request sends the intent's id as merchantid.
		assertEquals("101", AppHost.lastRequest("merchantDetails").params.get("merchantid"));

		// Calling first asks for confirmation in a dialog. Its positive button leads to
		// ACTION_CALL with the merchant's number, and the main looper is idled so that work queued
		// by the click runs before the queue is read.
		button(detail, "拨打电话").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62345678", call.getDataString());

		button(detail, "商家位置").performClick();
		Intent map = app.getNextStartedActivity();
		assertEquals(ProductMapActivity.class.getName(), map.getComponent().getClassName());
		// The location button passes the merchant's coordinates and address under the string keys
		// that ProductMapActivity reads in MapTest.
		assertEquals("116.310003", map.getStringExtra("longitude"));
		assertEquals("39.991957", map.getStringExtra("latitude"));
		assertEquals("北京市海淀区中关村大街1号", map.getStringExtra("address"));

		button(detail, "商家网页").performClick();
		// The web page is opened through a wrapping intent that carries the real VIEW intent in
		// EXTRA_INTENT.
		Intent page = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://b2b.shop.example/m/101", page.getDataString());

		Button share = detail.findViewById(R.id.right_btn);
		assertTrue(share.isShown() && share.isEnabled());
		// Sharing stores the merchant name as the title of the application's article and shows a
		// popup window.
		share.performClick();
		assertEquals("北京华农贸易有限公司", ((DHotelApplication) detail.getApplication()).article.getTitle());
		assertTrue(app.getLatestPopupWindow().isShowing());
	}

	@Test
	public void locationAndWebPageTappedBeforeTheDetailsArriveOpenNothing() {
		// the server has no details for this merchant, so none ever arrive
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailActivity.class).putExtra("id", "199");
		// Built directly instead of through openDetail, whose wait for a title would never end
		// here.
		MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
		button(detail, "商家位置").performClick();
		button(detail, "商家网页").performClick();
		// With no details loaded, neither button starts anything, and the latest toast is 该商家暂无网页.
		assertNull(app.getNextStartedActivity());
		assertEquals("该商家暂无网页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailTabsListTheMerchantsOwnSuppliesAndPurchases() {
		MerchantDetailActivity detail = openDetail("102");
		// One list view serves both the supply tab and the purchase tab.
		XListView rows = detail.findViewById(R.id.app_List);
		detail.findViewById(R.id.merchant_middle).performClick();
		// The middle tab loads this merchant's supplies, requested with mid 102. A supply of
		// another merchant must not appear.
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("果蔬清洗机")));
		String shown = AppHost.texts(rows);
		assertTrue(shown, shown.contains("全自动包装机") && !shown.contains("东北优质大米批发"));
		assertEquals("102", AppHost.lastRequest("supplyList").params.get("mid"));
		// Child 0 is the pull-to-refresh header, so child 1 is the first supply. Its id 203 and
		// pageType 2 travel as int extras.
		rows.getChildAt(1).performClick();
		Intent supply = app.getNextStartedActivity();
		assertEquals(SupplyDetailActivity.class.getName(), supply.getComponent().getClassName());
		assertEquals(203, supply.getIntExtra("id", 0));
		assertEquals(2, supply.getIntExtra("pageType", 0));
		// the supplies' next page (none more), then the purchase tab starts again at page 1
		TextView refreshTime = detail.findViewById(R.id.xlistview_header_time);
		// The header time is blanked so that the wait can end when the next load sets it again;
		// that load must have asked for page 2.
		refreshTime.setText("");
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(AppHost.idleUntil(() -> refreshTime.length() > 0));
		assertEquals("2", AppHost.lastRequest("supplyList").params.get("pageNo"));

		// Switching to purchases starts again at page 1, even though the supplies had reached page
		// 2, and a purchase of another merchant must not appear.
		detail.findViewById(R.id.merchant_right).performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("求购包装薄膜")));
		shown = AppHost.texts(rows);
		assertTrue(shown, shown.contains("求购不锈钢板材") && !shown.contains("求购大米抛光机"));
		assertEquals("102", AppHost.lastRequest("askbuyList").params.get("mid"));
		assertEquals("1", AppHost.lastRequest("askbuyList").params.get("pageNo"));

		detail.findViewById(R.id.merchant_left).performClick();
		// The left tab shows the introduction and hides the shared list.
		assertTrue(detail.findViewById(R.id.merchant_detail_tv_intro).isShown());
		assertFalse(rows.isShown());
	}

	private static MerchantListActivity openMerchantTab() {
		// Waits until the second merchant shows, so each test starts with the full first page.
		MerchantListActivity list = (MerchantListActivity) AppHost.openTab(R.id.sj);
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(list.findViewById(R.id.xListView)).contains("广州恒达机械制造厂")));
		return list;
	}

	private static MerchantDetailActivity openDetail(String id) {
		// Waits until the title has text, which shows that the details reply has been displayed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailActivity.class).putExtra("id", id);
		MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
		TextView title = detail.findViewById(R.id.purchase_tv_titlename);
		assertTrue(AppHost.idleUntil(() -> title.getText().length() > 0));
		return detail;
	}

	private static View button(MerchantDetailActivity detail, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the given text, ignoring case, so
		// labels are skipped and the first Button found is returned.
		detail.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button) {
				return view;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
