/*
 * Shows a full-screen popup listing the share targets whose settings are stored in preferences,
 * and sends a tap to Sina Weibo, Tencent Weibo, or a WeChat chat or timeline share of the
 * application's current article. The constructor does all the setup: init reads the article,
 * initData builds a position-to-label map, and initPop inflates the list and shows the popup over
 * the given view. The WeChat share builds its message on a worker thread. Worker threads report
 * back through the handler, which dismisses the shared progress dialog and shows failures. The
 * Sina and Tencent paths either open ShareActivity with an already saved token or run an
 * authorization flow first.
 */
package com.privivel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.model.Article;
import com.privivel.util.Myshared;
import com.privivel.util.TencentWeibo;
import com.privivel.util.Utils;
import com.privivel.view.WebImage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.beans.OAuth;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.util.HashMap;
import java.util.Map;

public class PopuWindowShare implements View.OnTouchListener, View.OnKeyListener {
	/**
	 * Static, so one popup is tracked across all instances; getDismiss nulls it after dismissing.
	 */
	private static PopupWindow mPopupWindow;
	private Activity context;
	private IWXAPI api;
	private String APP_ID = "";
	private SendMessageToWX.Req req;
	DHotelApplication dHotelApplication;
	private CheckBox isTimelineCb;
	private Uri uri = null;
	private String TAG = "PopuWindowShare";
	private int productid = 0;
	private String weibowords = "";
	private String imgurl = "";
	/**
	 * Shared by the WeChat and Tencent paths; the handler dismisses whichever dialog is current.
	 */
	private ProgressDialog pDialog;
	protected static final int CLOSE_PD = 0;// 关闭进度条
	/**
	 * The handler belongs to the thread that builds this object, normally the main thread, so
	 * dialogs and toasts requested from worker threads are handled there. Code 22 means failure,
	 * 23 means the WeChat request was built, and CLOSE_PD just closes the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				// Drops any further queued messages with the same code so they are not handled
				// again.
				removeMessages(22);
				pDialog.dismiss();
				Toast.makeText(context.getApplicationContext(), R.string.share_fail, Toast.LENGTH_LONG).show();
				break;
			case 23:
				removeMessages(23);
				if (api != null && req != null) {
					api.sendReq(req);
				}
				pDialog.dismiss();
				break;
			case CLOSE_PD:
				pDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @param con
	 *            当前Activity的引用
	 * @param v
	 *            当前页面
	 */
	public PopuWindowShare(Activity con, View v) {
		init(con, v);
	}

	/**
	 * With a null activity nothing is set up and no popup appears. context and the application
	 * must be set before initWeiBo reads the article and initPop inflates views.
	 */
	private void init(Activity con, View v) {

		if (con != null) {
			context = con;
			dHotelApplication = (DHotelApplication) context.getApplication();
		initWeiBo();
		initPop(v, initData());
		}
	}

	private void initWeiBo() {

		StringBuilder sb = new StringBuilder();
			// Caches the article's picture URL and share text on this instance.
			Article article = dHotelApplication.article;
			imgurl = article.getShowpic();
			weibowords = "分享哈哈哈哈哈";

	}

	/**
	 * Keys are consecutive list positions starting at 0, given in a fixed order and only to
	 * services whose settings are non-empty, so the map is also the adapter's data. Example: with
	 * no Sina keys, but Tencent keys and a WeChat id set, the map is 0 Tencent, 1 WeChat, 2 WeChat
	 * friends. If nothing is set, the list is empty and only the cancel button is useful.
	 */
	public HashMap<Integer, String> initData() {
		Map<Integer, String> maptaste = new HashMap<Integer, String>();
		int i = 0;

		if (!"".equals(Myshared.getString("sina_sapp_key", ""))
				&& !"".equals(Myshared.getString("sina_sapp_secret", ""))) {
			maptaste.put(i, context.getResources().getString(R.string.xml_share_sina));
			i++;
		}
		if (!"".equals(Myshared.getString("tencent_sapp_key", ""))
				&& !"".equals(Myshared.getString("tencent_sapp_secret", ""))) {
			maptaste.put(i, context.getResources().getString(R.string.xml_share_tencent));
			i++;
		}
		// A single WeChat id enables two entries: chat and timeline.
		if (!"".equals(Myshared.getString("wxapp_id", ""))) {
			maptaste.put(i, context.getResources().getString(R.string.xml_share_weixin));
			i++;
			maptaste.put(i, context.getResources().getString(R.string.xml_share_weixinfriend));
			i++;
		}
		// The cast holds because the map was created as a HashMap.
		return (HashMap<Integer, String>) maptaste;
	}

	/**
	 * 初始化弹窗
	 * 
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	private void initPop(View v, final Map<Integer, String> map) {

		LinearLayout llo = (LinearLayout) context.getLayoutInflater().inflate(
				R.layout.pop_listview_new, null);
		ListView lv = (ListView) llo.findViewById(R.id.category_lv_pop);
		Button cancel_button = (Button) llo.findViewById(R.id.cancel_share);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDismiss();
				
			}
		});

		ItemImageAdapter iiad = new ItemImageAdapter(map);
		lv.setAdapter(iiad);
		// Turns the tapped position back into its label and compares it with the same string
		// resources that initData used, so the list and the dispatch stay in step.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					String label = map.get(position);
					if (label != null) {
						if (label.equals(context.getResources().getString(R.string.xml_share_sina))) {
							Utils.Log(TAG, "share sina");
							// The Sina keys are checked again at click time, since preferences may
							// have changed after the list was built.
							if (Myshared.getString("sina_sapp_key", "").length() > 0
									&& Myshared.getString("sina_sapp_secret", "").length() > 0) {
								if (Utils.isNetWork(context)) {
									doSinaWeibo();
								} else {
									Toast.makeText(context.getApplicationContext(), R.string.no_network, 1000).show();
								}
							} else {
								Toast.makeText(context.getApplicationContext(), R.string.xml_share_no_open, 1000).show();
							}
						} else if (label.equals(context.getResources().getString(R.string.xml_share_tencent))) {
							Utils.Log(TAG, "share tencent");
							doTencentWeibo();
						} else if (label.equals(context.getResources().getString(R.string.xml_share_weixin))) {
							try {
								APP_ID = Myshared.getString("wxapp_id", "");
								// Kept in the field so the worker thread and the handler use the
								// same API instance.
								api = WXAPIFactory.createWXAPI(context, APP_ID, false);
								api.registerApp(APP_ID);
								if (APP_ID.length() > 0) {
									if (!api.isWXAppInstalled()) {
										Toast.makeText(context, R.string.share_no_weixin, Toast.LENGTH_SHORT).show();
									} else {
										// The dialog is created lazily and reused on later taps.
										if (pDialog == null) {
											pDialog = new ProgressDialog(context);
											pDialog.setCancelable(true);
											pDialog.setIndeterminate(true);
										}
										pDialog.setMessage(context.getResources().getString(R.string.share_weixin_msg));
										pDialog.show();

										// Building the message downloads the article image, so it
										// runs off the main thread. The worker's finally block
										// always posts a message, so the dialog gets closed.
										new Thread() {
											public void run() {
												// Scene 1 sends to a chat.
												doweixinshareText(1);
											};
										}.start();
									}
								} else {
									Toast.makeText(context.getApplicationContext(), R.string.xml_share_no_open,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (label.equals(context.getResources().getString(R.string.xml_share_weixinfriend))) {
							try {
								APP_ID = Myshared.getString("wxapp_id", "");
								api = WXAPIFactory.createWXAPI(context, APP_ID, false);
								api.registerApp(APP_ID);
								if (APP_ID.length() > 0) {
									if (!api.isWXAppInstalled()) {
										Toast.makeText(context, R.string.share_no_weixin, Toast.LENGTH_SHORT).show();
									} else {
										if (pDialog == null) {
											pDialog = new ProgressDialog(context);
											pDialog.setCancelable(true);
											pDialog.setIndeterminate(true);
										}
										pDialog.setMessage(context.getResources().getString(R.string.share_weixin_msg));
										pDialog.show();
										new Thread() {
											public void run() {
												// Scene 2 posts to the timeline.
												doweixinshareText(2);
											};
										}.start();
									}
								} else {
									Toast.makeText(context.getApplicationContext(), R.string.xml_share_no_open,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});

		// The popup is created focusable so it receives key events. A background drawable is set
		// because PopupWindow relies on one to handle outside touches and the back key.
		mPopupWindow = new PopupWindow(llo, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	/**
	 * 分享微信
	 * 
	 * @param scene
	 *            1 发给好友, 2 分享到朋友圈
	 */
	private void doweixinshareText(int scene) {
		// Obtained before the try block so finally can always send it. Its what field defaults to
		// 0, which equals CLOSE_PD, so an unexpected runtime error still closes the dialog.
		Message msg = handler.obtainMessage();
		String apkname = context.getApplicationContext().getResources().getString(R.string.app_name);
		try {
			DHotelApplication dHotelApplication = (DHotelApplication) context.getApplication();
			Article article = dHotelApplication.article;
			String wapurl = "http://api.share.example/app/getWapShare.do?";
			// The query carries the channel, the article type and the article id.
			StringBuilder surl = new StringBuilder(wapurl);
			surl.append("&tenantid=" + Utils.channel);
			surl.append("&sharetype=" + article.getType());
			surl.append("&infoid=" + article.getId());
			StringBuilder sb = new StringBuilder();
			String title = article.getTitle();
			// The title is wrapped in double quotes.
			title = "\"" + title + "\"";
			String imgurl = article.getShowpic();
			// Falls back to the app icon when the image cannot be loaded.
			Bitmap b = new WebImage(imgurl).getBitmap(context);
			if (b == null) {
				b = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			}
			// Scaled to 150x150 whatever the aspect ratio.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(b, 150, 150, false);
			// A 150x150 source comes back as the same bitmap and must not be recycled.
			if (b != null && b != thumbBmp) {
				b.recycle();
			}
			// Thumbnail budget in kilobytes.
			double maxSize = 30;
			sb.append(article.getTitleinfo());
			String description = sb.toString();
			// Cut to 500 characters first, then the HTML is turned into plain text, so the final
			// text can be shorter.
			if (description.length() > 500) {
				description = description.substring(0, 500);
			}
			StringBuilder sb1 = new StringBuilder();
			sb1.append(Html.fromHtml(description));
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = surl.toString();
			WXMediaMessage mediaMsg = new WXMediaMessage(webpage);
			mediaMsg.description = sb1.toString();
			mediaMsg.title = title;
			byte[] bys = Utils.bmpToByteArray(thumbBmp, false);
			if (null != bys && bys.length > 0) {
				// Whole kilobytes, rounded down. For example, 30,700 bytes gives 29, which is
				// under the budget and is used as is.
				int curlength = bys.length / 1024;
				if (curlength < maxSize) {
					mediaMsg.thumbData = bys;
					thumbBmp.recycle();
				} else {
					// The ratio scales each side by 1/sqrt(ratio), so the pixel area, and roughly
					// the byte size, drops by the ratio. Example: 75 KB gives a ratio of 2.5, and
					// 150 / 1.58 is about 95 px. The ratio is floored at 2, so a 30 KB image still
					// shrinks to about 106 px.
					double ratio = curlength / maxSize;
					if (ratio < 2) {
						ratio = 2;
					}
					thumbBmp = Utils.zoomImage(thumbBmp, thumbBmp.getWidth() / Math.sqrt(ratio), thumbBmp.getHeight()
							/ Math.sqrt(ratio));
					bys = Utils.bmpToByteArray(thumbBmp, true);
					mediaMsg.thumbData = bys;
				}

				Utils.Log("test", "bys.length = " + bys.length / 1024);
			} else {

				// An empty encoding falls back to the def_icon drawable, scaled the same way.
				Bitmap defBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.def_icon);

				Bitmap defThumbBmp = Bitmap.createScaledBitmap(defBmp, 150, 150, false);
				if (defBmp != defThumbBmp) {
					defBmp.recycle();
				}
				if (defThumbBmp != null) {
					mediaMsg.thumbData = Utils.bmpToByteArray(defThumbBmp, true);
				}
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Produces "webpage" followed by the current millisecond time, so each request gets a
			// distinct transaction.
			req.transaction = buildTransaction("webpage");
			req.message = mediaMsg;
			// Any other scene value leaves req.scene at its default.
			if (scene == 1) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (scene == 2) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			api.sendReq(req);
			// 23 makes the handler close the progress dialog.
			msg.what = 23;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			// 22 closes the dialog and shows the share_fail toast.
			msg.what = 22;
		} finally {
			handler.sendMessage(msg);
		}

	}

	/**
	 * 转换方法
	 * 
	 * @param type
	 *            分享类型 微信
	 * @return
	 */
	private String buildTransaction(final String type) {
		// A null type gives just the timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 分享到腾讯微博
	 */
	private void doTencentWeibo() {
		// Needs both the consumer key and the secret stored from init. If either is empty, only
		// the not-opened toast is shown.
		OAuth.oauth_consumer_key = Myshared.getString("tencent_sapp_key", "");
		OAuth.oauth_consumer_secret = Myshared.getString("tencent_sapp_secret", "");
		if (OAuth.oauth_consumer_key.length() > 0 && OAuth.oauth_consumer_secret.length() > 0) {
			if (Utils.isNetWork(context)) {
				// Makes a new dialog each time, replacing the shared field.
				pDialog = new ProgressDialog(context);
				pDialog.setCancelable(true);
				pDialog.setMessage(context.getResources().getString(R.string.share_pageto_msg));
				pDialog.setIndeterminate(true);
				pDialog.show();

				new Thread() {
					public void run() {
						try {
							String token = Myshared.getString("tencent", "");
							// Logs only whether a token exists, never the token itself.
							Utils.Log(TAG, "腾讯token=" + (token.equals("") ? "" : "***"));
							if (token.equals("")) {
								// With no saved token the login flow starts. Otherwise
								// ShareActivity opens with the tencent URI as its data.
								TencentWeibo.login(context,false);
							} else {
								Intent intent = new Intent();
								intent.setClass(context, ShareActivity.class);
								String url = "ebusinessschema://tencent";
								Uri uri = Uri.parse(url);
								intent.setData(uri);
								context.startActivity(intent);
							}
						} catch (Exception e) {
							// This thread has no Looper, so the toast is shown through the handler.
							handler.post(new Runnable() {
								public void run() {
									Toast.makeText(context.getApplicationContext(), R.string.share_pageto_error, Toast.LENGTH_SHORT).show();
								}
							});
						} finally {
							// Runs on both success and error so the dialog always closes.
							Message message = new Message();
							message.what = CLOSE_PD;
							handler.sendMessage(message);
						}

					};
				}.start();

			} else {
				Toast.makeText(context.getApplicationContext(), R.string.check_the_network, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context.getApplicationContext(), R.string.xml_share_no_open, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享到新浪微博
	 */
	private void doSinaWeibo() {
		// This token is the one saved by AuthDialogListener.onComplete on an earlier
		// authorization.
		String token = Myshared.getString("accessToken", "");
		String expires_in = Myshared.getString("expires_in", "");
		if (!"".equals(token)) {
			AccessToken accessToken = new AccessToken(token, Myshared.getString("sina_sapp_secret", ""));
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);

			Intent intent = new Intent();
			// The "sina" URI data tells ShareActivity which target to post to.
			uri = Uri.parse("sina");
			intent.setData(uri);
			intent.setClass(context, ShareActivity.class);
			context.startActivity(intent);
		} else {
			Weibo mWeibo = Weibo.getInstance();
			mWeibo.setupConsumerConfig(Myshared.getString("sina_sapp_key", ""),
					Myshared.getString("sina_sapp_secret", ""));
			String sinaurl = "";
			// Uses the callback URL from preferences when it is non-empty, otherwise the default.
			if (Myshared.getString("sina_appcallbackurl", "") != null
					&& !Myshared.getString("sina_appcallbackurl", "").equals("")) {
				sinaurl = Myshared.getString("sina_appcallbackurl", "http://www.callback.example");
			} else {
				sinaurl = "http://www.callback.example";
			}
			mWeibo.setRedirectUrl(sinaurl);
			mWeibo.authorize(context, new AuthDialogListener());
		}
	}

	/**
	 * On success it saves the token and expiry for later doSinaWeibo calls, then opens
	 * ShareActivity. On an error or exception it removes them, so the next tap authorizes again.
	 * On cancel it leaves them as they are.
	 */
	class AuthDialogListener implements WeiboDialogListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			AccessToken accessToken = new AccessToken(token, Myshared.getString("sina_sapp_secret", ""));
			accessToken.setExpiresIn(expires_in);
			Weibo.getInstance().setAccessToken(accessToken);
			Myshared.saveData("accessToken", token);
			Myshared.saveData("expires_in", expires_in);
			uri = Uri.parse("sina");
			Intent intent = new Intent();
			intent.setData(uri);
			intent.setClass(context, ShareActivity.class);
			context.startActivity(intent);
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(context.getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			Myshared.removeData("accessToken");
			Myshared.removeData("expires_in");
		}

		@Override
		public void onCancel() {
			Toast.makeText(context.getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context.getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			Myshared.removeData("accessToken");
			Myshared.removeData("expires_in");
		}

	}

	public boolean onTouch(View v, MotionEvent event) {
		// Only a touch on a HorizontalScrollView dismisses the popup. Returning true consumes
		// every touch.
		if (v.getClass().equals(HorizontalScrollView.class)) {
			getDismiss();
		}
		return true;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Back dismisses the popup. Every key event is consumed, including other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getDismiss();
		}
		return true;
	}

	/**
	 * Dismisses the popup if one is showing. It can be called more than once, because the field is
	 * null after the first call.
	 */
	public void getDismiss() {

		try {

			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ItemImageAdapter extends BaseAdapter {
		private Map<Integer, String> map;

		public ItemImageAdapter(Map<Integer, String> map) {
			this.map = map;
		}

		public int getCount() {
			return map.size();
		}

		public Object getItem(int position) {
			return map.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0. The click handler works from the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			// Reuses recycled row views and keeps their holder in the view tag, so child lookups
			// happen once per row view.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.category_dialog_item_list, parent, false);
				holder = new ImageHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			TextView coverInfo = holder.getText();
			coverInfo.setText(map.get(position));
			return convertView;
		}
	}

	/**
	 * Finds child views lazily on first access and caches them for later binds.
	 */
	private class ImageHolder {
		private View baseView;
		public ImageView coverImage;
		public TextView coverInfo;

		public ImageHolder(View parentView) {
			baseView = parentView;
		}

		public ImageView getImage() {
			if (coverImage == null) {
				coverImage = (ImageView) baseView.findViewById(R.id.coverImage);
			}
			return coverImage;
		}

		public TextView getText() {
			if (coverInfo == null) {
				coverInfo = (TextView) baseView.findViewById(R.id.coverInfo);
			}
			return coverInfo;
		}
	}
}
