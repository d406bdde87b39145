/*
 * Shows one information article. initView reads the article id from the intent, shows the loading
 * overlay and requests "infoDetails". parseJson stores the title, date and HTML body from the
 * response, and the Handler then displays them in the text views and WebView or shows the error
 * panel. The share button stays disabled until a success arrives; a click puts an Article on the
 * application object and opens the share popup.
 */
package com.privivel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.model.Article;
import com.privivel.util.Myshared;
import com.privivel.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 详情
 **/

public class InformationDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * This class's own references to the title-bar buttons, found again by the same ids
	 * BaseActivity uses.
	 */
	private Button search_btn;
	private Button right_btn;
	private Button gohome_btn;
	/**
	 * Codes passed to getData, so the handler below receives 1 on success and 2 on failure.
	 */
	private static final int ZXDETAILSUCCESS = 1;
	private static final int ZXDETAILFAIL = 2;
	private String titlename,title, time, infomemo;
	private int infomationid;
	private TextView article_detail_title, article_detail_time;
	private WebView article_detail_wv;
	private HashMap<String, String> paramszxdetail = new HashMap<String, String>();
	private String TAG = "InformationDetailActivity";
	private String showpic;

	 private ScrollView myscroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, and the content view must
		// exist before super.onCreate, because that is where the base class looks up the title bar
		// and calls initView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		this.setContentView(R.layout.informationdetail);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		super.initView();
		try {
			// Each string extra is trimmed, so a missing "title" throws here and skips the rest of
			// the block, leaving infomationid 0 and showpic null.
			titlename = getIntent().getStringExtra("title").trim();
			infomationid = getIntent().getIntExtra("infomationid", 0);
			Utils.Log(TAG,infomationid+"");
			showpic = getIntent().getStringExtra("showpic").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		right_btn = (Button) findViewById(R.id.right_btn);
		search_btn = (Button) findViewById(R.id.search_btn);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		article_detail_title = (TextView) findViewById(R.id.article_detail_title);
		article_detail_time = (TextView) findViewById(R.id.article_detail_time);
		article_detail_wv = (WebView) findViewById(R.id.article_detail_wv);

		article_detail_wv.setVerticalScrollBarEnabled(false);
		article_detail_wv.setVerticalScrollbarOverlay(false);

		article_detail_wv.setHorizontalScrollBarEnabled(false);
		article_detail_wv.setHorizontalScrollbarOverlay(false);

		// 设置WebView背景为透明
		article_detail_wv.setBackgroundColor(Color.TRANSPARENT);
		search_btn.setVisibility(View.GONE);
		right_btn.setBackgroundResource(R.drawable.do_share);
		gohome_btn.setBackgroundResource(R.drawable.do_back);
		right_btn.setOnClickListener(this);
		gohome_btn.setOnClickListener(this);
		
		myscroll = (ScrollView) findViewById(R.id.myscroll);

		// Share stays disabled until the success message arrives, so it cannot share an article
		// whose body has not loaded.
		right_btn.setEnabled(false);
		// 当参数设置空时，就去掉。这样可以很灵活的进行设置。
		if (("".equals(Myshared.getString("sina_sapp_key", "")) || "".equals(Myshared
				.getString("sina_sapp_secret", "")))
				&& ("".equals(Myshared.getString("tencent_sapp_key", "")) || "".equals(Myshared
						.getString("tencent_sapp_secret", "")))
				&& "".equals(Myshared.getString("wxapp_id", ""))) {
			right_btn.setVisibility(View.GONE);
		} else {
			right_btn.setVisibility(View.VISIBLE);
		}

		setTitleHiddenAppLogo(getResources().getString(R.string.zx_detail));
		showLoadingLayout();
		Utils.Log(TAG,infomationid+"");
		paramszxdetail.put("infoid", infomationid+"");
 		// This runs inside super.onCreate; the handler field is already set, because field
 		// initializers run before onCreate is called.
 		getData(paramszxdetail, "infoDetails", handler, ZXDETAILSUCCESS,
				ZXDETAILFAIL);

	}

	/**
	 * On success it reads title, time and infomemo, which parseJson filled before this message is
	 * handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ZXDETAILSUCCESS:
				hindFullLayout();
				myscroll.setVisibility(View.VISIBLE);
				right_btn.setEnabled(true);
				article_detail_title.setText(title);
				article_detail_time.setText(time);
				Utils.Log(TAG, infomemo);
				article_detail_wv.loadDataWithBaseURL(null, infomemo,
						"text/html", "utf-8", null);
				break;
			case ZXDETAILFAIL:
				showErrorLayout();
				myscroll.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		// A response without "title" leaves the fields unchanged; a createtime that is 0 or absent
		// leaves time unset.
		if (jsonObject.has("title")) {
			int createtimeInt = jsonObject.optInt("createtime");
			if (createtimeInt != 0) {
				time = Utils.getDate(createtimeInt);
			}
			title = jsonObject.optString("title", "");
			infomemo = jsonObject.optString("infomemo", "");
			
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			DHotelApplication dHotelApplication = (DHotelApplication) getApplication();
			Article article = new Article();
			article.setShowpic(showpic);
			article.setTitle(titlename);
			article.setId(infomationid);
			// Type 1 and the HTML body as titleinfo describe this article; it travels through the
			// application's article field, not as a popup argument.
			article.setType(1);
			article.setTitleinfo(infomemo);
			dHotelApplication.article = article;
			new PopuWindowShare(InformationDetailActivity.this, v);
			break;
		case R.id.gohome_btn:
			finish();
			break;
		}
	}
}
