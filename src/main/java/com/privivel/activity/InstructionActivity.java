/*
 * Shows an introduction page. initView takes the title, info type and id from the intent, puts the
 * title in the bar and requests "getMoresDetails" with infotype and infoid. parseJson keeps the
 * "intro" HTML from the response's "showdydinfo" object. The Handler then loads it into the
 * WebView, or shows a no-content message or the error panel.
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

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 介绍  型号介绍 规格介绍
 **/
public class InstructionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Codes given to getData and matched in the handler below.
	 */
	private static final int SUCCESSINSTRUCTION = 1000;
	private static final int FAILINSTRUCTION = 1001;
	/**
	 * A missing extra makes trim throw, which leaves that field and the ones read after it at "".
	 */
	private String titlename = "",type="",intro="";
	private String infoid = "";
	private SmartImageView showpic;
	private WebView content_wv;
	private HashMap<String, String> params   = new HashMap<String, String>();
	private String TAG= "InstructionActivity";
	private ScrollView myscroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.instruction);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		super.initView();
		getSearchBtn().setVisibility(View.GONE);
		getRightBtn().setVisibility(View.GONE);
		getGoHomeBtn().setBackgroundResource(R.drawable.do_back);
		getGoHomeBtn().setOnClickListener(this);
		try { 
			titlename = getIntent().getStringExtra("titlename").trim();
			type = getIntent().getStringExtra("type").trim();
			infoid = getIntent().getStringExtra("infoid").trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
		content_wv = (WebView) findViewById(R.id.content_wv);
		// SINGLE_COLUMN lays the HTML out in one column no wider than the view.
		content_wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 设置WebView背景为透明
		content_wv.setBackgroundColor(Color.TRANSPARENT);
		myscroll = (ScrollView) findViewById(R.id.myscroll);
		showpic = (SmartImageView) findViewById(R.id.img);
		showpic.setVisibility(View.GONE);
		setTitleHiddenAppLogo(titlename);
		params.put("infotype", type);
		params.put("infoid", infoid);
		getData(params, "getMoresDetails", handler, SUCCESSINSTRUCTION, FAILINSTRUCTION);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A failure shows the error panel with its retry button.
			switch (msg.what) {
			case SUCCESSINSTRUCTION:
				Utils.Log(TAG, intro);
				// intro stays "" when the response had no "showdydinfo" or no "intro" in it; that
				// case shows the no-content text through showErrorMessage, which also hides the
				// retry button.
				if (intro.equals("")) {
					showErrorMessage(String.format(getString(R.string.have_no_anything)));
				}else {
					hindFullLayout();
					content_wv.loadDataWithBaseURL(null, intro, "text/html","utf-8",null);
				}
				break;
			case FAILINSTRUCTION:
				showErrorLayout();
				break;

			}

		}

	};

	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url); 

		if (jsonObject.has("showdydinfo")) {
			jsonObject.optString("InstructionActivity", jsonObject.toString());
			// Only the nested "intro" string is kept; the whole response was already logged by the
			// base parseJson.
			intro = jsonObject.optJSONObject("showdydinfo").optString("intro","");
		}
 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;

		}
	}
}
