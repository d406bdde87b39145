/*
 * Shows the detail of a single supply offer or purchase request and lets the user call, open the
 * merchant or share it. initView wires the title bar and buttons, sizes the picture pager, and
 * then requests data using the intent extras "id" and "pageType" through the inherited getData.
 * The response arrives in parseJson, which fills the text fields, builds one image view per
 * picture for ViewPagerAdapter, and enables sharing. The share button copies the shown title,
 * first picture and intro into an Article on the application object before opening
 * PopuWindowShare; ShareActivity later reads that same object.
 */
package com.privivel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.model.Article;
import com.privivel.util.Myshared;
import com.privivel.util.Utils;
import com.privivel.view.SmartImageView;
import com.privivel.view.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplyDetailActivity extends BaseActivity {

	private ViewPager menu_for_scenic_vp;
	private String imageUrl = "";
	private String infoIntro="";
	private TextView supplyTitle;
	private TextView supplyTime;
	private TextView supplyCount;
	private TextView supplyPrice;
	private Button supplier;
	private TextView supplyAddress;
	private Button right_btn;
	private TextView description;
	private WebView supplyDescription;
	private Button call;
	private String number;
	/**
	 * 1 means a purchase request (askbuyDetails) and 2 a supply offer (supplyDetails); any other
	 * value sends no request.
	 */
	private int pageType = 0;
	private ViewPagerAdapter viewPagerAdapter;
	private Integer defaultPic = R.drawable.def_icon;
	/**
	 * One view per showpic entry, rebuilt on each parseJson call; it backs ViewPagerAdapter
	 * directly.
	 */
	public List<SmartImageView> imageViews = new ArrayList<SmartImageView>();
	private List<String> ADList = new ArrayList<String>();
	// 用来装提交的参数
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.supply_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		getGoTitleName().setText(getString(R.string.merchant_detail));
		HideSearchButton();
		getGoHomeBtn().setBackgroundResource(R.drawable.do_back);
		setTitleHiddenAppLogo(getString(R.string.supply_detail));
		right_btn = getRightBtn();
		// Stays disabled until parseJson succeeds, so sharing always uses loaded data.
		right_btn.setEnabled(false);
		right_btn.setBackgroundResource(R.drawable.do_share);
		// Because && binds tighter than ||, the button shows when both the Sina key and secret are
		// stored, or both the Tencent key and secret, or a non-empty wxapp_id.
		if (!"".equals(Myshared.getString("sina_sapp_key", "")) &&!"".equals(Myshared.getString("sina_sapp_secret", "")) 
				|| !"".equals(Myshared.getString("tencent_sapp_key", "")) &&!"".equals(Myshared.getString("tencent_sapp_secret", "")) 
				||!"".equals(Myshared.getString("wxapp_id", ""))) {
			right_btn.setVisibility(View.VISIBLE);
		}else{
			right_btn.setVisibility(View.GONE);
		}
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DHotelApplication dHotelApplication = (DHotelApplication) getApplication();
				Article article = new Article();
				article.setShowpic(imageUrl);
				article.setTitle(supplyTitle.getText().toString());
				// The id extra defaults to 0 when absent.
				int id = getIntent().getIntExtra("id", 0);
				article.setId(id);
				// pageType 2 becomes article type 2, and every other page type becomes type 3.
				if (pageType == 2) {
					article.setType(2);
				}else{
					article.setType(3);
				}
				article.setTitleinfo(infoIntro);
				dHotelApplication.article = article;
				new PopuWindowShare(SupplyDetailActivity.this, v);
			}
		});
		getGoHomeBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		menu_for_scenic_vp = (ViewPager) findViewById(R.id.menu_for_scenic_vp);
		supplyTitle = (TextView) findViewById(R.id.supplyTitle);
		supplyTime = (TextView) findViewById(R.id.supplyTime);
		supplyPrice = (TextView) findViewById(R.id.supplyPrice);
		supplyAddress = (TextView) findViewById(R.id.supplyAddress);
		supplyCount = (TextView) findViewById(R.id.supplyCount);
		description = (TextView) findViewById(R.id.description);
		supplyDescription = (WebView) findViewById(R.id.supplyDescription);
		call = (Button) findViewById(R.id.call);
		supplier = (Button) findViewById(R.id.supplierNumber);

		supplyDescription.setBackgroundColor(Color.TRANSPARENT);
		supplyDescription.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		supplyDescription.setVerticalScrollBarEnabled(false);
		supplyDescription.setVerticalScrollbarOverlay(false);
		supplyDescription.setHorizontalScrollBarEnabled(false);
		supplyDescription.setHorizontalScrollbarOverlay(false);

		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (number != null && number.length()>0) {
					// Hyphens are stripped for dialing while the original is passed along too, so
					// "12-34" dials "1234".
					String NumberValue = number.replace("-", "");
					Utils.getActionCall(SupplyDetailActivity.this, NumberValue, number);
				}else {
					Toast.makeText(SupplyDetailActivity.this, getResources().getString(R.string.empty_phone), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		supplier.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupplyDetailActivity.this,MerchantDetailActivity.class);
				// The merchant id is the userid that parseJson stores as this button's tag.
				intent.putExtra("id", v.getTag().toString());
				startActivity(intent);
			}
		});
		
		
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The pager width is the screen width minus 20dp, and the height is that width divided by
		// 1.7. For example, a 720px screen at density 2 gives 680 wide and 400 high.
		int ADwidth = d.getWidth() - Utils.dip2px(this, 20);
		int ADheight = (int) (ADwidth / 1.7F);
		ViewGroup.LayoutParams param = menu_for_scenic_vp.getLayoutParams();
		param.width = ADwidth;
		param.height = ADheight;
		menu_for_scenic_vp.setLayoutParams(param);
		int id = getIntent().getIntExtra("id", 0);
		pageType = getIntent().getIntExtra("pageType", 0);
		if (pageType == 1) {
			params.put("askbuyid", id + "");
			getData(params, "askbuyDetails", mHandler, 0, 0);
		} else if (pageType == 2) {
			params.put("supplyid", id + "");
			getData(params, "supplyDetails", mHandler, 0, 0);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				// The FAIL message shows the error layout. Removing queued duplicates keeps it from
				// being shown repeatedly.
				removeMessages(FAIL);
				showErrorLayout();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void parseJson(JSONObject json, String mHttpType) {
		// The base class handles the response first; this override then fills the views.
		super.parseJson(json, mHttpType);
		try {
			
			supplyTitle.setText(json.optString("title"));
			// modifytime is numeric seconds; a missing or empty one reads as 0.
			supplyTime.setText(Utils.getDate(json.optInt("modifytime")));
			supplyAddress.setText(String.format(getString(R.string.supplier_address),json.optString("address")));
			supplier.setText(String.format(getString(R.string.supplier),json.optString("merchantname")));
			number = json.optString("phone");
			// The supply label is the default. For pageType 1, the label is replaced, a count is
			// added and the merchant is relabelled as purchaser.
			description.setText(getString(R.string.supply_description));
			if (pageType == 1) {
				description.setText(getString(R.string.purchase_description));
				supplyCount.setText(String.format(getString(R.string.supplier_count),json.optString("number")));
				supplier.setText(String.format(getString(R.string.purchaser),json.optString("merchantname")));
			}
			supplier.setTag(json.optString("userid"));
			supplyPrice.setText(String.format(getString(R.string.supply_price),json.optString("pirce")));
			infoIntro = json.optString("infointro");
			// The intro is rendered as HTML with no base URL and is also kept as infoIntro for
			// sharing.
			supplyDescription.loadDataWithBaseURL(null, infoIntro, "text/html",
					"UTF-8", null);
			if (json.has("showpic")) {

				JSONArray result = json.getJSONArray("showpic");
				imageViews.clear();
				if (result.length()>0) {
					for (int i = 0; i < result.length(); i++) {
						JSONObject job = result.getJSONObject(i);
						// The first picture becomes the image shared through the right button.
						if (i==0) {
							imageUrl = job.optString("img");
						}
						SmartImageView image = new SmartImageView(getApplicationContext());
						image.setImage(
								new WebImage(job.optString("img")), defaultPic);
						image.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						imageViews.add(image);
					}
					// A new adapter is built for each response, so the pager shows exactly the
					// views just created.
					viewPagerAdapter = new ViewPagerAdapter();
					viewPagerAdapter.notifyDataSetChanged();
					menu_for_scenic_vp.setAdapter(viewPagerAdapter);
					menu_for_scenic_vp.setCurrentItem(0);
				}else{
					// With an empty or missing picture list, the pager is removed from the layout.
					menu_for_scenic_vp.setVisibility(View.GONE);
				}
			} else {
				menu_for_scenic_vp.setVisibility(View.GONE);
			}
			// Sharing is enabled only after every field is set without a JSONException.
			right_btn.setEnabled(true);
			hindFullLayout();

		} catch (JSONException e) {
			// getJSONArray and getJSONObject throw when showpic is present but malformed; the
			// error layout then replaces the content.
			showErrorLayout();
			e.printStackTrace();
		}

	}

	/**
	 * Pages are the prebuilt imageViews. instantiateItem adds a view to the pager and returns it
	 * as the key, isViewFromObject matches by identity, and destroyItem removes the view again.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Positions past the list yield null and no view is added.
			if (imageViews.size() > position) {
				((ViewPager) container).addView(imageViews.get(position));
				return imageViews.get(position);
			}
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No pager state is saved, and restoreState ignores what it receives.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

}
