/*
 * Shows one message's title, time and HTML body. When the view is built, the activity requests
 * message details using the "type" and "id" extras of the launching intent. parseJson fills the
 * views when the "getMsgDetails" result arrives, and mHandler shows an error layout on failure. A
 * later intent delivered to the running activity replaces the content directly from its "title",
 * "content" and "createtime" extras, with no request. The back button finishes the activity, first
 * starting LogoActivity when the intent says it came from an alert and the app was not open.
 */
package com.privivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.privivel.R;
import com.privivel.model.MessageInfo;
import com.privivel.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {

	MessageInfo info = null;
	/**
	 * Both codes go to getData, but mHandler only reacts to the failure code; the screen is filled
	 * in parseJson instead.
	 */
	private static final int GET_MESSAGEINFO_FAIL = 0x01;
	private static final int GET_MESSAGEINFO_SUCCESS = 0x02;
	
	private TextView tv_title_message_detail;
	private TextView tv_time_message_detail;
	private WebView wv_content_message_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.message_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleHiddenAppLogo(getString(R.string.supply_detail));
		getSearchBtn().setVisibility(View.GONE);
		getGoHomeBtn().setBackgroundResource(R.drawable.do_back);
		getRightBtn().setVisibility(View.GONE);
		getGoHomeBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		
		tv_title_message_detail = (TextView)findViewById(R.id.tv_title_message_detail);
		tv_time_message_detail = (TextView)findViewById(R.id.tv_time_message_detail);
		wv_content_message_detail = (WebView)findViewById(R.id.wv_content_message_detail);
		WebSettings ws = wv_content_message_detail.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Cached resources are used even when expired, and the network is used only when nothing
		// is cached.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setBuiltInZoomControls(true);
		
		// The request is sent last, after the views are looked up, because parseJson writes into
		// them.
		getMessageInfo();
	}
	
	private void getMessageInfo(){
		showLoadingLayout();
		HashMap<String, String> paramsMessageHM = new HashMap<String, String>();
		// The int extras are sent as decimal strings, so an id of 42 becomes "42" and a missing
		// extra becomes "0".
		paramsMessageHM.put("type", new StringBuilder().append(this.getIntent().getIntExtra("type", 0)).toString());
		paramsMessageHM.put("infoid", new StringBuilder().append( this.getIntent().getIntExtra("id", 0)).toString());
		getData(paramsMessageHM, "getMsgDetails",  mHandler, GET_MESSAGEINFO_SUCCESS, GET_MESSAGEINFO_FAIL);
	}
	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url);

		// Only the "getMsgDetails" response fills the views; other urls skip straight to
		// hindFullLayout.
		if( url.equals("getMsgDetails") ){//返回的结果
			try {
				info = new MessageInfo( jsonObject );
			
				if( info!=null ){
					int createtime = info.getCreatetime();
					// A createtime of 0 means no time is known, so the time view is hidden.
					if(createtime!=0){
						tv_time_message_detail.setText(Utils.getDate(createtime));
					} else{
						tv_time_message_detail.setVisibility(View.GONE);
					}
					
					// With a null base URL, the intro is rendered as UTF-8 HTML with no base for
					// relative links.
					wv_content_message_detail.loadDataWithBaseURL(null, info.getIntro(), "text/html",
							"utf-8",null);
					tv_title_message_detail.setText(info.getTitle());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs for every url, including after a JSONException.
		hindFullLayout();
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls, such as those in goHome, read
		// the new extras.
		setIntent(intent);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		int createtime = intent.getIntExtra("createtime", 0);
		if(createtime!=0){
			tv_time_message_detail.setText(Utils.getDate(createtime));
			// Visibility is restored because an earlier message with a zero time may have hidden
			// the view.
			tv_time_message_detail.setVisibility(View.VISIBLE);
		} else{
			tv_time_message_detail.setVisibility(View.GONE);
		}
		
		tv_title_message_detail.setText(title);
		
		wv_content_message_detail.loadDataWithBaseURL(null, content, "text/html",
				"utf-8",null);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MESSAGEINFO_FAIL:
				showErrorLayout();
				break;
			}
		}
	};
	
	/**
	 * 返回首页
	 */
	private void goHome(){
		// LogoActivity is started only when fromAlert is true and isAppOpen is false; the activity
		// finishes in every case.
		if (this.getIntent().getBooleanExtra("fromAlert", false )){
			
			if (!this.getIntent().getBooleanExtra("isAppOpen", false)) {
				Intent intent = new Intent();
			    intent.setClass(getApplicationContext(), LogoActivity.class);
				this.startActivity(intent);
			}
		}
		this.finish();
	}
}
