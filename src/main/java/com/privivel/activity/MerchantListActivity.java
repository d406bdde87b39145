/*
 * Shows a paged, pull-to-refresh list of merchants that can be filtered by category, search text
 * or a picked area, and opens a merchant's details when a row is tapped. requestOnLine first asks
 * for "merchantTypeList". parseJson builds the category strip from that reply, then requests page
 * 1 of "merchantList". Each later "merchantList" reply replaces or extends listData, which
 * ListViewAdapter reads directly. Every trigger (category tap, search, area pick, pull gestures)
 * sets the shared fields pageNumber, type, categoryid, provinceid and searchText just before
 * getListData reads them. The static shouldrefresh lets one return from the detail screen skip the
 * reset and reload.
 */
package com.privivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.R;
import com.privivel.model.InformationType;
import com.privivel.util.OnAreaPickerCallBack;
import com.privivel.util.Utils;
import com.privivel.view.SmartImageView;
import com.privivel.view.WebImage;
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

public class MerchantListActivity extends BaseActivity implements
		XListView.OnXScrollListener, XListView.IXListViewListener {
	private XListView listView; // 声明对象
	private AlertDialog al;
	/**
	 * Static, so every instance shares it; onActivityResult sets it false after the detail screen,
	 * and the next requestOnLine sets it back to true.
	 */
	private static boolean shouldrefresh = true;
	private HorizontalScrollView hScrollView;
	private LinearLayout categoryLayout;
	private TextView firsttitle;
	private int mTopCurrentPage = 0;
	private int mTopPageCount = 0;
	private boolean mTopBallIsScroll = false;
	/**
	 * True while the search box is closed; while it is false, list taps, category taps and the
	 * "all" header are ignored.
	 */
	private Boolean click = true;
	/**
	 * 1-based page sent as pageNo; onLoadMore raises it before the request, and it is lowered
	 * again if that page fails or comes back empty.
	 */
	private int pageNumber = 1;
	private int categoryid = 0;
	/**
	 * Query mode sent to the server: 0 lists all merchants, 1 is a text search, and 2 filters by a
	 * category or a picked area.
	 */
	private int type = 0;
	private int provinceid = 0;
	private String searchText = "";
	private ListViewAdapter adapter;

	/**
	 * Row layout used by ListViewAdapter, chosen in initView from the "merchantstyle" preference.
	 */
	private int listViewItemId = 0;

	private final int GETMERCHANTLISTERROR = 17;

	/**
	 * Holds only the page just parsed; its rows are then copied into listData.
	 */
	private List<HashMap<String, String>> Data = new ArrayList<HashMap<String, String>>(); // 列表源数据
	/**
	 * Every row shown so far, across all loaded pages.
	 */
	private List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>(); // 加在后的列表源数据
	private List<InformationType> categoryList = new ArrayList<InformationType>();
	/**
	 * One map is reused for every request, so each request clears it first.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				// Drops any further queued FAIL messages so that a burst of failures shows a
				// single toast.
				removeMessages(FAIL);
				Toast.makeText(MerchantListActivity.this,
						getString(R.string.loading_error),
						Toast.LENGTH_LONG).show();
				break;
			case GETMERCHANTLISTERROR:
				// 商家列表请求失败：退回onLoadMore加的页码，下次仍请求这一页
				if (pageNumber > 1)
					pageNumber--;
				ListViewStop();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_list);// 加载布局页面
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		listView = (XListView) findViewById(R.id.xListView);
		hScrollView = (HorizontalScrollView) findViewById(R.id.imglist);
		categoryLayout = (LinearLayout) findViewById(R.id.img_container);
		firsttitle = (TextView) findViewById(R.id.firsttitle);
		firsttitle.setText(getString(R.string.all_data));
		SharedPreferences mPreferences = getSharedPreferences("DHotelService",
				MODE_PRIVATE);

		// Style 1 and any unknown value use item1; only style 2 selects item2.
		if (mPreferences.getInt("merchantstyle", 1) == 1) {
			listViewItemId = R.layout.merchant_list_item1;
		} else if (mPreferences.getInt("merchantstyle", 1) == 2) {
			listViewItemId = R.layout.merchant_list_item2;
		} else {
			listViewItemId = R.layout.merchant_list_item1;
		}
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// 添加对每条记录的单击触发处理
		listView.setOnItemClickListener(itemClick);
		firsttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipped while the search box is open or when the unfiltered list is already
				// shown; provinceid and searchText are kept and still sent.
				if (click && type != 0) {
					for (int i = 0; i < categoryLayout.getChildCount(); i++) {
						TextView tv = (TextView) categoryLayout.getChildAt(i);
						tv.setTextColor(getResources().getColor(
								R.color.cate_dark_text_color));
					}
					type = 0;
					categoryid = 0;
					pageNumber = 1;
					TextView textView = (TextView) v;

					textView.setTextColor(getResources().getColor(
							R.color.cate_text_color));
					getListData();
				}
			}
		});

		getSearchEdt().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acts only on key release so that one Enter press starts one search; returning
				// false passes the event on to the default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// A new search restarts at page 1 in mode 1; categoryid and provinceid keep
					// their last values and are sent as well.
					pageNumber = 1;
					type = 1;
					searchText = getSearchEdt().getText().toString();
					getListData();

				}
				return false;
			}
		});

		getSearchBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getSearchBox() != null) {
					// A tag of "0" opens the box and disables taps; any other tag closes it and
					// enables them again; setClick then applies this to the list.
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
		// Passes null, so no area-picker callback is registered until requestOnLine sets one.
		MainActivity.pickArea(null);
	}

	/**
	 * Reattaches itemClick when click is true; when it is false, it detaches the listener and dims
	 * every label in the category strip so none looks selected.
	 */
	private void setClick() {
		if (click) {
			listView.setOnItemClickListener(itemClick);
		} else {
			listView.setOnItemClickListener(null);
			for (int i = 0; i < categoryLayout.getChildCount(); i++) {
				TextView tv = (TextView) categoryLayout.getChildAt(i);
				tv.setTextColor(getResources().getColor(
						R.color.cate_dark_text_color));
			}
		}

	}

	private void getListData() {
		try {
			// Only the first page covers the screen with the loading layout; later pages load
			// under the list's own footer.
			if (pageNumber == 1) {
				showLoadingLayout();
			}
			params.clear();
			// The search text is URL-encoded as UTF-8; Java always supports that charset, so the
			// catch is not expected to run.
			params.put("title", URLEncoder.encode(searchText, "UTF-8"));
			params.put("categoryid", categoryid + "");
			params.put("type", type + "");
			params.put("pageNo", pageNumber + "");
			params.put("provinceid", provinceid + "");
			// Pages are 10 rows long; a failed request posts GETMERCHANTLISTERROR to mHandler,
			// which steps pageNumber back.
			params.put("pageSize", "10");
			// 发送请求查询数据
			getData(params, "merchantList", mHandler, 0, GETMERCHANTLISTERROR);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 联网
	 */
	@Override
	protected void requestOnLine() {
		super.requestOnLine();
		if (shouldrefresh) {
			hScrollView.scrollTo(0, 0);
			// Removes every category label added earlier and keeps only the first child, so
			// addViewForCategory can rebuild the strip without duplicates.
			categoryLayout.removeViewsInLayout(1,
					categoryLayout.getChildCount() - 1);
			pageNumber = 1;
			type = 0;
			categoryid = 0;
			firsttitle.setTextColor(getResources().getColor(
					R.color.cate_text_color));
			// 发送请求查询数据分类
			params.clear();
			// The category list needs no parameters; its reply in parseJson rebuilds the strip and
			// then loads page 1 of merchants.
			getData(params, "merchantTypeList", mHandler, 0, 0);
		} else {
			// This branch runs on a return from the detail screen: the list and filters are kept
			// this once, and the flag is rearmed.
			shouldrefresh = true;
		}
		// Picking an area sets mode 2 with that province but keeps categoryid; it empties the
		// visible list at once and then reloads page 1.
		MainActivity.pickArea(new OnAreaPickerCallBack() {

			@Override
			public void GetDate(String area, int id) {
				type = 2;
				provinceid = id;
				pageNumber = 1;
				listData.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getListData();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the area callback and closes the search box, so taps are not left disabled
		// when the screen returns.
		MainActivity.pickArea(null);
		hideSearchBox();
		getSearchBox().setVisibility(View.GONE);
		click = true;
	}

	/**
	 * 点击监听
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MerchantListActivity.this,
					MerchantDetailActivity.class);
			// The list has a pull-to-refresh header row at position 0, so the adapter row is position
			// - 1; the header itself would index -1.
			intent.putExtra("id", listData.get(position - 1).get("id"));
			// Request code 100 makes onActivityResult set shouldrefresh false, so the list
			// survives the return.
			startActivityForResult(intent, 100);
		}
	};

	/**
	 * 加载数据回调函数
	 */
	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url);
		try {
			if (url.equals("merchantTypeList")) {// 商家类别列表
				if (jsonObject.has("merchantTypeList")) {
					JSONArray jArray = jsonObject.getJSONArray("merchantTypeList");
					// Also counts the fixed "all" entry; for example, 5 categories give 6.
					mTopPageCount = jArray.length() + 1;
					categoryList.clear();// 初始化数据集

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject job = jArray.getJSONObject(i);
						InformationType informationType = new InformationType(
								job);
						categoryList.add(informationType);
					}
					// Builds the strip first, then loads page 1 with the filters that
					// requestOnLine reset.
					addViewForCategory();
					getListData();

				}
			} else if (url.equals("merchantList")) {// 商家列表
				if (jsonObject.has("merchantList")) {
					JSONArray jArray = jsonObject.getJSONArray("merchantList");
					if (jArray.length() > 0) {
						// Cleared only when the reply has rows, so an empty page leaves it
						// untouched.
						Data.clear();
						for (int i = 0; i < jArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject job = jArray.getJSONObject(i);
							// optInt yields 0 for a missing or non-numeric field, so these four
							// keys always hold numeric strings; a "headline" of "1" shows the VIP
							// image.
							map.put("headline", String.valueOf(job.optInt("headline")));
							map.put("provinceid", String.valueOf(job.optInt("provinceid")));
							map.put("id", String.valueOf(job.optInt("id")));
							map.put("categoryid", String.valueOf(job.optInt("categoryid")));
							map.put("logo", job.optString("logo"));
							map.put("phone",job.optString("phone"));
							map.put("intro", job.optString("intro"));
							map.put("url", job.optString("url"));
							map.put("title", job.optString("title"));
							map.put("provincename", job.optString("provincename"));
							map.put("address", job.optString("address"));
							map.put("y", job.optString("y"));
							map.put("x",job.optString("x"));
							Data.add(map);
						}
						// Page 1 replaces the list and later pages append; for example, a second
						// page of 10 after a first page of 10 gives 20 rows.
						if (pageNumber == 1) {
							listData.clear();
						}
						listData.addAll(Data);
						// Any non-empty page enables taps again; the adapter is created on the
						// first such page and only notified after that.
						click = true;
						if (adapter != null) {
							adapter.notifyDataSetChanged(); // 通知listView刷新数据
						} else {
							adapter = new ListViewAdapter();
							listView.setAdapter(adapter); // 建立listView和源数据源的关系
							listView.setOnItemClickListener(itemClick);
						}
					} else {
						// An empty later page means no more data: this undoes onLoadMore's
						// increment so the next pull asks for the same page. An empty first page
						// clears the list.
						if (pageNumber > 1) {
							pageNumber--;
							Toast.makeText(this,
									getString(R.string.pull_to_refresh_all),
									Toast.LENGTH_LONG).show();
						} else if (pageNumber == 1) {
							listData.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					// Stops the pull indicators only when the reply carried "merchantList".
					ListViewStop();
				}

				// Runs for every "merchantList" reply, even one without that key: an empty list
				// shows a message naming the search text in mode 1, or a generic message
				// otherwise.
				if (listData.size() == 0) {
					if (type == 1) {
						showErrorMessage(String.format(
								getString(R.string.can_not_find_anything),
								searchText));
					} else {
						showErrorMessage(getString(R.string.have_no_anything));
					}
				} else {
					hindFullLayout();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode,
			Intent paramIntent) {
		super.onActivityResult(requestcode, resultcode, paramIntent);
		switch (requestcode) {
		case 100:
			// Any return from the detail screen, whatever its result code, skips the next reset
			// and reload.
			shouldrefresh = false;
			break;
		}
	}

	/**
	 * Appends one single-line label, 106 dp wide, per category after the existing children; each
	 * label is tagged with its category id for the click handler.
	 */
	private void addViewForCategory() {
		for (int i = 0; i < categoryList.size(); i++) {
			TextView tView = new TextView(this);
			tView.setText(categoryList.get(i).getCategoryname());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					Utils.dip2px(getApplicationContext(), 106),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tView.setGravity(Gravity.CENTER);
			tView.setTextColor(getResources().getColor(
					R.color.cate_dark_text_color));
			tView.setSingleLine();
			tView.setTextSize(15);
			tView.setTag(categoryList.get(i).getId());
			categoryLayout.addView(tView, layoutParams);
			tView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored while the search box is open (click false) or when the already
					// selected category is tapped again, unless a search has replaced its list.
					if (click
							&& (type != 2 || categoryid != Integer.valueOf(v.getTag()
									.toString()))) {
						// Dims every label, then highlights the tapped one; provinceid is kept, so
						// an area filter still applies alongside the category.
						for (int i = 0; i < categoryLayout.getChildCount(); i++) {
							TextView tv = (TextView) categoryLayout
									.getChildAt(i);
							tv.setTextColor(getResources().getColor(
									R.color.cate_dark_text_color));
						}
						TextView textView = (TextView) v;
						textView.setTextColor(getResources().getColor(
								R.color.cate_text_color));
						pageNumber = 1;
						type = 2;
						categoryid = Integer.valueOf(v.getTag().toString());
						getListData();
					}
				}
			});
		}
	}

	/**
	 * Called after both refresh and load-more, so it stops both indicators and stamps the header
	 * with the current month, day and time.
	 */
	private void ListViewStop() {
		listView.stopRefresh(); // 停止刷新数据
		listView.stopLoadMore();
		// 获取属性时间
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listView.setRefreshTime(str); // 设置刷新时间
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onXScrolling(View view) {
	}

	@Override
	public void onRefresh() {
		// A pull-down always restarts at page 1, which makes parseJson replace listData instead of
		// appending.
		pageNumber = 1;
		getListData();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; a failure or an empty reply lowers it again.
		pageNumber++;
		getListData();
	}

	@Override
	public void onMoveUp() {
		// Scrolling up while the search box is open closes it and restores taps, the same as the
		// search button does.
		if (!click) {
			hideSearchBox();
			click = true;
			setClick();
		}
	}

	@Override
	protected void makeNewVisible() {
		// getNewIView may return null, so it is checked first.
		if (getNewIView() != null) {
			getNewIView().setVisibility(View.VISIBLE);
		}
	}

	// 数据适配器
	class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder; listViewItemId is inflated only for new
			// rows.
			ViewHolder holder = null;
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap = listData.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(listViewItemId,
						parent, false);
				holder = new ViewHolder();
				holder.imageView = (SmartImageView) convertView
						.findViewById(R.id.imageView);
				holder.titleName = (TextView) convertView
						.findViewById(R.id.titleName);
				holder.description = (TextView) convertView
						.findViewById(R.id.description);
				holder.vipImage = (ImageView) convertView
						.findViewById(R.id.vipImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int fileId = R.drawable.def_icon;
			// The logo address comes from a "logo" key that parseJson always sets, so the lookup
			// finds a value for rows it built.
			holder.imageView.setImage(new WebImage(hashMap.get("logo")
					.toString()), fileId, 1);
			holder.titleName.setText(hashMap.get("title").toString());
			// intro is parsed as HTML, so markup in it is rendered rather than shown as text.
			holder.description.setText(Html.fromHtml(hashMap.get("intro")
					.toString()));
			// Visibility is set in both branches because a recycled row may still show the image
			// from its previous merchant.
			if ("1".equals(hashMap.get("headline"))) {
				holder.vipImage.setVisibility(View.VISIBLE);
			} else {
				holder.vipImage.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView does not call findViewById on every bind.
	 */
	class ViewHolder {
		TextView titleName;
		TextView description;
		SmartImageView imageView;
		ImageView vipImage;
	}

}
