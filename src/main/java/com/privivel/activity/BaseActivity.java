/*
 * Provides the shared title bar, loading/error overlay and request plumbing that the screen
 * activities extend. onCreate looks up the title-bar views by id and then calls initView, so a
 * subclass must set its content view before calling super.onCreate. getData posts a request and
 * remembers its arguments for the retry button. It hands the JSON to the overridable parseJson and
 * reports the outcome as a Message to the caller's Handler. The overlay methods switch fullLayout
 * between its loading and error panels, and hindFullLayout fades it out once data has arrived.
 */
package com.privivel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.net.DHotelRequestParams;
import com.privivel.net.DHotelResponseHandler;
import com.privivel.net.DHotelRestClient;
import com.privivel.util.Utils;
import com.privivel.view.SmartImageView;
import com.privivel.view.WebImage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class BaseActivity extends Activity {
	/** 右边按钮 */
	private Button right_btn;
	/**
	 * Retry button inside the error panel; its click replays the arguments of the latest getData
	 * call.
	 */
	private Button re_try_btn;
	
	/** 搜索按钮 */
	private Button search_btn;
	/** 搜索的输入框 */
	private EditText search_edt;
	/** 清除字串的按钮 */
	private Button clean_tex;
	/** 搜索框的区域 */
	private RelativeLayout search_box;
	/** 显示新消息的标签 */
	private ImageView newNumberTV = null;
	// 返回到首页的按钮
	private Button gohome_btn;
	// 大标题的名称
	private TextView title_name;
	// 大标题的IV
	private SmartImageView applogo_image;
	
	/**
	 * Panels of the full-screen overlay fullLayout; the show methods below act only when all three
	 * of these views exist.
	 */
	private RelativeLayout error_layout,loading_layout;
	private TextView tvError;
	private SharedPreferences mPreferences;
	private LinearLayout mLayout,fullLayout;
	private LinearLayout horizontalscrollview;
	private Integer  defaultLogo = R.drawable.app_logo;
	private ProgressDialog mProgress;
		private Iterator<String> it;
    /**
     * Screen width in pixels, filled by initView and used by HideMapButton to place the search
     * button.
     */
    private int width;
		/**
		 * Side length of a title-bar button, from 28 passed through Utils.dip2px in initView.
		 */
		private int buttonSize = 0;
		 
		/**
		 * Arguments of the last request, stored by getData so the retry button can resend them.
		 */
		private HashMap<String, String> params = new HashMap<String, String>();
		private String url = "";
		// 更新数据用的Handler
		private Handler handler = null;
		// 成功之后的 Msg
		private int successMsg = 0;
		// 失败之后的Msg
		private int failureMsg = 0;
		
		private DisplayMetrics metrics = new DisplayMetrics();
		/**
		 * Message codes used when the caller passes 0 as its success or failure code.
		 */
		public static final int SUCCES = 19;
		public static final int FAIL = 20;
		private String TAG = "BaseActivity";
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 实例化控件
			initTitleBar();
			// 初始化控件
			initView();
			// Preferences are opened only after initView, so a subclass's initView cannot read
			// mPreferences; onResume opens them again if they are still null.
			mPreferences = getSharedPreferences("DHotelService", MODE_PRIVATE);
		}

		protected void initView() {
			// buttonSize and width are computed here, so a subclass overriding initView must call
			// super.initView before HideMapButton can place the search button.
			buttonSize =Utils.dip2px(getApplicationContext(), 28);
			 getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 width = metrics.widthPixels;  // 屏幕宽度（像素）
		}

		/**
		 * Every lookup may return null when the current layout lacks that id, which is why each
		 * listener below is attached only behind a null check.
		 */
		protected void initTitleBar() {
			gohome_btn = (Button) findViewById(R.id.gohome_btn);
			applogo_image = (SmartImageView) findViewById(R.id.applogo_image);
			title_name = (TextView) findViewById(R.id.title_name);
			newNumberTV = (ImageView) findViewById(R.id.push_message_new_title);
			right_btn = (Button) findViewById(R.id.right_btn);
			search_btn = (Button) findViewById(R.id.search_btn);
			search_edt = (EditText) findViewById(R.id.search_edt);
			clean_tex = (Button) findViewById(R.id.clean_tex);
			search_box = (RelativeLayout) findViewById(R.id.search_box);
			horizontalscrollview = (LinearLayout) findViewById(R.id.horizontalscrollview);
			fullLayout = (LinearLayout) findViewById(R.id.fullLayout);
			loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
			error_layout = (RelativeLayout) findViewById(R.id.error_layout);
			re_try_btn = (Button) findViewById(R.id.re_try_btn);
			tvError = (TextView) findViewById(R.id.tvError);
			mLayout = (LinearLayout) findViewById(R.id.img_container);
			// The remote logo is loaded only when MainActivity holds one; otherwise the layout's
			// own image stays.
			if (MainActivity.appLogo!= null && getAppLog()!=null) {
				applogo_image.setImage(new WebImage(MainActivity.appLogo), defaultLogo);
			}
			// 重试按钮事件
			if (re_try_btn != null) {
				re_try_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resends whatever getData last stored, with the same Handler and message
						// codes.
						getData(params, url, handler, successMsg, failureMsg);
					}
				});
			}
			// 跳转到首页
			if (gohome_btn != null) {
				gohome_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.operateMenuBar();
					}
				});
			}
			// 右边按钮
			if (right_btn != null) {
				right_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MainActivity.operateAreaBar();
					}
				});
			}

			// 搜索按钮
			if (search_btn != null) {
				search_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (search_box != null) {
							// The box's tag records its state: "0" means hidden, and ShowSearchBox
							// and hideSearchBox switch it to "1" and back, so the layout must give
							// the box an initial tag.
							if ("0".equals(search_box.getTag().toString())) {
								ShowSearchBox();
							} else {
								hideSearchBox();
							}
						}
					}
				});
			}
			// 清除
			if (clean_tex != null) {
				clean_tex.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (search_edt != null) {
							search_edt.setText("");
						}
					}
				});
			}
		}

		
		
		 

		@Override
		protected void onResume() {
			super.onResume();
			// requestOnLine runs on every resume, before the new-message flag is read, so
			// subclasses can refresh data each time the screen comes back.
			requestOnLine();
			if (mPreferences == null) {
				mPreferences = getSharedPreferences("DHotelService", MODE_PRIVATE);
			}
			// The stored flag defaults to false when absent; true calls the makeNewVisible hook,
			// false hides the new-message icon.
			boolean newOrNot = mPreferences.getBoolean("newOrNot", false);
			if (newOrNot) {
				makeNewVisible();
			} else {
				if (getNewIView()!=null) {
					getNewIView().setVisibility(View.GONE);
				}
				
			}
		}
		
		
		/**
		 * Empty hook; subclasses override it to show their own new-message marker.
		 */
		protected void makeNewVisible() {

		}
		
		
		/**
		 * Unlike showErrorLayout, this sets a custom text and hides the retry button, so the panel
		 * only reports the message.
		 */
		public void showErrorMessage(String msg){
			if(fullLayout !=null && error_layout!=null && loading_layout !=null){
				fullLayout.setVisibility(View.VISIBLE);
				loading_layout.setVisibility(View.GONE);
				loading_layout.startAnimation(AnimationUtils.loadAnimation(
						DHotelApplication.getContext(), R.anim.fadeout_to_transparency));
				error_layout.setVisibility(View.VISIBLE);
				re_try_btn.setVisibility(View.INVISIBLE);
				tvError.setText(msg);
				tvError.startAnimation(AnimationUtils.loadAnimation(
						DHotelApplication.getContext(), R.anim.fadein_form_transparency));
				
 			}
		}
		/**
		 * Shows the overlay with its loading panel and hides the error panel; callers run it
		 * before getData so the overlay covers the screen until the handler reacts.
		 */
		public void showLoadingLayout(){
			if(fullLayout !=null && error_layout!=null && loading_layout !=null){
				fullLayout.setVisibility(View.VISIBLE);
				loading_layout.startAnimation(AnimationUtils.loadAnimation(
						DHotelApplication.getContext(), R.anim.fadein_form_transparency));
				loading_layout.setVisibility(View.VISIBLE);
				error_layout.setVisibility(View.GONE);
			}
		}
		/**
		 * Also reveals horizontalscrollview; fullLayout only becomes GONE in onAnimationEnd, so it
		 * stays laid out until the fade finishes.
		 */
		public void hindFullLayout(){
			if(fullLayout!=null){
				if(horizontalscrollview!=null){
					horizontalscrollview.setVisibility(View.VISIBLE);
				}
				fullLayout.startAnimation(AnimationUtils.loadAnimation(
						DHotelApplication.getContext(), R.anim.fadeout_to_transparency));
				// The listener is attached to the animation just started, read back through
				// getAnimation.
				fullLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						 fullLayout.setVisibility(View.GONE);
						
					}
				});
			}
		}
		/**
		 * Shows the error panel without touching the retry button's visibility or the error text.
		 */
		public void showErrorLayout(){
			if(fullLayout !=null && error_layout!=null && loading_layout !=null){
				fullLayout.setVisibility(View.VISIBLE);
				loading_layout.setVisibility(View.GONE);
				loading_layout.startAnimation(AnimationUtils.loadAnimation(
						DHotelApplication.getContext(), R.anim.fadeout_to_transparency));
				error_layout.setVisibility(View.VISIBLE);
				error_layout.startAnimation(AnimationUtils.loadAnimation(
						DHotelApplication.getContext(), R.anim.fadein_form_transparency));
				
			}
		}
		/**
		 * The dialog cannot be cancelled by the user; closeProgress dismisses it when getData ends
		 * by success, failure or the missing-resource catch.
		 */
		public void showProgressDialog(String message){
			mProgress = ProgressDialog.show(this,
					null,message, false,
					false);
		}

	 
		/** 隐藏搜索按钮 */
		public void HideSearchButton() {
			if (search_btn != null) {
				search_btn.setVisibility(View.GONE);
			}
		}

		/** 隐藏回到首页按钮 */
		public void HideGoHomeButton() {
			if (gohome_btn != null) {
				gohome_btn.setVisibility(View.GONE);
			}
		}
		/** 隐藏大标题IV */
		public void HideAppLog() {
			if (applogo_image != null) {
				applogo_image.setVisibility(View.GONE);
			}
		}
		/** 隐藏右边按钮 */
		public void HideMapButton() {
			// Hides the right button and moves the search button into its slot at the right edge
			// of the bar.
			if (right_btn != null && search_btn != null) {
				right_btn.setVisibility(View.GONE);
				int marginright = 15;
				// Top and bottom margins of 11, converted the same way as the horizontal ones.
				int height = 11;
			 	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						buttonSize, buttonSize);
 				int screendp = Utils.px2dip(getApplicationContext(), width);
 				// 43 is the 28 button width plus the 15 right margin, so the button ends flush
 				// against that margin; on a screen 360 wide the left margin is 317 and the button
 				// spans 317 to 345.
 				int marginleftdp = screendp-43; 
				Utils.Log(TAG, "marginleftdp  ="+ marginleftdp);
				params.setMargins(Utils.dip2px(getApplicationContext(), marginleftdp), Utils.dip2px(getApplicationContext(),
						height), Utils.dip2px(getApplicationContext(), marginright),
						Utils.dip2px(getApplicationContext(), height));
				params.alignWithParent = true;
				search_btn.setLayoutParams(params);
			}
		}

		/** 显示搜索框 */
		public void ShowSearchBox() {
			// Needs search_box and search_edt to exist; it focuses the edit box and opens the soft
			// keyboard, and the tag becomes "1" so the next search click hides the box.
			search_box.startAnimation(AnimationUtils.loadAnimation(
					DHotelApplication.getContext(), R.anim.vertical_fadein_from_top));
			search_box.setVisibility(View.VISIBLE);
			search_box.setTag("1");
			search_edt.setFocusable(true);
			search_edt.setFocusableInTouchMode(true);
			search_edt.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) search_edt
					.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(search_edt, 0);
		}

		/** 隐藏搜索框 */
		public void hideSearchBox() {
			// The tag flips to "0" at once, while the box only turns GONE when the fade-out
			// animation ends.
			search_box.startAnimation(AnimationUtils.loadAnimation(
					DHotelApplication.getContext(), R.anim.vertical_fadeout_to_top));
			// 隐藏掉软键盘
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
			search_box.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							search_box.setVisibility(View.GONE);
						}
					});
			search_box.setTag("0");
		}

		// 请求网络时的方法
		protected void requestOnLine() {
		}

		protected void getData(HashMap<String, String> params,String url,
				Handler handler, int successMsg, int failureMsg) {
			// One Message object is prepared with the failure code. Each send takes a copy of it,
			// because a cached and a live response can both complete one request.
			Message message = handler.obtainMessage();
			// The failure code falls back to FAIL (20) when failureMsg is 0; the success code is
			// chosen the same way with SUCCES (19).
			if (failureMsg != 0) {
				message.what = failureMsg;
			} else {
				message.what = FAIL;
			}

			// 重试按钮用到的数据
			this.params = params;
			this.url = url;
			this.handler = handler;
			this.successMsg = successMsg;
			this.failureMsg = failureMsg;
			try {
				DHotelRequestParams requestParams = new DHotelRequestParams();
				// Each key and value of a non-empty map is copied into the request; a null or
				// empty map sends no parameters.
				if (params!=null &&  params.size()>0) {
					Set<String> keys = params.keySet();
					it = keys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						requestParams.put(key, params.get(key));
					}
				}
				DHotelResponseHandler jsonHttpResponseHandler = new DHotelResponseHandler() {
					@Override
					public void onCacheSuccess(JSONObject response) {
						// A cached reply takes the full onSuccess path, so closeProgress and
						// parseJson run for it as well as for the live reply.
						onSuccess(response);
					}

					@Override
					public void onSuccess(JSONObject response) {
						// 成功
						closeProgress();
						// sendMessage only queues the copy; when this callback runs on the
						// handler's own thread, handleMessage runs after parseJson below has
						// filled the fields subclasses read.
						Message success = Message.obtain(message);
						if (successMsg != 0) {
							success.what = successMsg;
						} else {
							success.what = SUCCES;
						}
						handler.sendMessage(success);
						BaseActivity.this.parseJson(response, url);
					}

					@Override
					public void onFailure(Throwable e) {
						closeProgress();
						handler.sendMessage(Message.obtain(message));
						Toast.makeText(BaseActivity.this,
								BaseActivity.this.getResources().getString(R.string.loading_error),
								Toast.LENGTH_LONG).show();
					}
				};
				
				// Without network no request is made: the failure message is sent straight away
				// and a network-error toast is shown.
				if (Utils.isNetWork(this)) {
					DHotelRestClient.post(this, url, requestParams,
							jsonHttpResponseHandler);
				} else {
					closeProgress();
					handler.sendMessage(message);
					Toast.makeText(this, getResources().getString(R.string.net_error),
							Toast.LENGTH_LONG).show();
				}
			} catch (Resources.NotFoundException e) {
				closeProgress();
				e.printStackTrace();
			}
		}
		
		 /**
		  * Default only logs; subclasses override it to copy values out of the response before
		  * their handler shows them.
		  */
		 protected void parseJson(JSONObject jsonObject, String url) {
			 Utils.Log("BaseActivity", jsonObject.toString());
		 }
		 /**
		  * Clearing mProgress makes a second call do nothing; exceptions from dismiss are printed
		  * and swallowed.
		  */
		 private void closeProgress() {
				try {
					if (mProgress != null) {
						mProgress.dismiss();
						mProgress = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		/**
		 * Each getter returns its view, or null when the layout has no view with that id.
		 */
		public RelativeLayout getSearchBox() {
			return (search_box != null) ? search_box : null;
			
		}

		public Button getGoHomeBtn() {
			return (gohome_btn != null) ? gohome_btn : null;
		}

		public ImageView getNewIView() {
			return (newNumberTV != null) ? newNumberTV : null;
		}



		public TextView getGoTitleName() {
			return (title_name != null) ? title_name : null;
		}

		public Button getRightBtn() {
			return (right_btn != null) ? right_btn : null;
		}

		public Button getSearchBtn() {
			return (search_btn != null) ? search_btn : null;
		}

		public EditText getSearchEdt() {
			return (search_edt != null) ? search_edt : null;
		}
		
		/**
		 * Current text of the search box, or null when there is no box.
		 */
		public String getSearchStrings() {
			return (search_edt != null) ? search_edt.getText().toString() : null;
		}
		public Button getCleanTex() {
			return (clean_tex != null) ? clean_tex : null;
		}
		

		public SmartImageView getAppLog() {
			return (applogo_image != null) ? applogo_image : null;
		}
		/**
		 * Replaces the logo with the trimmed text title; does nothing unless both views exist.
		 */
		public void setTitleHiddenAppLogo(String title){
			 if (getAppLog()!=null && getGoTitleName()!=null) {
				 getAppLog().setVisibility(View.GONE);
				 getGoTitleName().setVisibility(View.VISIBLE);
				 getGoTitleName().setText(title.trim());
			
			}
		}

}
