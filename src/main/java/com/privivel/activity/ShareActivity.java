/*
 * Lets the user edit and post a share message about the article stored on the application object
 * to Sina or Tencent microblog. initView calls initdata to load the article's picture and title
 * and build a default message, then keeps a 140-character counter in step with the text box.
 * onResume takes the launching intent's data URI. A URI with the tencent scheme runs initTencent,
 * which swaps the callback's verifier for an access token or restores a stored one. Tapping go
 * runs sendweibo on a worker thread, and the same URI picks the service. Tencent results come back
 * through handler messages, while Sina results arrive through the RequestListener callbacks.
 */
package com.privivel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.util.Myshared;
import com.privivel.util.SNS;
import com.privivel.util.TencentWeibo;
import com.privivel.util.Utils;
import com.privivel.view.SmartImageView;
import com.privivel.view.WebImage;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;

public class ShareActivity extends BaseActivity implements View.OnClickListener, AsyncWeiboRunner.RequestListener {
	/**图片路径*/
	private String imgurl="";
	private String TAG="ShareActivity";
	private TextView weibo_count;
	private EditText content;
	private Button go;
	private Button right_btn;
	private Button search_btn;
	private Button gohome_btn;
	/**
	 * Message codes read by handler: SUCCESS, FAIL and DISMISS_PIC all close the progress dialog,
	 * while COMMENT_FAILURE is sent when no dialog was opened.
	 */
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	private static final int COMMENT_FAILURE=4;
	private static final int DISMISS_PIC=5;
	private ProgressDialog pDialog;
	/**
	 * The shared OAuth singleton, assigned only in initTencent; the Tencent branch of sendweibo
	 * reads its session, so initTencent must run in onResume before sending.
	 */
	private OAuth oauth;
	/**
	 * Tencent access token, kept in Myshared under the key "tencent" and cleared by DISMISS_PIC
	 * when the session is no longer valid.
	 */
	private String tencentToken="";
	/**
	 * Data URI of the launching intent, set in onResume; sendweibo does nothing while it is null.
	 */
	private Uri uri=null;
	private Intent intent=null; 
	private SmartImageView siv;
	private String appname;
	private String titlename;
	private String weibowords;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.share);
		
		
		super.onCreate(savedInstanceState);
		
	}
	@Override
	protected void initView() {
		// initdata runs before the views are set up, so imgurl and weibowords are ready when the
		// image and text box read them.
		initdata();
		super.initView();
		right_btn = (Button) findViewById(R.id.right_btn);
		search_btn = (Button) findViewById(R.id.search_btn);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		right_btn.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);
		gohome_btn.setBackgroundResource(R.drawable.do_back);
		gohome_btn.setOnClickListener(this);
		siv = (SmartImageView) findViewById(R.id.food_item_img);
		// The picture view shows only when the article has a non-empty picture URL; otherwise it
		// is removed from the layout.
		if (imgurl!=null&&!imgurl.equals("")) {
			siv.setVisibility(View.VISIBLE);
			siv.setImage(new WebImage(imgurl),R.drawable.def_icon);
		}else {
			siv.setVisibility(View.GONE);
		}
		setTitleHiddenAppLogo(getResources().getString(R.string.send_to));
		weibo_count = (TextView) findViewById(R.id.weibo_count);
		content = (EditText) findViewById(R.id.weibo_content);
		content.setText(weibowords);
		// The counter shows 140 minus the current length. For example, a 30-character default
		// message shows 110.
		weibo_count.setText(getResources().getString(R.string.you_can_enter)+(140 - content.getText().length())+getResources().getString(R.string.writting));
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Utils.Log(TAG,content.toString().length()+"");
				// The counter is recomputed on every edit and input is not capped, so 150
				// characters shows -10.
				weibo_count.setText(getResources().getString(R.string.you_can_enter)+(140 - content.getText().length())+getResources().getString(R.string.writting));
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		go = (Button) findViewById(R.id.go);
		go.setOnClickListener(this);
	}
	/**
	 * Reads the article that the opening screen left on the application object. If the package
	 * lookup throws, weibowords stays unset and the text box starts without the default message.
	 */
	private void initdata() {
		DHotelApplication dHotelApplication = (DHotelApplication) getApplication();
		StringBuilder sb = new StringBuilder();
		imgurl=dHotelApplication.article.getShowpic();
		Utils.Log(TAG, "imgurl = "+imgurl);
		appname = getString(R.string.app_name);
		titlename= dHotelApplication.article.getTitle();
		ApplicationInfo appi;
		try {
			appi = this.getApplicationContext().getPackageManager()
					.getApplicationInfo(this.getApplicationContext().getPackageName(),PackageManager.GET_META_DATA);
			// The manifest meta-data value CHANNEL_ID forms the tail of the download address in
			// the default message.
			Object value = appi.metaData.get("CHANNEL_ID");
			sb.append("我在" + appname + "客户端查看" + titlename+ ",下载地址:http://app.download.example/app-"+value.toString());
			weibowords = sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	/**
	 * With no stored token, it reads oauth_verifier and oauth_token from the callback URI,
	 * exchanges them through OAuthClient.accessToken and saves the resulting message as the token.
	 * Any exception during the exchange is only printed, so nothing is saved. With a stored token,
	 * the token is written back into the singleton instead.
	 */
	private void initTencent() {
		tencentToken=Myshared.getString("tencent", "");
		oauth=OAuth.getInstance();
		if (tencentToken.equals("")) {
			String qverifier = uri.getQueryParameter("oauth_verifier");
			String oauth_token = uri.getQueryParameter("oauth_token");
			oauth.setOauth_verifier(qverifier);
			oauth.setOauth_token(oauth_token);
			try {
				OAuthClient auth = new OAuthClient();
				auth.accessToken(oauth);
				tencentToken=oauth.getMsg();
				if (!tencentToken.equals("")&&tencentToken!=null ) {
					Myshared.saveData("tencent", tencentToken);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Utils.Log(TAG, "保存下了tencentToken");
			OAuth.getInstance().setMsg(tencentToken);
		}
	}
	/**
	 * Runs on the worker thread started in onClick. The tencent scheme selects Tencent, and any
	 * other URI falls through to Sina.
	 */
	private void sendweibo() {
		if (uri!=null) {
			int sns = 0;
			if (uri.toString().startsWith("ebusinessschema://tencent")) {
				sns = SNS.TYPE_TENCENT;
			}else {
				sns = SNS.TYPE_SINA;
			}
			Message msg = new Message();
			// msg starts as FAIL, so a Tencent post that throws still reports failure.
			msg.what=FAIL;
			switch (sns) {
			// The Sina branch sends no handler message; its outcome arrives through onComplete,
			// onError, onIOException or the re-authorize toast.
			case SNS.TYPE_SINA:
					try {
						sendsinaWeibo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

			case SNS.TYPE_TENCENT:
				// When the session is invalid, DISMISS_PIC clears the stored token so the user
				// must authorize again.
				if (oauth.isSessionValid()) {
	
					try {
						String text=content.getText().toString().trim();
						String pic = "";
						// The picture is downloaded only when imgurl starts with "http" and
						// external storage is mounted. The file is named after the last path
						// segment, so ".../a/photo.jpg" is saved as path + "photo.jpg". An empty
						// pic means a text-only post.
						if (imgurl.indexOf("http") == 0) {
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								String path =Utils.mkDir(getApplicationContext(), null);
								String local = imgurl.substring(imgurl.lastIndexOf("/") + 1);
								pic = Utils.loadImageFromUrl(imgurl, path + local);
							}
						}
						if (pic.equals("")) {
							TencentWeibo.update(text) ;
						}else {
							
							TencentWeibo.upload1(text, pic);
						}
						// SUCCESS is set only after the post returns without an exception. The
						// finally block then sends exactly one message either way.
						msg.what=SUCCESS;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what=FAIL;
					}finally{
						
						handler.sendMessage(msg);
					}
					}else {
						msg.what=DISMISS_PIC;
						handler.sendMessage(msg);
					}
					break;

			default:
				break;
			}
			}
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so when the activity resumes with a tencent callback URI, the
		// token exchange happens before any send.
		intent=getIntent();
		uri = intent.getData();
		if (uri != null) {
			String url = uri.toString();
			Utils.Log(TAG, "url=" + url);
			if (url.startsWith("ebusinessschema://tencent")) {
				Utils.Log(TAG, "腾讯微博");
				initTencent();
			}
		}
		super.onResume();
	}
	/**
	 * Uses the same picture download as the Tencent branch. It posts only when the Weibo singleton
	 * holds a non-empty access token, choosing upload with a picture or update without one.
	 */
	private void sendsinaWeibo() throws Exception {
		
		String text = content.getText().toString().trim();
		String pic = "";// 图片
		if (imgurl.indexOf("http") == 0) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path =Utils.mkDir(getApplicationContext(), null);
				String local = imgurl.substring(imgurl.lastIndexOf("/") + 1);
				pic = Utils.loadImageFromUrl(imgurl, path + local);
			}
		}
		Weibo weibo = Weibo.getInstance();
		if (!TextUtils.isEmpty(weibo.getAccessToken().getToken())) {
			if (!TextUtils.isEmpty(pic)) {
				upload(weibo, Weibo.getAppKey(), pic, text, "", "");
			} else {
				update(weibo, Weibo.getAppKey(), text, "", "");
			}
		} else {
			// runs on a worker thread, so the toast is posted to the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ShareActivity.this,getResources().getString(R.string.aouth_again), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	
	/**
	 * 带图片的微博
	 */
	private String upload(Weibo weibo, String source, String file,
			String status, String lon, String lat) throws WeiboException {
		// Builds the form fields source, pic and status; lon and lat are added only when
		// non-empty. The request runs asynchronously with this activity as listener, so the
		// returned string is always empty and the response reaches onComplete.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("pic", file);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt = "";
		String url = Weibo.SERVER + "statuses/upload.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		return rlt;
	}

	/**
	 * 不带图片的单纯文字的微博
	 */
	private String update(Weibo weibo, String source, String status,
			String lon, String lat) throws MalformedURLException, IOException,
			WeiboException {
		// Same as upload but without the pic field, posting text only to the update endpoint.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		return rlt;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;

		case R.id.go:
			// Posting runs off the UI thread because sendweibo does network and file I/O. When
			// offline, only the COMMENT_FAILURE toast is shown, and no dialog is created.
			if (Utils.isNetWork(this)) {
				new Thread() {
					public void run() {
						sendweibo();
					}
				}.start();
				pDialog = new ProgressDialog(this);
				pDialog.setCancelable(true);
				pDialog.setMessage(getResources().getString(R.string.is_sending_weibo));
				pDialog.setIndeterminate(true);
				pDialog.show();
			} else {
				Utils.Log("网络不畅通", "网络不畅通");
				Message message = new Message();
				message.what = COMMENT_FAILURE;
				handler.sendMessage(message);
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Created on the UI thread, so messages sent from the worker thread are handled there and may
	 * touch views and the dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();
				finish();
				break;

			case FAIL:
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_fail), Toast.LENGTH_LONG).show();
				break;
			case COMMENT_FAILURE:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_the_network), Toast.LENGTH_LONG).show();
				break;
				
				case DISMISS_PIC:
					pDialog.dismiss();
					// Dropping the stored Tencent token makes initTencent perform a fresh exchange
					// next time.
					Myshared.removeData("tencent");
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.license_invalid), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onComplete(String response) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareActivity.this, getResources().getString(R.string.send_success),
						Toast.LENGTH_LONG).show();
			}
		});
		finish();
	}
	
	@Override
	public void onIOException(IOException e) {
		Toast.makeText(
				this,
				String.format(getResources().getString(R.string.send_fail)+":%s", e.getMessage()),
				Toast.LENGTH_LONG).show();
		// Clearing the stored Sina token and expiry forces authorization again on the next share.
		Myshared.removeData("accessToken");
		Myshared.removeData("expires_in");
		finish();
	}

	@Override
	public void onError(final WeiboException e) {
		// Same as onIOException, but the toast, the token removal and finish all run together on
		// the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						ShareActivity.this,
						String.format(getResources().getString(R.string.send_fail)+":%s",
								e.getMessage()), Toast.LENGTH_LONG).show();
				Myshared.removeData("accessToken");
				Myshared.removeData("expires_in");
				finish();
			}
		});		
	}
}
