/*
 * Shows a server-built "more" page in a JavaScript-enabled WebView and turns calls from that page
 * into app navigation. The page URL comes from the "server" value in the "DHotelService"
 * preferences plus the tenant and system type. The refresh button and requestOnLine load it, and
 * onPageFinished reveals the WebView. Page script calls more.getMores, which is posted to the main
 * thread and dispatched by numeric infotype: 9 requests update info, 10 opens InstructionActivity,
 * and 11 to 14 open MoreDetailActivity. When a response holds a "version" object, parseJson opens
 * UpdateActivity with its download URL or shows a no-update toast.
 */
package com.privivel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更多页面
 */
public class MoreActivity extends BaseActivity {
	private WebView mWebview;
	private SharedPreferences mPreferences = null;
	/**
	 * Empty until initView reads the preference, so getUrl called earlier yields only the relative
	 * path.
	 */
	private String curServer = "";
	private String TAG = "MoreActivity";
	private String apk_url = "";
	/**
	 * Reused across update requests; each put overwrites the previous value for its key.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Passed to getData as the success and failure codes; mHandler does not branch on them.
	 */
	private static final int SUCCESSUPDATE = 1003;
	private static final int FAILUREUPDATE = 1004;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_tab_activity);
		super.onCreate(savedInstanceState);
	}

	/**
	 * For a server value S, the result is S + "/app/getMores.do?tenantid=" + Utils.channel +
	 * "&systype=android".
	 */
	String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(curServer).append("/app/getMores.do");
		sb.append("?tenantid=" + Utils.channel);
		sb.append("&systype=android");
		Utils.Log(TAG, sb.toString());
		return sb.toString();
	}

	@Override
	protected void initView() {
		super.initView();
		mWebview = (WebView) findViewById(R.id.webview_details);
		mWebview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

		showLoadingLayout();
		getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingLayout();
				// The WebView is hidden during the reload and shown again by onPageFinished, so
				// the old page is not visible while the new one loads.
				mWebview.setVisibility(View.GONE);
				mWebview.loadUrl(getUrl());
			}
		});
		getSearchBtn().setVisibility(View.GONE);
		getGoHomeBtn().setBackgroundResource(R.drawable.more);
		getRightBtn().setBackgroundResource(R.drawable.refresh);
		// initView itself does not load the page; the first load comes from requestOnLine or the
		// refresh button.
		mPreferences = getSharedPreferences("DHotelService", MODE_PRIVATE);
		curServer = mPreferences.getString("server", "");
		Utils.Log(TAG, "curServer = " + curServer);
		initWebView();
	}

	protected void requestOnLine() {
		super.requestOnLine();
		mWebview.loadUrl(getUrl());
	}

	private WebViewClient client = new WebViewClient() {
		// Reverses the hiding done by the refresh click after each load completes.
		public void onPageFinished(WebView view, String url) {
			Utils.Log(TAG, "onPageFinished");
			mWebview.setVisibility(View.VISIBLE);
			hindFullLayout();
		};
	};

	public void initWebView() {
		WebSettings ws = mWebview.getSettings();
		// JavaScript is required so that the page can reach the "more" bridge object.
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (mWebview != null) {
			mWebview.setWebViewClient(client);
		}
		// 页面只能调用 getMores
		mWebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getMores(String infotype, String infoStr, String infoid) {
				MoreActivity.this.getMores(infotype, infoStr, infoid);
			}
		}, "more");
	}

	/**
	 * JavaScript bridge methods are invoked off the UI thread. This method therefore posts to
	 * mHandler, which is bound to the main looper because it is created with the activity, so
	 * starting activities and showing toasts happen on the UI thread.
	 */
	public void getMores( final String infotype, final String infoStr, final String infoid) {
		mHandler.post(new Runnable() {
			public void run() {
				more(infotype, infoStr, infoid);
			}
		});
	}

	public void more( String infotype, String infoStr, String infoid) {
		onItemClick(infotype, infoStr, infoid);
	}

	private void onItemClick(String infotype, String infoStr, String infoid) {
		// A non-numeric infotype throws NumberFormatException here, uncaught. Numbers without a
		// case fall to default and do nothing.
		switch (Integer.parseInt(infotype)) {
		case 9: // android版本更新
			update(null,infoid);
			break;
		case 10:// 使用说明
			Intent intent_instruction = new Intent(this,
					InstructionActivity.class);
			intent_instruction.putExtra("titlename", infoStr);
			intent_instruction.putExtra("type", "10");
			intent_instruction.putExtra("infoid", infoid);
			startActivity(intent_instruction);

			break;
		case 11:
			// Cases 11 to 14 differ only in the type string passed on. MoreDetailActivity reads
			// the type back as a string extra and sends it as infotype.
			Intent intent_about = new Intent(this, MoreDetailActivity.class);
			intent_about.putExtra("titlename", infoStr);
			intent_about.putExtra("type", "11");
			intent_about.putExtra("infoid", infoid);
			startActivity(intent_about);
			break;
		case 12:
			Intent intent_connect = new Intent(this, MoreDetailActivity.class);
			intent_connect.putExtra("titlename", infoStr);
			intent_connect.putExtra("type", "12");
			intent_connect.putExtra("infoid", infoid);
			startActivity(intent_connect);
			break;
		case 13:
			Intent intent_managetalk = new Intent(this,
					MoreDetailActivity.class);
			intent_managetalk.putExtra("titlename", infoStr);
			intent_managetalk.putExtra("type", "13");
			intent_managetalk.putExtra("infoid", infoid);
			startActivity(intent_managetalk);
			break;
		case 14:
			Intent intent_advice = new Intent(this, MoreDetailActivity.class);
			intent_advice.putExtra("titlename", infoStr);
			intent_advice.putExtra("type", "14");
			intent_advice.putExtra("infoid", infoid);
			startActivity(intent_advice);
			break;
		default:
			break;
		}
	}
	private void update(Object object,String infoid) {
		Toast.makeText(DHotelApplication.getContext(),
				R.string.more_update_ing, Toast.LENGTH_SHORT).show();
		// 版本更新
		AppUpdate(infoid);
	}
	
	/** 请求版本更新信息 */
	private void AppUpdate(String infoid) {
		// The update request always uses infotype "9", with the infoid supplied by the page.
		params.put("systype", "android");
		params.put("infotype", "9");
		params.put("infoid",  infoid);
		getData(params, "getMoresDetails", mHandler, SUCCESSUPDATE, FAILUREUPDATE);
	}

	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url);
		// The response is recognised by its "version" key rather than by url, so any response
		// carrying that key triggers the update check.
		if (jsonObject.has("version")) {
			Utils.Log("更新版本", jsonObject.toString());
			JSONObject j = jsonObject.optJSONObject("version");
			String title = j.optString("title", "");
			String content = j.optString("memo", "");
			String apk_url = j.optString("updateurl", "");
			j.optString("apkversion", "");

			mPreferences.getString("server", "");
			String packagename = DHotelApplication.getContext()
					.getPackageName();

			// An empty or missing updateurl is treated as no update, and a toast joins the app
			// name with the no-update text.
			if (apk_url != null && !apk_url.equals("")) {
				Intent intent = new Intent(this, UpdateActivity.class);
				intent.putExtra("apkurl", apk_url);
				intent.putExtra("packagename", packagename);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				startActivity(intent);
			} else {

				Toast.makeText(
						DHotelApplication.getContext(),
						DHotelApplication.getContext().getString(
								R.string.app_name)
								+ DHotelApplication.getContext().getString(R.string.more_update_no),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only delegates to the base Handler; it exists as the target for getData and for the posts
	 * from getMores.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * The indicator view is shown only when the base activity provides one.
	 */
	@Override
	protected void makeNewVisible() {
		if (this.getNewIView() != null) {
			this.getNewIView().setVisibility(View.VISIBLE);
		}
	}
}
