/*
 * Checks the supply and purchase tabs opened through AppHost, and SupplyDetailActivity, against
 * the stub ApiServer: what the lists and details show, which screens their taps start, and the
 * parameters each request carried. Paging, area, category and search state are verified through
 * the request log by sent, which pulls one parameter from the requests to one endpoint in arrival
 * order. Tests that change ApiServer.data restore it in finally. Helpers that run once per tab
 * clear the log afterwards, so the next tab's sequence starts empty.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.privivel.activity.MainActivity;
import com.privivel.activity.MerchantDetailActivity;
import com.privivel.activity.SupplyDetailActivity;
import com.privivel.model.Article;
import com.privivel.stub.ApiServer;
import com.privivel.util.Myshared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The supply and purchase tabs of MainActivity and their detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SupplyPurchaseTest {
	/**
	 * The application's shadow, used to read the intents the screens start.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		AppHost.prepare();
		// The request log is static across tests, so it is emptied before each one.
		ApiServer.requests.clear();
	}

	@Test
	public void supplyTabListsOffersCallsAndOpensTheDetail() {
		Activity supply = openTab(R.id.gy, "全自动包装机");
		String texts = AppHost.texts(supply.getWindow().getDecorView());
		assertTrue(texts, texts.contains("全部\n农副产品\n机械设备\n"));
		assertTrue(texts, texts.contains("东北优质大米批发\n头条\n价格：4.5元/公斤\n"));
		// Type 0 is what the unfiltered list sends; area, category and search requests send other
		// values (see pages).
		assertEquals(Arrays.asList("0"), sent("supplyList", "type"));

		// The call button shows a dialog with the supplier and number first, rather than dialing
		// at once.
		row(supply, "新鲜苹果供应").findViewById(R.id.purchase_btn_call).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("北京华农贸易有限公司：01062345678"));
		// Tapping the row itself opens offer 202 as a supply, with pageType 2.
		row(supply, "新鲜苹果供应").performClick();
		assertDetail(202, 2);
	}

	@Test
	public void purchaseTabListsRequestsAndOpensTheDetail() {
		Activity purchase = openTab(R.id.qg, "求购包装薄膜");
		String texts = AppHost.texts(purchase.getWindow().getDecorView());
		assertTrue(texts, texts.contains("全部\n原料求购\n设备求购\n"));
		assertTrue(texts, texts.contains("求购不锈钢板材\n价格：16元/公斤\n数量：30吨\n"));
		assertEquals(Arrays.asList("0"), sent("askbuyList", "type"));
		row(purchase, "求购不锈钢板材").performClick();
		// A purchase detail is opened with pageType 1.
		assertDetail(302, 1);
	}

	@Test
	public void supplyDetailShowsTheOfferAndOpensItsSupplier() {
		// With a WeChat id stored the share button is shown, which assertShared needs.
		Myshared.saveData("wxapp_id", "wx1");
		SupplyDetailActivity detail = openDetail(201, 2, "东北优质大米批发");
		String texts = AppHost.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("价格：4.5元/公斤\n"));
		assertTrue(texts, texts.contains("地址：北京市海淀区中关村大街1号\n供应商：北京华农贸易有限公司\n"));
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.menu_for_scenic_vp)).getAdapter().getCount());
		// The description HTML is loaded as is, tags included, not reduced to text.
		assertEquals("<p>当季新米，产地直供。</p>", shadowOf((WebView) detail.findViewById(R.id.supplyDescription))
				.getLastLoadDataWithBaseURL().data);
		assertEquals(Arrays.asList("201"), sent("supplyDetails", "supplyid"));

		detail.findViewById(R.id.call).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("010-62345678：01062345678"));
		// The supplier link passes the merchant id as a String extra, while the detail itself was
		// opened with an int id.
		detail.findViewById(R.id.supplierNumber).performClick();
		Intent merchant = app.getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("101", merchant.getStringExtra("id"));
		assertShared(detail, 201, 2);
	}

	@Test
	public void purchaseDetailShowsQuantityAndPurchaser() {
		Myshared.saveData("wxapp_id", "wx1");
		SupplyDetailActivity detail = openDetail(302, 1, "求购不锈钢板材");
		String texts = AppHost.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("价格：16元/公斤\n数量：30吨\n"));
		assertTrue(texts, texts.contains("求购商：广州恒达机械制造厂\n"));
		assertTrue(texts, texts.contains("求购描述"));
		// A purchase has no picture pager.
		assertEquals(View.GONE, detail.findViewById(R.id.menu_for_scenic_vp).getVisibility());
		assertEquals(Arrays.asList("302"), sent("askbuyDetails", "askbuyid"));
		// A purchase is shared with type 3, although its detail was opened with pageType 1.
		assertShared(detail, 302, 3);
	}

	@Test
	public void detailWithoutAModifyTimeStillShows() throws Exception {
		// modifytime is removed from the second supply, opened below as 202, and the removed value
		// is put back in finally. The detail must still finish loading, shown by its share button
		// becoming enabled.
		JSONObject offer = ApiServer.data.getJSONArray("supplies").getJSONObject(1);
		Object time = offer.remove("modifytime");
		try {
			SupplyDetailActivity detail = openDetail(202, 2, "新鲜苹果供应");
			assertTrue(AppHost.idleUntil(() -> detail.findViewById(R.id.right_btn).isEnabled()));
		} finally {
			offer.put("modifytime", time);
		}
	}

	@Test
	public void areaAndSearchPagesKeepTheirFilterAndAllReturnsToTheFullList() throws Exception {
		// Two areas are put in the static list, so item 1 of address_list is 北京 with provinceid
		// 11.
		MainActivity.listareaMap.clear();
		MainActivity.listareaMap.add(new HashMap<>(Map.of("全国", "0")));
		MainActivity.listareaMap.add(new HashMap<>(Map.of("北京", "11")));
		// Each table gets ten copies of its first row. A page of 10 plus page 2 then gives 14
		// supplies and 13 requests in all, and 12 and 11 in 北京.
		pages(R.id.gy, "supplies", "supplyList", "全自动包装机", "新鲜苹果供应", 14, 12);
		pages(R.id.qg, "askbuys", "askbuyList", "求购包装薄膜", "求购不锈钢板材", 13, 11);
	}

	/** Ten more of the first row (北京, 大米); page 2, a detail and back, 北京 and its page 2, 大米 and its page 2, 全部. */
	private void pages(int tabId, String table, String name, String shown, String row, int all, int area) throws Exception {
		Object rows = ApiServer.data.get(table);
		// Copying through toString gives a separate array, so the original rows object stays
		// untouched for the restore in finally.
		JSONArray more = new JSONArray(rows.toString());
		for (int i = 0; i < 10; i++)
			more.put(more.get(0));
		ApiServer.data.put(table, more);
		try {
			Activity list = openTab(tabId, shown);
			loadMore(list, all);
			row(list, row).performClick();
			// A bare Instrumentation runs onPause, a cancelled result for request code 100, and
			// onResume, as a return from the detail would. The request log below shows no reload
			// caused by it.
			Instrumentation host = new Instrumentation(); // the tab's pause and resume around the detail
			host.callActivityOnPause(list);
			shadowOf(list).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
			host.callActivityOnResume(list);
			// address_list is a static field of MainActivity, read by reflection; its item 1 is
			// 北京.
			shadowOf((ListView) ReflectionHelpers.getStaticField(MainActivity.class, "address_list")).performItemClick(1);
			assertTrue(AppHost.idleUntil(() -> count(list) == 10));
			loadMore(list, area);
			list.findViewById(R.id.search_btn).performClick();
			AppHost.search(list, "大米");
			// Searching 大米 gives 10 rows, and its page 2 brings the total to 11.
			assertTrue(AppHost.idleUntil(() -> count(list) == 10));
			loadMore(list, 11);
			list.findViewById(R.id.search_btn).performClick();
			// firsttitle is the 全部 entry, which returns to the unfiltered list.
			list.findViewById(R.id.firsttitle).performClick();
			assertTrue(AppHost.idleUntil(() -> count(list) == 10));
		} finally {
			ApiServer.data.put(table, rows);
		}
		// Seven requests in order: full list pages 1 and 2, 北京 pages 1 and 2, search pages 1 and
		// 2, then 全部. type runs 0, 2 for the area, 1 for the search and back to 0. Only the area
		// requests carry provinceid 11.
		assertEquals(Arrays.asList("1", "2", "1", "2", "1", "2", "1"), sent(name, "pageNo"));
		assertEquals(Arrays.asList("0", "0", "2", "2", "1", "1", "0"), sent(name, "type"));
		assertEquals(Arrays.asList("0", "0", "11", "11", "0", "0", "0"), sent(name, "provinceid"));
		// Cleared so the second tab's sequence starts empty.
		ApiServer.requests.clear();
	}

	@Test
	public void loadMoreThatReturnsNothingKeepsTheRowsAndAsksForThatPageAgain() {
		for (int tab : new int[] { R.id.gy, R.id.qg }) {
			Activity list = openTab(tab, tab == R.id.gy ? "全自动包装机" : "求购包装薄膜");
			String name = tab == R.id.gy ? "supplyList" : "askbuyList";
			for (int i = 0; i < 2; i++) {
				ShadowToast.reset();
				// The server has nothing past page 1. Each footer tap shows the all-loaded toast,
				// and the toast is reset between taps so the second one is seen afresh.
				list.findViewById(R.id.xlistview_footer_content).performClick();
				assertTrue(AppHost.idleUntil(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast())));
			}
			// pageNo 1 comes from opening the tab, then 2 twice, because an empty reply does not
			// advance the page.
			assertEquals(Arrays.asList("1", "2", "2"), sent(name, "pageNo"));
			String texts = AppHost.texts(list.getWindow().getDecorView());
			assertTrue(texts, texts.contains(tab == R.id.gy ? "东北优质大米批发" : "求购大米抛光机"));
			// The rows stay, and no empty-state message replaces them.
			assertFalse(texts, texts.contains("暂无信息"));
		}
	}

	@Test
	public void categoryTabEmptyAndNotFoundMessages() throws Exception {
		categoryEmptyAndNotFound(R.id.gy, "supplyList", "supplies", "21", "22", "全自动包装机", "东北优质大米批发");
		categoryEmptyAndNotFound(R.id.qg, "askbuyList", "askbuys", "31", "32", "求购大米抛光机", "求购不锈钢板材");
	}

	/** Taps the second category (shown stays, hidden goes), then the first with no data, then searches in vain. */
	private void categoryEmptyAndNotFound(int tabId, String name, String table, String firstId, String categoryId,
			String shown, String hidden) throws Exception {
		Activity list = openTab(tabId, shown);
		ViewGroup tabs = list.findViewById(R.id.img_container);
		// Child 2 is the second category and child 1 the first, as the categoryid order asserted
		// below shows.
		tabs.getChildAt(2).performClick();
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(list.getWindow().getDecorView()).contains(hidden)));
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains(shown));

		Object rows = ApiServer.data.get(table);
		// With an empty array the first category returns nothing, so the error panel says 暂无信息.
		// The rows are put back in finally.
		ApiServer.data.put(table, new JSONArray());
		try {
			tabs.getChildAt(1).performClick();
			assertEquals("暂无信息", error(list));
		} finally {
			ApiServer.data.put(table, rows);
		}

		list.findViewById(R.id.search_btn).performClick();
		AppHost.search(list, "钢琴");
		// A search with no hits names the term in the message.
		assertEquals("没有找到与“钢琴”相关的信息", error(list));
		// Four requests: opening (type 0, categoryid 0), the two category taps (type 2 with the
		// second then the first id, such as 22 then 21 for supplies), and the search (type 1,
		// categoryid 0).
		assertEquals(Arrays.asList("0", "2", "2", "1"), sent(name, "type"));
		assertEquals(Arrays.asList("0", categoryId, firstId, "0"), sent(name, "categoryid"));
		ApiServer.requests.clear();
	}

	@Test
	public void twoColumnSupplyStyleShowsTwoOffersARow() {
		// supplystyle 2 in the DHotelService preferences lays the supply list out two offers a
		// row.
		RuntimeEnvironment.getApplication().getSharedPreferences("DHotelService", Context.MODE_PRIVATE).edit()
				.putInt("supplystyle", 2).commit();
		Activity supply = openTab(R.id.gy, "果蔬清洗机");
		View second = row(supply, "果蔬清洗机");
		// The row holding 果蔬清洗机 begins with its left cell's text; the right cell's image opens
		// offer 204.
		assertTrue(AppHost.texts(second).startsWith("头条\n全自动包装机\n38000元/台\n"));
		second.findViewById(R.id.supply_siv_image_b).performClick();
		assertDetail(204, 2);

		supply.findViewById(R.id.search_btn).performClick();
		AppHost.search(supply, "大米"); // one offer: the right cell of the last row stays empty
		assertTrue(AppHost.idleUntil(() -> !AppHost.texts(supply.getWindow().getDecorView()).contains("果蔬清洗机")));
		// With a single offer, the last row's right cell is INVISIBLE, so it keeps its space
		// instead of being GONE.
		assertEquals(View.INVISIBLE, row(supply, "东北优质大米批发").findViewById(R.id.supply_rl_b).getVisibility());
	}

	// helpers

	private Activity openTab(int tabId, String lastTitle) {
		Activity tab = AppHost.openTab(tabId);
		// The title appearing means the list's first page has loaded.
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(tab.getWindow().getDecorView()).contains(lastTitle)));
		return tab;
	}

	private SupplyDetailActivity openDetail(int id, int pageType, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyDetailActivity.class)
				.putExtra("id", id).putExtra("pageType", pageType);
		SupplyDetailActivity detail = Robolectric.buildActivity(SupplyDetailActivity.class, intent).setup().get();
		assertTrue(AppHost.idleUntil(() -> AppHost.texts(detail.getWindow().getDecorView()).contains(title)));
		return detail;
	}

	/** The error panel's text once it shows. */
	private static String error(Activity list) {
		TextView error = list.findViewById(R.id.tvError);
		// Waits for the panel to show before reading its text.
		assertTrue(AppHost.idleUntil(() -> list.findViewById(R.id.error_layout).isShown()));
		return error.getText().toString();
	}

	private static void loadMore(Activity list, int rows) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Waits until the row count reaches the expected total after the footer tap.
		assertTrue(AppHost.idleUntil(() -> count(list) == rows));
	}

	/** The list's rows (offers or requests), without its header and footer. */
	private static int count(Activity list) {
		ListView lv = list.findViewById(R.id.app_List);
		// The adapter also counts header and footer views, such as the load-more footer, so they
		// are subtracted.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(Activity list, String text) {
		ListView lv = list.findViewById(R.id.app_List);
		// Only the child views that are currently laid out are searched, so a row scrolled off
		// screen is not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (AppHost.texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private void assertDetail(int id, int pageType) {
		Intent intent = app.getNextStartedActivity();
		assertEquals(SupplyDetailActivity.class.getName(), intent.getComponent().getClassName());
		// A missing extra reads as 0, which fails the comparison.
		assertEquals(id, intent.getIntExtra("id", 0));
		assertEquals(pageType, intent.getIntExtra("pageType", 0));
	}

	/** The share button hands PopuWindowShare the article: its id and type (2 supply, 3 purchase). */
	private static void assertShared(Activity detail, int id, int type) {
		detail.findViewById(R.id.right_btn).performClick();
		// The share click leaves the article on the application object, where it is read back.
		Article article = ((DHotelApplication) detail.getApplication()).article;
		assertEquals(id, article.getId());
		assertEquals(type, article.getType());
	}

	/** The values of one parameter in the requests the server received for name, oldest first. */
	private static List<String> sent(String name, String key) {
		List<String> values = new ArrayList<String>();
		for (ApiServer.Request request : ApiServer.requests) {
			// Matches the exact path /app/<name>.do; a request without the key adds null.
			if (request.path.equals("/app/" + name + ".do")) {
				values.add(request.params.get(key));
			}
		}
		return values;
	}
}
