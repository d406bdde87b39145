/*
 * Shows one merchant's details, looked up by the "id" intent extra, and lets the user switch
 * between the merchant's intro text and two paged product lists (supply and demand) that share one
 * XListView. initView sends the detail request. parseJson fills map with the detail fields, or
 * appends parsed ProductInfo items to purchaseList or supplyList. mHandler then updates the views
 * according to the message code. The list requests send the merchant id taken from map, which only
 * the detail reply fills. pagenumber and type are shared by both lists: opening a list tab resets
 * the page to 1, and onLoadMore uses type to decide which list to extend.
 */
package com.privivel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.model.Article;
import com.privivel.model.ProductInfo;
import com.privivel.util.Myshared;
import com.privivel.util.Utils;
import com.privivel.view.SmartImageView;
import com.privivel.view.WebImage;
import com.privivel.view.XListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the shared list can ask for the next page through onLoadMore;
 * pull-to-refresh is turned off in initView, so onRefresh has nothing to do.
 */
@SuppressLint("HandlerLeak")
public class MerchantDetailActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Each pair is the success and failure code handed to getData for one request kind, and
	 * mHandler's switch tells the replies apart only by these values, so all six must stay
	 * distinct.
	 */
	private final int PURCHASE_LIST_SUCCESS = 1;
	private final int PURCHASE_LIST_FAILURE = 2;
	private final int SUPPLY_LIST_SUCCESS = 3;
	private final int SUPPLY_LIST_FAILURE = 4;
	private final int DETAIL_SUCCESS = 5;
	private final int DETAIL_FAILURE = 6;
	private TextView titlename;
	private TextView content;
	private TextView vip;
	private Button right_btn;
	private SmartImageView showpic;
	private XListView lv;
	/**
	 * Demand items for the demand tab; parseJson appends every page here, right() clears it when
	 * the tab is opened, and PurchaseCategoryAdapter reads it directly.
	 */
	private List<ProductInfo> purchaseList = new ArrayList<ProductInfo>();
	private HashMap<String, String> paramsPurchaseHM = new HashMap<String, String>();
    /**
     * Supply items, filled and cleared the same way by parseJson and middle(), read directly by
     * SupplyCategoryAdapter.
     */
    private List<ProductInfo> supplyList=new ArrayList<ProductInfo>();;
    private HashMap<String, String> paramsSupplyHM = new HashMap<String, String>();
    private Button left;
    private Button middle;
    private Button right;
    private TextView emptyview;
    /**
     * Stays 0 until a list tab is chosen and the intro tab leaves it unchanged; onLoadMore treats
     * any value other than 1 as the supply list.
     */
    private int type;//1为需求，2为供应
    /**
     * Detail fields from the merchantDetails reply, all kept as strings: numbers go through
     * String.valueOf, so a missing id becomes "-1" and a missing headline "0". Until that reply is
     * parsed the map is empty and get() returns null.
     */
    private HashMap<String, String> map= new HashMap<String, String>();;
    /**
     * Sent as pageSize with every list request; pagenumber is the 1-based page sent as pageNo.
     */
    private String pagesize="10";
    private int pagenumber=1;
    /**
     * Both adapters are created once and swapped into lv by middle() and right().
     */
    private BaseAdapter purchaseAdapter = new PurchaseCategoryAdapter();
    private BaseAdapter supplyAdapter = new SupplyCategoryAdapter();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content view is set; the
		// layout must also exist before initView looks its views up by id.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		//初始化标题
		setTitleHiddenAppLogo(getString(R.string.merchant_detail));
		getSearchBtn().setVisibility(View.GONE);
		getGoHomeBtn().setBackgroundResource(R.drawable.do_back);
		//分享
		right_btn = getRightBtn();
		// Stays disabled until DETAIL_SUCCESS, because the click handler builds the shared article
		// from map, including parsing its id.
		right_btn.setEnabled(false);
		
		// && binds tighter than ||, so sharing shows when the Sina key and secret are both set, or
		// the Tencent key and secret are both set, or a wxapp id is set.
		if((!"".equals(Myshared.getString("sina_sapp_key", "")))&&(!"".equals(Myshared.getString("sina_sapp_secret", ""))) || (!"".equals(Myshared.getString("tencent_sapp_key", "")))&&(!"".equals(Myshared.getString("tencent_sapp_secret", ""))) || (!"".equals(Myshared.getString("wxapp_id", "")))){
			right_btn.setVisibility(View.VISIBLE);
		}else{
			right_btn.setVisibility(View.GONE);
		}
		right_btn.setBackgroundResource(R.drawable.do_share);
		right_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The article is left on the application object rather than passed to
				// PopuWindowShare directly; type 4 marks it as a merchant entry for whatever reads
				// it there.
				DHotelApplication application = (DHotelApplication) getApplication();
				Article article = new Article();
				article.setShowpic(map.get("logo"));
				article.setTitle(map.get("title"));
				// The id comes from map as text, "-1" when the detail reply had none.
				article.setId(Integer.parseInt(map.get("id")));
				article.setType(4);
				article.setTitleinfo(map.get("intro"));
				application.article = article;
				new PopuWindowShare(MerchantDetailActivity.this, v);
			}
		});
		getGoHomeBtn().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titlename=(TextView) findViewById(R.id.purchase_tv_titlename);
		vip=(TextView) findViewById(R.id.purchase_tv_vip);
		content=(TextView) findViewById(R.id.merchant_detail_tv_intro);
		showpic = (SmartImageView) findViewById(R.id.supply_siv_image_a);

		lv = (XListView) findViewById(R.id.app_List);
		// Paging is by pulling up at the bottom only.
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(false);
		lv.setXListViewListener(this);
        
        // The reply arrives later through mHandler's DETAIL_SUCCESS or DETAIL_FAILURE case.
        requestMerchantDetail();
	    //获取三个切换按钮
		left = (Button)findViewById(R.id.merchant_left);
	    left.setOnClickListener(listener);
	    // The intro tab starts highlighted, matching the intro being shown while the list and
	    // empty view are hidden below.
	    left.setTextColor(getResources().getColor(R.color.whiteColor));
	    middle = (Button)findViewById(R.id.merchant_middle);
	    middle.setOnClickListener(listener);
	    right = (Button)findViewById(R.id.merchant_right);
	    right.setOnClickListener(listener);
	    
		emptyview=(TextView) findViewById(R.id.empty_view);	
		//默认为隐藏
		lv.setVisibility(View.GONE);
		emptyview.setVisibility(View.GONE);
	}

	/**
	 * 停止刷新事件.
	 * 
	 */
	private void stopLoad() {
		// Ends both the header and footer spinners, then stamps the current time as month, day and
		// time; java.sql.Date is a java.util.Date subclass, so the formatter accepts it.
		lv.stopRefresh();
		lv.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String refreshTime = formatter.format(curDate);
		lv.setRefreshTime(refreshTime);
	}
	
	/**
	 * 切换按钮事件处理
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		// Each case highlights the tapped button and greys the other two before switching content;
		// only the list tabs set type, which later steers onLoadMore.
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.merchant_left:
				left.setTextColor(getResources().getColor(R.color.whiteColor));
				left.setBackgroundResource(R.drawable.left_selected);
				middle.setTextColor(getResources().getColor(R.color.grey_text));
				middle.setBackgroundResource(R.drawable.middle_unselected);
				right.setTextColor(getResources().getColor(R.color.grey_text));
				right.setBackgroundResource(R.drawable.right_unselected);
				left();
				break;

			case R.id.merchant_middle:
				type=2;
				left.setTextColor(getResources().getColor(R.color.grey_text));
				left.setBackgroundResource(R.drawable.left_unselected);
				middle.setTextColor(getResources().getColor(R.color.whiteColor));
				middle.setBackgroundResource(R.drawable.middle_selected);
				right.setTextColor(getResources().getColor(R.color.grey_text));
				right.setBackgroundResource(R.drawable.right_unselected);
				middle();
				break;
				
			case R.id.merchant_right:
				type=1;
				left.setTextColor(getResources().getColor(R.color.grey_text));
				left.setBackgroundResource(R.drawable.left_unselected);
				middle.setTextColor(getResources().getColor(R.color.grey_text));
				middle.setBackgroundResource(R.drawable.middle_unselected);
				right.setTextColor(getResources().getColor(R.color.whiteColor));
				right.setBackgroundResource(R.drawable.right_selected);
				right();
				break;
			}
		}
	};
	
	@Override
	protected void parseJson(JSONObject jsonObject, String requestType) {
		super.parseJson(jsonObject, requestType);
		// The request type chooses the branch. List replies append to the existing list rather
		// than replace it, so pages accumulate. On a JSON error the items parsed before it stay in
		// the list.
		if(requestType.equals("askbuyList") && jsonObject.has("askbuyList")){
	 		JSONArray jsonArray;
			try {
				jsonArray = jsonObject.getJSONArray("askbuyList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					ProductInfo info = new ProductInfo(jsonItem);
					purchaseList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestType.equals("supplyList") && jsonObject.has("supplyList")){
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("supplyList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					ProductInfo info = new ProductInfo(jsonItem);
					supplyList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(requestType.equals("merchantDetails") && jsonObject!=null && !jsonObject.toString().equals("{}")){
				// optInt and optString defaults keep every key present once a reply is parsed, so
				// later get() calls on these keys return text rather than null.
				map.put("headline", String.valueOf(jsonObject.optInt("headline", 0)));
				map.put("provinceid", String.valueOf(jsonObject.optInt("provinceid", -1)));
				map.put("id", String.valueOf(jsonObject.optInt("id", -1)));
				map.put("categoryid", String.valueOf(jsonObject.optInt("categoryid", -1)));
				map.put("logo", jsonObject.optString("logo", ""));
				map.put("phone", jsonObject.optString("phone", ""));
				map.put("intro",  jsonObject.optString("intro", ""));
				map.put("url", jsonObject.optString("url", ""));
				map.put("title", jsonObject.optString("title", ""));
				map.put("provincename", jsonObject.optString("provincename", ""));
				map.put("address", jsonObject.optString("address", ""));
				map.put("y", jsonObject.optString("y", ""));
				map.put("x", jsonObject.optString("x", ""));
		}
	}
	
	private void requestMerchantDetail(){
		// Without a non-empty id there is nothing to load, so the user sees a toast and the screen
		// closes.
		String merchantid = getIntent().getStringExtra("id");
		if(merchantid!=null && !merchantid.equals("")){
        	HashMap<String, String> paramsDetailHM = new HashMap<String, String>();
        	paramsDetailHM.put("merchantid", merchantid);
        	getData(paramsDetailHM, "merchantDetails", mHandler, DETAIL_SUCCESS, DETAIL_FAILURE);
		}else{
			Toast.makeText(this, R.string.laodingError, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * 请求索取商品列表
	 */
	private void requestForPurchaseList(int type) {
		// Cleared and refilled each time so no key from an earlier call lingers. Title is empty
		// and province and category are "0"; every caller passes 3 as type. For example, the
		// second page sends pageNo "2", pageSize "10" and mid set to the merchant id from map.
		paramsPurchaseHM.clear();
		paramsPurchaseHM.put("provinceid", "0");
		paramsPurchaseHM.put("title", "");
		paramsPurchaseHM.put("type", String.valueOf(type));
		paramsPurchaseHM.put("categoryid", "0");
		paramsPurchaseHM.put("pageNo", String.valueOf(pagenumber));// 页数
		paramsPurchaseHM.put("pageSize", pagesize);// 每页的条数
		paramsPurchaseHM.put("mid", map.get("id"));// 商家id
		getData(paramsPurchaseHM, "askbuyList", mHandler, PURCHASE_LIST_SUCCESS, PURCHASE_LIST_FAILURE);
	}

	
	/**
	 * 请求供应商品列表
	 */
	private void requestForSupplyList(int type) {
		// Same parameters as the demand request, sent under the "supplyList" request type so
		// parseJson fills supplyList.
		paramsSupplyHM.clear();
		paramsSupplyHM.put("provinceid", "0");
		paramsSupplyHM.put("title", "");
		paramsSupplyHM.put("type", String.valueOf(type));
		paramsSupplyHM.put("categoryid", "0");
		paramsSupplyHM.put("pageNo", String.valueOf(pagenumber));
		paramsSupplyHM.put("pageSize", pagesize);
		paramsSupplyHM.put("mid", map.get("id"));
		getData(paramsSupplyHM, "supplyList", mHandler, SUPPLY_LIST_SUCCESS, SUPPLY_LIST_FAILURE);
	}
	
	/**
	 * Pull-to-refresh is disabled in initView, so nothing is expected to call this.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * The page is raised before the request is sent, and the failure cases lower it again; for
	 * example, with page 1 shown this requests pageNo 2, and a failed reply rolls it back to 1.
	 */
	@Override
	public void onLoadMore() {
		pagenumber++;
		if (type==1) {
			requestForPurchaseList(3);
		}else {
			requestForSupplyList(3);
		}
	}

	@Override
	public void onMoveUp() {

	}
	
	/**
	 * 更新UI.
	 *
	 */
	private Handler mHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, so
		// these view updates run on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PURCHASE_LIST_SUCCESS:
				// The check is on the whole accumulated list, not on the latest page: if page 1
				// gave 10 items and page 2 gives none, the size is still 10 and the list stays
				// visible with paging on.
				if(purchaseList.size()>0){
					lv.setVisibility(View.VISIBLE);
					emptyview.setVisibility(View.GONE);
					lv.setPullLoadEnable(true);				
				}else {
					lv.setVisibility(View.GONE);
					emptyview.setVisibility(View.VISIBLE);
					lv.setPullLoadEnable(false);
				}
				purchaseAdapter.notifyDataSetChanged();
				stopLoad();
				break;

			case PURCHASE_LIST_FAILURE:
				//只有在大于一页的情况下才需要减
				if (pagenumber>1) {
					pagenumber--;
				}
				// A failed page hides the whole list, even rows from earlier pages, and turns off
				// further paging.
				lv.setVisibility(View.GONE); // 没有数据隐藏ListView
				emptyview.setVisibility(View.VISIBLE); // 显示空数据
				lv.setPullLoadEnable(false);
				stopLoad();
				break;
				
			case SUPPLY_LIST_SUCCESS:
				if(supplyList.size()>0){
					lv.setVisibility(View.VISIBLE);
					emptyview.setVisibility(View.GONE);
					lv.setPullLoadEnable(true);
				}else {
					lv.setVisibility(View.GONE);
					emptyview.setVisibility(View.VISIBLE);
					lv.setPullLoadEnable(false);
				}
				supplyAdapter.notifyDataSetChanged();
				stopLoad();
				break;
			
			case SUPPLY_LIST_FAILURE:
				if (pagenumber>1) {
					pagenumber--;
				}
				lv.setVisibility(View.GONE); // 没有数据隐藏ListView
				emptyview.setVisibility(View.VISIBLE); // 显示空数据
				lv.setPullLoadEnable(false);
				stopLoad();
				break;
			case DETAIL_SUCCESS:
				// An empty map means the reply carried no details, so the views keep their
				// defaults. Html.fromHtml renders the intro markup, and LinkMovementMethod makes
				// links in it tappable.
				if (map.size()>0) {
					right_btn.setEnabled(true);
					titlename.setText(map.get("title"));
					content.setText(Html.fromHtml(map.get("intro")));
					content.setMovementMethod(LinkMovementMethod.getInstance());
					if(map.get("headline").equals("1")){
						vip.setVisibility(View.VISIBLE);
					}
						Integer defaultIcon = R.drawable.def_icon;
				        showpic.setImage(
				        		new WebImage(map.get("logo")),
				       	    	defaultIcon, 1
				        );

					}
				break;
			case DETAIL_FAILURE:
				// The error layout comes from the base class.
				showErrorLayout();
				break;
			}
		}
	};

	
	/**
	 * 拨打电话
	 * @param view
	 */
	public void call(View view){
		// The phone number is passed as stored here, whereas the list rows strip dashes before
		// dialing.
		String phone=map.get("phone");
		Utils.getActionCall(MerchantDetailActivity.this, phone, map.get("title"));
	}
	/**
	 * 定位
	 * @param view
	 */
	public void location(View view){
		Intent intent=new Intent(MerchantDetailActivity.this,ProductMapActivity.class);
		
		// The map view opens only when the details have arrived and both x (longitude) and y
		// (latitude) are non-empty after trimming. Otherwise the tap does nothing.
		if(map.get("x")!=null&&!map.get("x").trim().equals("")&&!map.get("y").trim().equals("")){//不为空
			intent.putExtra("longitude",map.get("x"));
			intent.putExtra("latitude",map.get("y"));
			intent.putExtra("address",map.get("address"));
			startActivity(intent);
		}
	}
	/**
	 * 访问网页
	 * @param view
	 */
	public void webpage(View view){
		// An empty url, or none while the details have not arrived, shows a toast instead of
		// opening a browser.
		if(map.get("url")!=null&&!map.get("url").equals("")){
			// createChooser with a null title lets the user pick which app opens the address.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(map.get("url")));
			intent = Intent.createChooser(intent, null);
			startActivity(intent);
		}else{
			Toast.makeText(MerchantDetailActivity.this, R.string.merchant_webpage_null, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 显示商家简介
	 */
	public void left(){
		// Only the intro text shows; the loaded lists and the page number are left as they are.
		lv.setVisibility(View.GONE);
		emptyview.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示供应商品列表
	 */
	public void middle(){
		// The list is cleared and the page reset before the request, so the reply fills page 1
		// afresh; the adapter is attached first, so the list stays empty until that reply arrives.
		content.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		lv.setAdapter(supplyAdapter);
		supplyList.clear();
		pagenumber=1;
		requestForSupplyList(3);
	}
	/**
	 * 显示需求商品列表
	 */
	public void right(){
		content.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		lv.setAdapter(purchaseAdapter);
		purchaseList.clear();
		pagenumber=1;
		requestForPurchaseList(3);
	}
	@Override
	public void onDestroy() {
		// The item lists are cleared and dropped after the base class has done its cleanup.
		super.onDestroy();
		supplyList.clear();
		supplyList=null;
		purchaseList.clear();
		purchaseList=null;
	}
	
	
	/**
	 * Shows purchaseList rows with title, price, count, date and badges; the count is the list
	 * size, and getItem returns null on an empty list.
	 */
	class PurchaseCategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return !purchaseList.isEmpty() ? purchaseList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			return !purchaseList.isEmpty() ? purchaseList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are inflated once per row and their lookups cached in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(MerchantDetailActivity.this, R.layout.purchase_list_item,
						null);
				holder.date = (TextView) convertView.findViewById(R.id.purchase_tv_date);
				holder.name= (TextView) convertView.findViewById(R.id.purchase_tv_titlename);
				holder.price = (TextView) convertView.findViewById(R.id.purchase_tv_price);
				holder.count = (TextView) convertView.findViewById(R.id.purchase_tv_count);
				holder.top=(TextView) convertView.findViewById(R.id.purchase_tv_top);
				holder.vip=(TextView) convertView.findViewById(R.id.purchase_tv_vip);
				holder.callBtn= (Button) convertView.findViewById(R.id.purchase_btn_call);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ProductInfo product=purchaseList.get(position);
			holder.name.setText(product.getTitle());
			holder.price.setText(getString(R.string.purchase_price)+product.getPrice());
			
			holder.count.setText(getString(R.string.purchase_count)+product.getCount());
			String date=product.getModifytime();
			// Keeps the text before the last space; for a value of the form "day time" only "day"
			// remains.
			date = date.substring(0, date.lastIndexOf(' '));
			holder.date.setText(date);
			// Both badges are set on every bind, visible or gone, because a recycled row would
			// otherwise keep the previous item's badges.
			if (product.getHeadline() == 1) {
				holder.top.setVisibility(View.VISIBLE);
			} else {
				holder.top.setVisibility(View.GONE);
			}
			if(product.getmHeadline() == 1){
				holder.vip.setVisibility(View.VISIBLE);
			}else{
				holder.vip.setVisibility(View.GONE);
			}
			holder.callBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dashes are stripped before dialing.
					String phoneNum=product.getPhone().replace("-", "");
					Utils.getActionCall(MerchantDetailActivity.this, phoneNum, product.getMerchantname());
				}
			});
			// pageType 1 tells SupplyDetailActivity the item is a demand entry; the supply adapter
			// passes 2.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MerchantDetailActivity.this, SupplyDetailActivity.class);
					intent.putExtra("id", purchaseList.get(position).getId());
					intent.putExtra("pageType", 1);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Cached child views of one demand row, stored in the row's tag.
		 */
		class Holder {
			public TextView date;
			public TextView name;
			public TextView count;
			public TextView price;
			public TextView top;
			public TextView vip;
			public Button  callBtn;
		}
	}
	
	/**
	 * Like PurchaseCategoryAdapter but over supplyList, with a product image and no count; getItem
	 * always returns null.
	 */
	class SupplyCategoryAdapter extends BaseAdapter {
	    @Override
	    public int getCount() {
	        return !supplyList.isEmpty() ? supplyList.size() : 0;
	        
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        Holder holder;
	        if (convertView == null) {
	            holder = new Holder();
	            convertView = View.inflate(MerchantDetailActivity.this, R.layout.supply_list_item,
	                    null);
	            holder.date = (TextView) convertView.findViewById(R.id.purchase_tv_date);
	            holder.name= (TextView) convertView.findViewById(R.id.purchase_tv_titlename);
	            holder.price = (TextView) convertView.findViewById(R.id.purchase_tv_price);
	            holder.top=(TextView) convertView.findViewById(R.id.purchase_tv_top);
	            holder.vip=(TextView) convertView.findViewById(R.id.purchase_tv_vip);
	            holder.callBtn= (Button) convertView.findViewById(R.id.purchase_btn_call);
	            holder.imageViewA = (SmartImageView) convertView.findViewById(R.id.supply_siv_image_a);
	            convertView.setTag(holder);
	        } else {
	            holder = (Holder) convertView.getTag();
	        }
	        final ProductInfo product=supplyList.get(position);
	        holder.name.setText(product.getTitle());
	        holder.price.setText(getString(R.string.purchase_price)+product.getPrice());
	        String date=product.getModifytime();
			
			date = date.substring(0, date.lastIndexOf(' '));
	        holder.date.setText(date);
	        if (product.getHeadline() == 1) {
	            holder.top.setVisibility(View.VISIBLE);
	        } else {
	            holder.top.setVisibility(View.GONE);
	        }
	        if(product.getmHeadline() == 1){
	            holder.vip.setVisibility(View.VISIBLE);
	        }else{
	            holder.vip.setVisibility(View.GONE);
	        }
	        holder.callBtn.setOnClickListener(new OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                String phoneNum=product.getPhone().replace("-", "");
	                Utils.getActionCall(MerchantDetailActivity.this, phoneNum, product.getMerchantname());
	            }
	        });
	        // The image is set on every bind, so a recycled row shows the current product's
	        // picture, with def_icon as the fallback given.
	        holder.imageViewA.setImage(
            		new WebImage(product.getShowpic()),R.drawable.def_icon);
	        convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MerchantDetailActivity.this, SupplyDetailActivity.class);
					intent.putExtra("id", supplyList.get(position).getId());
					intent.putExtra("pageType", 2);
					startActivity(intent);
				}
			});
	        return convertView;
	    }

	    /**
	     * Cached child views of one supply row, including its image.
	     */
	    class Holder {
	        public SmartImageView imageViewA;
	        public TextView date;
	        public TextView name;
	        public TextView price;
	        public TextView vip;
	        public TextView top;
	        public Button  callBtn;
	    }
	}
}
