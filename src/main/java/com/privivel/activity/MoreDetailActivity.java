/*
 * Shows one item chosen on the more page: an optional image above HTML text. initView reads the
 * "titlename", "type" and "infoid" extras, sets the title and requests "getMoresDetails".
 * parseJson stores infointro and showpic from the "showdydinfo" object. On the success code, the
 * handler hides or loads the image and puts the text in the WebView. The back button finishes the
 * activity.
 */
package com.privivel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.privivel.R;
import com.privivel.util.Utils;
import com.privivel.view.SmartImageView;
import com.privivel.view.WebImage;

import java.util.HashMap;

import org.json.JSONObject;

public class MoreDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String titlename = "";
	private String type;
	private String infoid;
	/**
	 * Both start empty, so without a "showdydinfo" object the image is hidden and an empty page is
	 * loaded.
	 */
	private String infointro = "";
	private String pic = "";
	private HashMap<String, String> params = new HashMap<String, String>();
	private String TAG = "MoreDetailActivity";// 当前类标识
	private final static int SUCCESSINSTRUCTION = 1000;
	private final static int FAILINSTRUCTION = 1001;
	private ScrollView myscroll;
	private SmartImageView showpic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruction);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		this.getSearchBtn().setVisibility(View.GONE);
		this.getRightBtn().setVisibility(View.GONE);
		this.getGoHomeBtn().setBackgroundResource(R.drawable.do_back);
		this.getGoHomeBtn().setOnClickListener(this);
		try {
			// A missing extra makes trim throw NullPointerException, which is caught. Any fields
			// after it keep their earlier values (null for type and infoid), and those nulls are
			// then put into params.
			titlename = getIntent().getStringExtra("titlename").trim();
			type = getIntent().getStringExtra("type").trim();
			infoid = getIntent().getStringExtra("infoid").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		content_wv = (WebView) findViewById(R.id.content_wv);
		WebSettings ws = content_wv.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		content_wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		myscroll = (ScrollView) findViewById(R.id.myscroll);
		showpic = (SmartImageView) findViewById(R.id.img);

		setTitleHiddenAppLogo(titlename);

		params.put("infotype", type);
		params.put("infoid", infoid);
		Utils.Log(TAG, "type = " + type);
		getData(params, "getMoresDetails", handler, SUCCESSINSTRUCTION,
				FAILINSTRUCTION);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESSINSTRUCTION:// 成功
				hindFullLayout();
				// An empty pic hides the image; otherwise the image is fetched from the URL, with
				// def_icon as the fallback drawable.
				if( pic.equals("") ){
					showpic.setVisibility(View.GONE);
				} else{
					showpic.setVisibility(View.VISIBLE);
					Integer defaultPic = R.drawable.def_icon;
					showpic.setImage(new WebImage(pic) , defaultPic);
				}
				content_wv.loadDataWithBaseURL(null, infointro, "text/html",
						"utf-8", null);

				break;
			case FAILINSTRUCTION:
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url);
		if (jsonObject.has("showdydinfo")) {
			JSONObject j = jsonObject.optJSONObject("showdydinfo");
			infointro = j.optString("infointro", "");
			pic = j.optString("showpic", "");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			// The back button is the only click handled; it is registered in initView.
			finish();
			break;
		}
	}

	/**
	 * Assigned in initView; the handler uses it only after the request succeeds.
	 */
	private WebView content_wv;
}
