/*
 * Shows a paged, pull-to-refresh list of purchase requests, filtered by a strip of category tabs,
 * a search box or a picked province. requestOnLine loads the category list first: parseJson fills
 * purchaseTypes, then the CATEGORY_SUCCESS message builds one tab per category and requests page 1
 * of all items. Each filter change clears purchaseList, resets pagenumber to 1, sets type and the
 * filter ids, and calls requestForPurchaseList. parseJson appends each returned page to
 * purchaseList, and LIST_SUCCESS then refreshes the adapter. The click flag is false while the
 * search box is open, and it blocks tab and row clicks.
 */
package com.privivel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.R;
import com.privivel.model.InformationType;
import com.privivel.model.ProductInfo;
import com.privivel.util.Myshared;
import com.privivel.util.OnAreaPickerCallBack;
import com.privivel.util.Utils;
import com.privivel.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PurchaseListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private String TAG = "PurchaseListActivity";

	/**
	 * Message codes handed to getData together with mHandler. handleMessage switches on them to
	 * tell the category request from the list request, and success from failure.
	 */
	private final int CATEGORY_SUCCESS = 1;
	private final int CATEGORY_FAILURE = 2;
	private final int LIST_SUCCESS = 3;
	private final int LIST_FAILURE = 4;

	/**
	 * Rows shown by CategoryAdapter. It grows by one page on each load-more and is cleared
	 * whenever the query changes.
	 */
	private List<ProductInfo> purchaseList = new ArrayList<ProductInfo>();
	private List<InformationType> purchaseTypes = new ArrayList<InformationType>();
	/**
	 * Reused for every list request; it is cleared and refilled each time so no stale key
	 * survives.
	 */
	private HashMap<String, String> paramsPurchaseHM = new HashMap<String, String>();
	private String pagesize = "10";
	/**
	 * One-based page index. It is decremented again when a page fails or comes back empty, so the
	 * next load-more asks for the same page.
	 */
	private int pagenumber = 1;
	private Boolean click = true; // 搜索框打开时为false
	private LinearLayout mLayout;
	private HorizontalScrollView hScrollView;

	private CategoryAdapter categoryAdapter;

	private int categoryId;// 产品类别Id
	private XListView lv;
	private TextView firstTitle;
	private int type;// 0:全部 1：搜索 2：分类或地区
	private int provinceid;// 省份id
	/**
	 * Never reset outside a search, so later category or area requests still send the last
	 * URL-encoded search text as "title".
	 */
	private String searchText = "";
	/**
	 * Static, so it persists across instances. onActivityResult sets it false after a detail
	 * screen returns, and requestOnLine then skips one full reload and sets it back to true.
	 */
	private static boolean shouldrefresh = true;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		getGoHomeBtn().setBackgroundResource(R.drawable.demand);
		view = this.findViewById(R.id.horizontalscrollview);
		hScrollView = (HorizontalScrollView) this.findViewById(R.id.imglist);
		mLayout = (LinearLayout) this
				.findViewById(R.id.img_container);
		lv = (XListView) this.findViewById(R.id.app_List);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		categoryAdapter = new CategoryAdapter();
		lv.setAdapter(categoryAdapter);
		firstTitle = (TextView) mLayout.findViewById(R.id.firsttitle);
		firstTitle.setText(getString(R.string.all_data));
		firstTitle.setTextSize(15);
		firstTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while the search box is open, and also when already in "all" mode (type
				// 0), so repeated taps don't re-request.
				if (click) {
					if (type != 0) {
						firstTitle.setTextColor(getResources().getColor(
								R.color.cate_text_color));
						pagenumber = 1;
						categoryId = 0;
						provinceid = 0;
						type = 0;
						purchaseList.clear();
						requestForPurchaseList();
						// Tab views sit at child index m + 1 because child 0 of mLayout is
						// firstTitle itself.
						for (int m = 0; m < purchaseTypes.size(); m++) {
							TextView tv = (TextView) mLayout.getChildAt(m + 1);
							tv.setTextColor(getResources().getColor(
									R.color.cate_dark_text_color));
						}
					}
				}
			}
		});

		getSearchEdt().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP triggers the search, so a single Enter press (down and up) sends
				// one request. Returning false leaves the key event unconsumed.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(PurchaseListActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						purchaseList.clear();
						pagenumber = 1;
						type = 1;// 搜索
						categoryId = 0;
						provinceid = 0;
						searchText = getSearchEdt().getText().toString();
						try {
							// The encoded text is stored back into searchText and sent as is. It
							// is not decoded again for the error message, which reads the edit box
							// directly.
							searchText = URLEncoder.encode(searchText, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						requestForPurchaseList();
						return false;
					}
				}
				return false;
			}

		});

		getSearchBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getSearchBox() != null) {
					// A tag of "0" marks the box as closed. Opening it disables the tabs and list
					// rows by setting click false.
					if ("0".equals(getSearchBox().getTag().toString())) {
						ShowSearchBox();
						click = false;
					} else {

						hideSearchBox();
						click = true;
					}
					setClick();
				}
			}
		});

	}

	private void setClick() {
		// Only greys the tabs when the search box opens. Closing it leaves the colours grey until
		// a tab or firstTitle is tapped again.
		if (!click) { // 搜索框打开时分类不能点击
			for (int i = 0; i < mLayout.getChildCount(); i++) {
				TextView tv = (TextView) mLayout.getChildAt(i);
				tv.setTextColor(getResources().getColor(
						R.color.cate_dark_text_color));// 都变灰
			}
		}
	}

	@Override
	protected void requestOnLine() {
		super.requestOnLine();
		// A full reset refetches the categories and drops every tab view except firstTitle. The
		// list itself is requested later, from the CATEGORY_SUCCESS handler.
		if (shouldrefresh) {
			purchaseList.clear();
			purchaseTypes.clear();
			categoryId = 0;
			provinceid = 0;
			pagenumber = 1;
			getData(null, "askbuyTypeList", mHandler, CATEGORY_SUCCESS,
					CATEGORY_FAILURE);
			removeTypeView();
			hScrollView.scrollTo(0, 0);
		} else {
			shouldrefresh = true;
		}

		// The area picker callback switches to area mode (type 2) with the picked province id
		// and reloads from page 1.
		MainActivity.pickArea(new OnAreaPickerCallBack() {

			@Override
			public void GetDate(String area, int id) {
				purchaseList.clear();
				pagenumber = 1;
				provinceid = id;
				type = 2;
				requestForPurchaseList();
			}
		});
	}

	/**
	 * Removes children 1..n, keeping child 0 (firstTitle). For 5 children it removes 4, starting
	 * at index 1.
	 */
	private void removeTypeView() {
		if (mLayout != null && mLayout.getChildCount() > 1) {
			mLayout.removeViewsInLayout(1, mLayout.getChildCount() - 1);
		}
	}

	class CategoryAdapter extends BaseAdapter {

		class Holder {
			public TextView date;
			public TextView month;
			public TextView day;
			public TextView name;
			public TextView price;
			public TextView count;
			public Button callBtn;
			public TextView top;
			public TextView vip;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns null rather than indexing into an empty list.
		 */
		@Override
		public Object getItem(int position) {
			return purchaseList.isEmpty() ? null : purchaseList.get(position);
		}

		@Override
		public int getCount() {
			return purchaseList.isEmpty() ? 0 : purchaseList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// The row layout is picked from the stored "askbuystyle". Style 2 has separate day
				// and month fields; any other value uses a single date field. So only one of date
				// or day/month is set in a holder.
				if (Myshared.getInt("askbuystyle", 0) == 2) {
					convertView = View.inflate(PurchaseListActivity.this,
							R.layout.purchase_list_item_b, null);
					holder.day = (TextView) convertView
							.findViewById(R.id.purchase_tv_date_day);
					holder.month = (TextView) convertView
							.findViewById(R.id.purchase_tv_date_month);
				} else {
					convertView = View.inflate(PurchaseListActivity.this,
							R.layout.purchase_list_item, null);
					holder.date = (TextView) convertView
							.findViewById(R.id.purchase_tv_date);
				}
				holder.name = (TextView) convertView
						.findViewById(R.id.purchase_tv_titlename);
				holder.price = (TextView) convertView
						.findViewById(R.id.purchase_tv_price);
				holder.count = (TextView) convertView
						.findViewById(R.id.purchase_tv_count);
				holder.top = (TextView) convertView
						.findViewById(R.id.purchase_tv_top);
				holder.vip = (TextView) convertView
						.findViewById(R.id.purchase_tv_vip);
				holder.callBtn = (Button) convertView
						.findViewById(R.id.purchase_btn_call);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final ProductInfo product = purchaseList.get(position);
			holder.name.setText(product.getTitle());
			holder.price
					.setText(new StringBuilder(
							getString(R.string.purchase_price)).append(
							product.getPrice()).toString());
			holder.count
					.setText(new StringBuilder(
							getString(R.string.purchase_count)).append(product
							.getCount()).toString());

			// Keeps the text before the last space, dropping the time part of a "date time" value.
			String date = product.getModifytime();
			date = date.substring(0, date.lastIndexOf(' '));

			if (Myshared.getInt("askbuystyle", 0) == 2) {
				// For a date of the form Y-M-D, day becomes "D" (after the last '-') and month
				// becomes "Y-M" (everything before it).
				String day = date.substring(date.lastIndexOf('-') + 1);
				holder.day.setText(day);
				String month = date.substring(0, date.lastIndexOf('-'));
				holder.month.setText(month);
			} else {
				holder.date.setText(date);
			}
			if (product.getHeadline() == 1) {// 头条
				holder.top.setVisibility(View.VISIBLE);
			} else {
				holder.top.setVisibility(View.GONE);
			}
			if (product.getmHeadline() == 1) {// vip
				holder.vip.setVisibility(View.VISIBLE);
			} else {
				holder.vip.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row clicks are ignored while the search box is open. Request code 100 makes
					// onActivityResult suppress the next reload, so the list and scroll state
					// survive the return.
					if (purchaseList.size() > 0 && click) {

						Intent intent = new Intent(PurchaseListActivity.this,
								SupplyDetailActivity.class);
						intent.putExtra("id", purchaseList.get(position)
								.getId());
						intent.putExtra("pageType", 1);
						startActivityForResult(intent, 100);
					}
				}
			});

			holder.callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dashes are stripped from the phone number before it is passed to the dialler
					// helper.
					String phoneNum = product
							.getPhone().replace("-", "");
					Utils.getActionCall(PurchaseListActivity.this, phoneNum,
							product.getMerchantname());
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100: {
			shouldrefresh  = false;
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the area callback and closes the search box so another screen doesn't get this
		// screen's picker callback, and so the screen resumes with clicks enabled.
		MainActivity.pickArea(null);
		hideSearchBox();
		getSearchBox().setVisibility(View.GONE);
		click = true;
	}

	/**
	 * Ends both the pull-refresh and the load-more animations, whichever is running, and stamps
	 * the header with the current month, day and time.
	 */
	private void stopLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();

		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		lv.setRefreshTime(str);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CATEGORY_SUCCESS:
				// Relies on purchaseTypes having been filled by parseJson for "askbuyTypeList",
				// the only place categories are added. When it is empty, the tab strip is hidden
				// and no list request is sent.
				firstTitle.setTextColor(getResources().getColor(
						R.color.cate_text_color));
				if (purchaseTypes.size() > 0) {
					type = 0;
					requestForPurchaseList();
					for (int i = 0; i < purchaseTypes.size(); i++) {

						final TextView tView = new TextView(
								PurchaseListActivity.this);
						tView.setText(purchaseTypes.get(i).getCategoryname());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								Utils.dip2px(getApplicationContext(), 106),
								LinearLayout.LayoutParams.WRAP_CONTENT);
						tView.setGravity(Gravity.CENTER);
						tView.setTextColor(getResources().getColor(
								R.color.cate_dark_text_color));
						tView.setSingleLine();
						tView.setTextSize(15);
						// The InformationType is kept as the tag so the click handler can read its
						// id and name without indexing.
						tView.setTag(purchaseTypes.get(i));
						mLayout.addView(tView, params);
						tView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (click) {
									Utils.Log(TAG, tView.getText().toString());
									InformationType informationType = (InformationType) tView
											.getTag();
									// Tapping the already selected category does nothing.
									// Switching categories clears provinceid, so category and area
									// filters never combine.
									if (categoryId != informationType.getId()) {
										categoryId = informationType.getId();
										provinceid = 0;
										purchaseList.clear();
										pagenumber = 1;
										type = 2;
										requestForPurchaseList();
									} else {
										return;
									}
									// Loops over every child, including firstTitle at index 0
									// (size + 1 views in all). It highlights the view whose text
									// matches the tapped category's name and greys the rest.
									for (int m = 0; m <= purchaseTypes.size(); m++) {
										TextView tv = (TextView) mLayout
												.getChildAt(m);
										InformationType type = (InformationType) tView
												.getTag();
										if (tv.getText().toString()
												.equals(type.getCategoryname()
														.toString())) {
											Utils.Log(TAG, "点击变色");
											tv.setTextColor(getResources()
													.getColor(
															R.color.cate_text_color));
										} else {
											tv.setTextColor(getResources()
													.getColor(
															R.color.cate_dark_text_color));
										}
									}

								}
							}
						});
					}

				} else {
					mLayout.setVisibility(View.GONE);
				}

				break;
			case CATEGORY_FAILURE:
				break;
			case LIST_SUCCESS:
				categoryAdapter.notifyDataSetChanged();
				stopLoad();
				break;
			case LIST_FAILURE:
				// Rolls back the page that load-more advanced, so retrying asks for the same page;
				// page 1 is never decremented.
				if (pagenumber > 1) {
					pagenumber--;
				}

				stopLoad();
				break;
			}
		}
	};

	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url);
		if (url.equals("askbuyTypeList")) {
			if (jsonObject.has("infotypeList")) {
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("infotypeList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						InformationType informationType = new InformationType(
								object);
						purchaseTypes.add(informationType);
					}
					// A fresh adapter is attached once the categories arrive. It still reads the
					// shared purchaseList.
					categoryAdapter = new CategoryAdapter();
					lv.setAdapter(categoryAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With no categories, the whole tab area is hidden and an empty-state message
				// replaces the list.
				if (purchaseTypes.size() == 0) {
					view.setVisibility(View.GONE);
					showErrorMessage(getString(R.string.have_no_anything));
				} else {
					view.setVisibility(View.VISIBLE);
					hindFullLayout();
				}

			}
		}
		if (url.equals("askbuyList")) {
			if (jsonObject.has("askbuyList")) {
				try {
					JSONArray jna = jsonObject.getJSONArray("askbuyList");
					// An empty page ends paging: pagenumber steps back and a toast tells the user
					// everything is loaded. For example, an empty page 3 resets it to 2, so the
					// next load-more asks for 3 again.
					if (jna.length() > 0) {
						for (int i = 0; i < jna.length(); i++) {
							JSONObject jso = jna.getJSONObject(i);
							ProductInfo info = new ProductInfo(jso);
							purchaseList.add(info);
						}
					} else {
						pagenumber--;
						Toast.makeText(this, getString(R.string.pull_to_refresh_all),
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Checked after each page, so the empty-state message appears only when nothing at
				// all is loaded. A search (type 1) shows the raw text from the edit box in the
				// message.
				if (purchaseList.size() == 0) {
					if (type == 1) {
						showErrorMessage(String.format(
								getString(R.string.can_not_find_anything),
								getSearchEdt().getText().toString()));
					} else {
						showErrorMessage(getString(R.string.have_no_anything));
					}

				} else {
					hindFullLayout();
				}

			}
		}
	}

	private void requestForPurchaseList() {
		// The full loading layout is shown only for a first page. Load-more relies on the list
		// footer instead.
		if (pagenumber == 1) {
			showLoadingLayout();
		}
		paramsPurchaseHM.clear();
		paramsPurchaseHM.put("provinceid", provinceid + "");
		paramsPurchaseHM.put("title", searchText);
		// type tells the server which filter applies: 0 all, 1 search, 2 category or area.
		// categoryid and provinceid are 0 when unused.
		paramsPurchaseHM.put("type", type + "");
		paramsPurchaseHM.put("categoryid", categoryId + "");
		paramsPurchaseHM.put("pageNo", pagenumber + "");
		paramsPurchaseHM.put("pageSize", pagesize);
		getData(paramsPurchaseHM, "askbuyList", mHandler, LIST_SUCCESS,
				LIST_FAILURE);
	}

	@Override
	public void onRefresh() {
		purchaseList.clear();
		pagenumber = 1;
		requestForPurchaseList();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request. A failed or empty response rolls it back.
		pagenumber++;
		requestForPurchaseList();
	}

	@Override
	public void onMoveUp() {
		// Scrolling up closes an open search box and re-enables the tabs and rows.
		if (!click) {
			hideSearchBox();
			click = true;
			setClick();
		}
	}

	@Override
	protected void makeNewVisible() {
		if (getNewIView() != null)
			getNewIView().setVisibility(View.VISIBLE);
	}

}
