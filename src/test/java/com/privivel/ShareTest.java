/*
 * Exercises sharing from the detail screens: the popup opened by the right button, ShareActivity's
 * posting to the two weibo services, and the Web activity that shows the OAuth login page.
 * storeKeys writes the server's share keys, or empty strings, into Myshared. The popup then lists
 * rows only for the services whose keys are present, and with none stored the share button is
 * hidden. Tests that post directly first place an Article on DHotelApplication, as the popup
 * would. Outcomes are read from started intents, toasts, log lines and stored preferences.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privivel.activity.InformationDetailActivity;
import com.privivel.activity.MerchantDetailActivity;
import com.privivel.activity.ShareActivity;
import com.privivel.activity.SupplyDetailActivity;
import com.privivel.activity.Web;
import com.privivel.model.Article;
import com.privivel.stub.ApiServer;
import com.privivel.util.Myshared;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The share popup, ShareActivity and Web, and the popup's rows following the stored keys. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static final String NEWS = "春季农产品交易会在京开幕";
	private static final String NEWS_PIC = "http://b2b.shop.example/pic/news1.png";
	/**
	 * A callback URL in the app's own scheme that carries a request token and a verifier, as the
	 * login page would redirect to.
	 */
	private static final String CALLBACK = "ebusinessschema://tencent?oauth_token=request-801420583-1&oauth_verifier=123456";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@Test
	public void newsShareListsPlatformsAndSinaOpensShareActivity() throws Exception {
		storeKeys(true, true, true);
		ListView rows = openShare(newsDetail());
		// The rows come in a fixed order: Sina, Tencent, then the two WeChat targets.
		assertEquals("新浪微博\n腾讯微博\n微信\n微信朋友圈\n", AppHost.texts(rows));
		click(rows, 0);
		Intent share = nextStarted();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The platform travels as the intent's data string, not as an extra.
		assertEquals("sina", share.getDataString());
		// Choosing the Sina row stores the access token in Myshared before ShareActivity opens.
		assertEquals("token-3852040312", Myshared.getString("accessToken", ""));
	}

	/** The Tencent row hands the stored keys to OAuth and opens the login page in Web. */
	@Test
	public void merchantShareTencentOpensAuthorizePage() throws Exception {
		storeKeys(true, true, true);
		ListView rows = openShare(Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("id", "101")).setup().get());
		click(rows, 1);
		Intent web = nextStarted();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		// Only the prefix is compared, so the token's end and any further query parameters may
		// vary.
		assertTrue(web.getStringExtra("path").startsWith("http://open.t.qq.com/cgi-bin/authorize?oauth_token=request-801420583-"));
	}

	/** Real bitmaps, as on a device: a recycled thumbnail source fails the second share. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void supplyShareToWeChatNeedsItInstalledThenSendsWebPage() throws Exception {
		// Only the WeChat id is stored, so the popup offers just the two WeChat rows.
		storeKeys(false, false, true);
		ListView rows = openShare(Robolectric.buildActivity(SupplyDetailActivity.class,
				new Intent().putExtra("id", 201).putExtra("pageType", 2)).setup().get());
		assertEquals("微信\n微信朋友圈\n", AppHost.texts(rows));
		click(rows, 1);
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering a package named com.tencent.mm with the shadow package manager is enough for
		// the installed check to pass.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		// Row 0 sends to a chat session and row 1 to the timeline. Both carry the quoted title, a
		// link ending in sharetype and infoid, and a non-empty thumbnail.
		for (int row = 0; row < 2; row++) {
			click(rows, row);
			Intent sent = nextStarted();
			assertEquals("com.tencent.mm", sent.getPackage());
			assertEquals(row == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline,
					sent.getIntExtra("scene", -1));
			assertEquals("\"东北优质大米批发\"", sent.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("sharetype=2&infoid=201"));
			assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
		}
		// a picture already of the thumbnail's size
		((DHotelApplication) app).article.setShowpic("http://b2b.shop.example/pic/thumb150.png");
		// A third share with a picture already at thumbnail size must still produce a thumbnail.
		// Under native graphics, a bitmap recycled by the earlier shares would fail here.
		click(rows, 0);
		assertTrue(nextStarted().getByteArrayExtra("thumbData").length > 0);
	}

	@Test
	public void shareActivityCountsAndPostsToSina() {
		// as PopuWindowShare leaves it: the article and the Sina token
		sharedArticle();
		// The access token is set on the Weibo singleton because this test skips the popup that
		// would set it.
		Weibo.getInstance().setAccessToken(new AccessToken("token-3852040312", "sina-secret-0312"));
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().setData(Uri.parse("sina")))
				.setup().get();
		EditText text = share.findViewById(R.id.weibo_content);
		TextView count = share.findViewById(R.id.weibo_count);
		String words = "我在商家黄页客户端查看" + NEWS + ",下载地址:http://app.download.example/app-1001";
		assertEquals(words, text.getText().toString());
		// The counter shows 140 minus the text's length. With 150 characters it reads -10 and is
		// not clamped at zero.
		assertEquals("还可以输入" + (140 - words.length()) + "字", count.getText().toString());
		assertEquals(View.VISIBLE, share.findViewById(R.id.food_item_img).getVisibility());
		// new char[150] holds 150 NUL characters, and replace turns each into the same character.
		text.setText(new String(new char[150]).replace('\0', '好'));
		assertEquals("还可以输入-10字", count.getText().toString());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the send only shows a toast. The saved NetworkInfo is put back
		// before the second send.
		shadowOf(cm).setActiveNetworkInfo(null);
		share.findViewById(R.id.go).performClick();
		AppHost.idleUntil(() -> true);
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		share.findViewById(R.id.go).performClick();
		assertTrue(AppHost.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful post finishes the activity.
		assertTrue(share.isFinishing());
	}

	/** The Tencent callback trades the verifier for a token, keeps it for the next share and posts. */
	@Test
	public void shareActivityPostsToTencentFromCallback() {
		sharedArticle();
		// With the callback URI as its data, ShareActivity takes the Tencent path: it exchanges
		// the verifier for an access token and then posts.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().setData(Uri.parse(CALLBACK)))
				.setup().get();
		share.findViewById(R.id.go).performClick();
		assertTrue(AppHost.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(share.isFinishing());
		// The post's text, which contains the news title, is logged under the TencentWeibo tag.
		assertTrue(ShadowLog.getLogsForTag("TencentWeibo").stream().anyMatch(l -> l.msg.contains(NEWS)));
		// The token is kept under the key tencent as a query-style string.
		assertTrue(Myshared.getString("tencent", "").startsWith("oauth_token=access-123456"));
	}

	@Test
	public void webLoadsPathAndOpensShareActivityForAppLinks() {
		String page = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=request-801420583-1";
		Web web = Robolectric.buildActivity(Web.class, new Intent().putExtra("path", page)).setup().get();
		WebView view = web.findViewById(R.id.web1);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Ordinary http links are claimed by the client and loaded in the same web view.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://open.t.qq.com/cgi-bin/login"));
		assertEquals("http://open.t.qq.com/cgi-bin/login", shadowOf(view).getLastLoadedUrl());
		// A link in the app's scheme is claimed too, but it opens ShareActivity with the URL as
		// data and finishes Web.
		assertTrue(client.shouldOverrideUrlLoading(view, CALLBACK));
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(CALLBACK, share.getDataString());
		assertTrue(web.isFinishing());
	}

	/** No keys hide the share button; the popup lists only Sina, then all four. */
	@Test
	public void popupRowsFollowStoredKeys() throws Exception {
		storeKeys(false, false, false);
		// With every key empty, the share button is GONE.
		assertEquals(View.GONE, newsDetail().findViewById(R.id.right_btn).getVisibility());
		storeKeys(true, false, false);
		Activity detail = newsDetail();
		// The same detail screen is reused. Its popup shows different rows after the keys change,
		// so the keys are read each time it opens.
		assertEquals("新浪微博\n", AppHost.texts(openShare(detail)));
		storeKeys(true, true, true);
		assertEquals("新浪微博\n腾讯微博\n微信\n微信朋友圈\n", AppHost.texts(openShare(detail)));
	}

	/** Stores the share keys of the server's init as LogoActivity does, or empty ones. */
	private static void storeKeys(boolean sina, boolean tencent, boolean weixin) throws Exception {
		// The keys come from settings.init in the stub's data; the names sinasecert and tentsecert
		// are used as spelled there.
		JSONObject init = ApiServer.data.getJSONObject("settings").getJSONObject("init");
		Myshared.saveData("sina_sapp_key", sina ? init.getString("sinakey") : "");
		Myshared.saveData("sina_sapp_secret", sina ? init.getString("sinasecert") : "");
		Myshared.saveData("tencent_sapp_key", tencent ? init.getString("tentkey") : "");
		Myshared.saveData("tencent_sapp_secret", tencent ? init.getString("tentsecert") : "");
		Myshared.saveData("wxapp_id", weixin ? init.getString("weixinid") : "");
	}

	/** The news detail as the news list opens it. */
	private static Activity newsDetail() {
		return Robolectric.buildActivity(InformationDetailActivity.class, new Intent().putExtra("title", NEWS)
				.putExtra("infomationid", 1).putExtra("showpic", NEWS_PIC)).setup().get();
	}

	private void sharedArticle() {
		// ShareActivity finds the article on DHotelApplication, where the popup would have put it.
		Article article = new Article();
		article.setTitle(NEWS);
		article.setShowpic(NEWS_PIC);
		((DHotelApplication) app).article = article;
	}

	/** Presses the share button once the detail has loaded; returns the popup's list, laid out. */
	private ListView openShare(Activity detail) {
		View button = detail.findViewById(R.id.right_btn);
		// Waits for the button to become enabled, which happens once the detail has loaded.
		assertTrue(AppHost.idleUntil(button::isEnabled));
		button.performClick();
		// The popup is reached through the shadow application's latest PopupWindow.
		ListView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.category_lv_pop);
		// Waits until every adapter item has a child view, so getChildAt(position) in click is not
		// null.
		assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == rows.getCount()));
		return rows;
	}

	private static void click(ListView rows, int position) {
		// performItemClick is given the row view, its position and its id, as a real tap would
		// deliver them.
		rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
	}

	private Intent nextStarted() {
		Intent[] next = new Intent[1];
		// Fails the test if nothing is started before idleUntil gives up.
		assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		return next[0];
	}
}
