/*
 * Shows a paged list of supply entries under a horizontal strip of category labels, with a keyword
 * search box and an area picker, and opens a detail screen when an entry is tapped. requestOnLine
 * resets the shared state and asks for the category list. When mHandler gets CATEGORY_SUCCESS, it
 * adds one label per category and makes the first list request. Every list request goes through
 * requestForSupplyList, which sends the current type, categoryId, provinceid, searchText and
 * pagenumber; parseJson appends entries to supplyList, and the handler then refreshes the adapter.
 * The click flag blocks category and entry taps while the search box is open.
 */
package com.privivel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.R;
import com.privivel.model.InformationType;
import com.privivel.model.ProductInfo;
import com.privivel.util.Myshared;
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

/**
 * 供应页面
 * @ClassName: SupplyListActivity
 */
@SuppressLint("HandlerLeak")
public class SupplyListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Log tag, used when a category label is tapped.
	 */
	private String TAG = "SupplyListActivity";

	/**
	 * Container for the category strip; it is hidden when the category list comes back empty.
	 */
	private View view;// 供应分类
	private HorizontalScrollView hScrollView;
	/**
	 * Child 0 is the "all" label; children 1 and up are category labels added in supplyTypes
	 * order, so child m+1 belongs to supplyTypes index m.
	 */
	private LinearLayout mLayout;
	private TextView firstTitle;
	private CategoryAdapter categoryAdapter;
	private XListView lv;

	/**
	 * These message codes are passed to getData as its success and failure values and are
	 * dispatched in mHandler.
	 */
	private final int CATEGORY_SUCCESS = 1;
	private final int CATEGORY_FAILURE = 2;

	private final int LIST_SUCCESS = 3;
	private final int LIST_FAILURE = 4;

	/**
	 * Set to false when returning from a detail screen started with request code 100, so the next
	 * requestOnLine skips the reload once and then sets it back to true. It is static, so all
	 * instances share it.
	 */
	private static boolean shouldrefresh = true;

	/**
	 * 0 means no category filter; the "all" label, search and requestOnLine reset it to 0.
	 */
	private int categoryId;// 分类编号
	private int provinceid;// 地区编号

	private List<ProductInfo> supplyList = new ArrayList<ProductInfo>(); // 供应列表数据集
	private List<InformationType> supplyTypes = new ArrayList<InformationType>(); // 供应分类列表数据集

	/**
	 * Reused for every list request and cleared before it is filled.
	 */
	private HashMap<String, String> paramsSupplyHM = new HashMap<String, String>(); // 供应列表请求参数
	private String pagesize = "10"; // 每页条目数
	/**
	 * Page numbers start at 1. Load-more increments it, and it is decremented again when a page
	 * comes back empty or the request fails.
	 */
	private int pagenumber = 1; // 页码

	private int type; // 用于判断是何种方式请求数据:0为全部1为关键字查询，2为分类请求
	/**
	 * True while the search box is hidden; false blocks category and entry taps.
	 */
	private Boolean click = true;
	/**
	 * Holds the URL-encoded keyword and is sent as "title" on every list request until the next
	 * search replaces it.
	 */
	private String searchText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		// 首页小图
		getGoHomeBtn().setBackgroundResource(R.drawable.supply);
		view = findViewById(R.id.horizontalscrollview);
		hScrollView = (HorizontalScrollView) findViewById(R.id.imglist);
		mLayout = (LinearLayout) findViewById(R.id.img_container);

		lv = (XListView) findViewById(R.id.app_List);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		categoryAdapter = new CategoryAdapter();
		// Despite its name, this adapter lists supply entries from supplyList, not categories.
		lv.setAdapter(categoryAdapter);

		// 添加“全部”按钮
		firstTitle = (TextView) mLayout.findViewById(R.id.firsttitle);
		firstTitle.setText(getString(R.string.all_data));
		firstTitle.setTextSize(15);
		firstTitle.setOnClickListener(new OnClickListener() { // 为分类添加点击事件

					@Override
					public void onClick(View v) {
						// Ignores taps while the search box is open, and also when the list
						// already shows everything (type 0), so repeated taps do not reload.
						if (click && type != 0) {
							// 把firstTitle设为选中状态，其他恢复
							firstTitle.setTextColor(getResources().getColor(R.color.cate_text_color));
							// 重置页码
							pagenumber = 1;
							// 新的categoryId   点击“全部”时为0
							categoryId = 0;
							// Category and area filters are cleared, but searchText is left
							// unchanged.
							provinceid = 0;
							type = 0;
							supplyList.clear();
							requestForSupplyList();// 请求供应列表,type为0
							// Dims the category labels at children 1 through supplyTypes.size().
							for (int m = 0; m < supplyTypes.size(); m++) {
								TextView textView = (TextView) mLayout.getChildAt(m + 1);
								textView.setTextColor(getResources().getColor(R.color.cate_dark_text_color));
							}
						}
					}
				});

		getSearchEdt().setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only when Enter is released, so one key press starts one search; returning
				// false lets the key event continue on.
				if (keyCode == KeyEvent.KEYCODE_ENTER && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) { // 回车键监听
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘

					supplyList.clear();
					pagenumber = 1;
					type = 1;
					categoryId = 0;
					provinceid = 0;
					// URLEncoder turns the text into percent-escaped UTF-8, with spaces becoming
					// '+', so "a b" is sent as "a+b".
					searchText = getSearchEdt().getText().toString();
					try {
						searchText = URLEncoder.encode(searchText, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// If encoding fails, searchText keeps the raw text that was assigned just
						// above.
						e.printStackTrace();
					} // URLEncoder.encode()解析中文
					// Starts a keyword query (type 1) from page 1 with an empty list.
					requestForSupplyList();// 请求供应列表,type为1
				}
				return false;
			}
		});

		// A search-box tag of "0" leads to showing the box and blocking taps; any other tag hides
		// the box and allows taps again.
		getSearchBtn().setOnClickListener(new OnClickListener() { // 供需的搜索按钮

			@Override
			public void onClick(View v) {
				if (getSearchBox() != null) {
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

	/**
	 * 移除TypeView
	 */
	private void removeTypeView() {
		// Keeps child 0 (the "all" label) and removes every category label after it; does nothing
		// when only that label is present.
		if (mLayout != null && mLayout.getChildCount() > 1)
			mLayout.removeViewsInLayout(1, mLayout.getChildCount() - 1);
	}

	/**
	 * When taps are blocked, every label, including "all", is drawn in the dark colour; when taps
	 * are allowed, colours are left as they are.
	 */
	private void setClick() {
		if (!click) {
			for (int i = 0; i < mLayout.getChildCount(); i++) {
				TextView tv = (TextView) mLayout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.cate_dark_text_color));
			}
		}
	}

	@Override
	protected void requestOnLine() {
		// When a reload is due, resets every filter and the page, clears both lists and the
		// category labels, and requests categories. The first list request follows from the
		// handler. Otherwise it uses up the one-time skip.
		if (shouldrefresh) {
			super.requestOnLine();
			// 初始化数据
			supplyList.clear();
			supplyTypes.clear();
			categoryId = 0;
			provinceid = 0;
			pagenumber = 1;
			type = 0;
			firstTitle.setTextColor(getResources().getColor(R.color.cate_text_color));
			removeTypeView();
			hScrollView.scrollTo(0, 0);
			// 请求供应类型行业
			getData(null, "supplyTypeList", mHandler, CATEGORY_SUCCESS, CATEGORY_FAILURE);
		} else {
			shouldrefresh = true;
		}
		// 地区发生变化
		MainActivity.pickArea(new OnAreaPickerCallBack() {
			@Override
			public void GetDate(String area, int id) {
				supplyList.clear();
				pagenumber = 1;
				provinceid = id;
				type = 2;
				requestForSupplyList();// 请求供应列表,type为2
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the area callback so picks made while paused do not change this list, then
		// closes the search box and allows taps again.
		MainActivity.pickArea(null);
		hideSearchBox();
		getSearchBox().setVisibility(View.GONE);
		click = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 100 is the request code used when an entry opens SupplyDetailActivity, so coming back
		// from a detail screen skips the reload on the next requestOnLine.
		switch (requestCode) {
		case 100:
			shouldrefresh = false;
			break;
		default:
			break;
		}

	}

	/**
	 * Ends both the pull-refresh and the load-more indicators and stamps the list header with the
	 * current month, day and time in the pattern shown.
	 */
	private void stopLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		lv.setRefreshTime(str);
	}

	/**
	 * Branches on the url key that was passed to getData. Categories are appended to supplyTypes,
	 * which requestOnLine clears before asking. Entries are appended to supplyList.
	 */
	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url);
		// 请求供应类型列表成功
		if (url.equals("supplyTypeList")) {
			if (jsonObject.has("supplyTypeList")) {
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("supplyTypeList");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							InformationType informationType = new InformationType(object);
							supplyTypes.add(informationType);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSON error partway through the array keeps the entries added before it; the
				// strip is hidden only when none were parsed.
				if (supplyTypes.size() == 0) {
					view.setVisibility(View.GONE);
					showErrorMessage(getString(R.string.have_no_anything));
				} else {
					view.setVisibility(View.VISIBLE);
					hindFullLayout();
				}
			}
		}
		// 请求供应列表成功
		if (url.equals("supplyList")) {
			if (jsonObject.has("supplyList")) {
				try {
					JSONArray jna = jsonObject.getJSONArray("supplyList");
					// On an empty page, the load-more increment is undone and a toast is shown.
					// For example, if page 3 is empty, pagenumber goes back to 2 and the next
					// onLoadMore asks for page 3 again.
					if (jna.length() > 0) {
						for (int i = 0; i < jna.length(); i++) {
							JSONObject jso = jna.getJSONObject(i);
							ProductInfo info = new ProductInfo(jso);
							supplyList.add(info);
						}
					} else {
						pagenumber--;
						Toast.makeText(this, getString(R.string.pull_to_refresh_all), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With no entries at all, a keyword search shows a message built from the search
				// box's raw text, not the encoded searchText.
				if (supplyList.size() == 0) {
					if (type == 1) {
						showErrorMessage(String.format(getString(R.string.can_not_find_anything), getSearchEdt().getText().toString()));
					} else {
						showErrorMessage(getString(R.string.have_no_anything));
					}
				} else {
					hindFullLayout();
				}
			}
		}
	}

	/**
	 * 请求供应列表数据
	 */
	private void requestForSupplyList() {
		// Only the first page shows the full loading layout; later pages rely on the list's own
		// footer.
		if (pagenumber == 1) {
			showLoadingLayout();
		}
		paramsSupplyHM.clear();
		paramsSupplyHM.put("provinceid", provinceid + "");
		paramsSupplyHM.put("title", searchText + "");
		paramsSupplyHM.put("type", type + "");
		paramsSupplyHM.put("categoryid", categoryId + "");
		paramsSupplyHM.put("pageNo", pagenumber + "");
		paramsSupplyHM.put("pageSize", pagesize);
		getData(paramsSupplyHM, "supplyList", mHandler, LIST_SUCCESS, LIST_FAILURE);
	}

	@Override
	protected void makeNewVisible() {
		if (getNewIView() != null)
			getNewIView().setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// Keeps type, category, area and keyword, so a pull-refresh reloads the same query from
		// page 1.
		supplyList.clear();
		pagenumber = 1;
		requestForSupplyList();
	}

	@Override
	public void onLoadMore() {
		// Increments before the request; an empty page (parseJson) or a failure (LIST_FAILURE)
		// rolls it back.
		pagenumber++;
		requestForSupplyList();
	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case CATEGORY_SUCCESS:// 加载供应类型列表
				firstTitle.setTextColor(getResources().getColor(R.color.cate_text_color));

				// Requests the first page with type 0, then adds one 106dp-wide label per
				// category. Each label's tag holds its InformationType, so its click handler can
				// read the id. With no categories, the whole label strip is hidden instead.
				if (supplyTypes.size() > 0) {
					type = 0;
					requestForSupplyList();
					// 添加供应分类title

					for (int i = 0; i < supplyTypes.size(); i++) {
						TextView tView = new TextView(SupplyListActivity.this);
						tView.setText(supplyTypes.get(i).getCategoryname());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(getApplicationContext(), 106), LinearLayout.LayoutParams.WRAP_CONTENT);
						tView.setGravity(Gravity.CENTER);
						tView.setSingleLine();
						tView.setTextSize(15);
						tView.setTextColor(getResources().getColor(R.color.cate_dark_text_color));
						tView.setTag(supplyTypes.get(i));
						mLayout.addView(tView, params);
						tView.setOnClickListener(new OnClickListener() { // 为分类添加点击事件
									@Override
									public void onClick(View v) {
										if (click) {
											Utils.Log(TAG, tView.getText().toString());
											InformationType informationType = (InformationType) tView.getTag();
											// Tapping the category that is already selected does
											// nothing. A new category clears the area filter but
											// keeps searchText.
											if (categoryId != informationType.getId()) {
												categoryId = informationType.getId();
												provinceid = 0;
												// 新的categoryId把tView设为选中状态，其他恢复
												supplyList.clear();
												pagenumber = 1;
												type = 2;
												requestForSupplyList();
												// Checks children 0 through supplyTypes.size() and
												// highlights the one whose text equals the tapped
												// category's name; all others, including "all", are
												// dimmed.
												for (int m = 0; m <= supplyTypes.size(); m++) {
													TextView textView = (TextView) mLayout.getChildAt(m);
													InformationType type = (InformationType) tView.getTag();
													if (textView.getText().toString().equals(type.getCategoryname().toString())) {
														Utils.Log(TAG, "点击变色");
														textView.setTextColor(getResources().getColor(R.color.cate_text_color));
													} else
														textView.setTextColor(getResources().getColor(R.color.cate_dark_text_color));

												}
											}
										}
									}
								});
					}
				} else
					mLayout.setVisibility(View.GONE);
				break;
			// A failed category request changes nothing on screen.
			case CATEGORY_FAILURE:// 供应类型列表加载失败
				break;
			case LIST_SUCCESS:
				categoryAdapter.notifyDataSetChanged(); // 刷新供应列表
				stopLoad();
				break;
			// Rolls back the page a load-more had advanced, never going below 1; for example, a
			// failed page 4 returns pagenumber to 3.
			case LIST_FAILURE:
				if (pagenumber > 1)
					pagenumber--;
				stopLoad();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reads the "supplystyle" setting on every call: a value of 2 shows two entries per row, and
	 * anything else shows one. Matrix layout params exist only if the setting was 2 when the
	 * adapter was built.
	 */
	class CategoryAdapter extends BaseAdapter {
		RelativeLayout.LayoutParams relativeParamsA;
		RelativeLayout.LayoutParams relativeParamsB;
		ViewGroup.LayoutParams imageParams;
		ViewGroup.LayoutParams textviewParams;

		@Override
		public int getCount() {
			// In matrix style, 5 entries give (5 + 1) / 2 = 3 rows through integer division, and 4
			// entries give 2 rows.
			return supplyList.isEmpty() ? 0 : Myshared.getInt("supplystyle", 0) == 2 ? (int) Math.floor((supplyList.size() + 1) / 2) : supplyList.size();// 数据集为空返回0，矩阵样式每行两条，否则返回数据集大小
		}

		@Override
		public Object getItem(int position) {
			// Rows read supplyList directly, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public CategoryAdapter() {
			// getMatrixDisplayParams must run first because it sets space, matrixWidth and
			// matrixHeight. Cell A starts at space, and cell B starts at matrixWidth + 3 * space.
			if (Myshared.getInt("supplystyle", 0) == 2) {
				getMatrixDisplayParams();
				relativeParamsA = new RelativeLayout.LayoutParams(matrixWidth, LayoutParams.WRAP_CONTENT);
				relativeParamsA.leftMargin = space;
				relativeParamsB = new RelativeLayout.LayoutParams(matrixWidth, LayoutParams.WRAP_CONTENT);
				relativeParamsB.leftMargin = matrixWidth + space * 3;
				imageParams = new RelativeLayout.LayoutParams(matrixWidth, matrixHeight);
				textviewParams = new LinearLayout.LayoutParams(matrixWidth / 2, LayoutParams.WRAP_CONTENT);
			}
		}

		/**
		 * Holds the views of a one-entry row; HolderB holds the two cells, A and B, of a matrix
		 * row.
		 */
		class Holder {
			public TextView date;
			public TextView price;
			public TextView name;
			public SmartImageView imageViewA;
			public TextView top;
			public TextView vip;
			public Button callBtn;
		}

		class HolderB {
			public TextView dateA;
			public TextView priceA;
			public TextView nameA;
			public SmartImageView simageA;
			public TextView topA;
			public TextView vipA;
			public RelativeLayout supplyRLA;

			public TextView dateB;
			public TextView priceB;
			public TextView nameB;
			public SmartImageView simageB;
			public TextView topB;
			public TextView vipB;
			public RelativeLayout supplyRLB;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each style inflates its own layout and stores its own holder type as the view's tag.
			if (Myshared.getInt("supplystyle", 0) == 2) {
				HolderB holder;
				if (convertView == null) {
					holder = new HolderB();
					convertView = View.inflate(SupplyListActivity.this, R.layout.supply_list_item_matrix, null);

					holder.supplyRLA = (RelativeLayout) convertView.findViewById(R.id.supply_rl_a);
					holder.simageA = (SmartImageView) convertView.findViewById(R.id.supply_siv_image_a);
					holder.nameA = (TextView) convertView.findViewById(R.id.supply_tv_titlename_a);
					holder.priceA = (TextView) convertView.findViewById(R.id.supply_tv_price_a);
					holder.dateA = (TextView) convertView.findViewById(R.id.supply_tv_date_a);
					holder.vipA = (TextView) convertView.findViewById(R.id.supply_tv_vip_a);
					holder.topA = (TextView) convertView.findViewById(R.id.supply_tv_top_a);
					holder.supplyRLA.setLayoutParams(relativeParamsA);
					holder.simageA.setLayoutParams(imageParams);
					holder.priceA.setLayoutParams(textviewParams);
					holder.dateA.setLayoutParams(textviewParams);

					holder.supplyRLB = (RelativeLayout) convertView.findViewById(R.id.supply_rl_b);
					holder.simageB = (SmartImageView) convertView.findViewById(R.id.supply_siv_image_b);
					holder.nameB = (TextView) convertView.findViewById(R.id.supply_tv_titlename_b);
					holder.priceB = (TextView) convertView.findViewById(R.id.supply_tv_price_b);
					holder.dateB = (TextView) convertView.findViewById(R.id.supply_tv_date_b);
					holder.vipB = (TextView) convertView.findViewById(R.id.supply_tv_vip_b);
					holder.topB = (TextView) convertView.findViewById(R.id.supply_tv_top_b);
					holder.supplyRLB.setLayoutParams(relativeParamsB);
					holder.simageB.setLayoutParams(imageParams);
					holder.priceB.setLayoutParams(textviewParams);
					holder.dateB.setLayoutParams(textviewParams);
					convertView.setTag(holder);
				} else {
					holder = (HolderB) convertView.getTag();
				}
				// Row n shows entry 2n in cell A and entry 2n + 1 in cell B.
				final int posa = position * 2;
				final int posb = position * 2 + 1;
				int count = supplyList.size() % 2;
				// ins is the last row index. With 5 entries, count is 1 and ins is (6 / 2) - 1 =
				// 2, so row 2 fills cell A with entry 4 and leaves B empty. With an even count, B
				// is always filled.
				int ins = (int) Math.ceil((supplyList.size() + 1) / 2) - 1;
				holder.simageA.setImage(new WebImage(supplyList.get(posa).getShowpic()), R.drawable.def_icon);
				holder.nameA.setText(supplyList.get(posa).getTitle());
				holder.priceA.setText(supplyList.get(posa).getPrice());
				String dateA = supplyList.get(posa).getModifytime();
				// Keeps only the part of modifytime before its last space, so a value of the form
				// "D T" shows just D.
				dateA = dateA.substring(0, dateA.lastIndexOf(' '));
				holder.dateA.setText(dateA);
				if (supplyList.get(posa).getHeadline() == 1)
					holder.topA.setVisibility(View.VISIBLE);
				else
					holder.topA.setVisibility(View.GONE);
				// 判断是否vip是的话添加vip标示，否则不显示
				if (supplyList.get(posa).getmHeadline() == 1)
					holder.vipA.setVisibility(View.VISIBLE);
				else
					holder.vipA.setVisibility(View.GONE);
				if (count == 0 || position != ins) {
					holder.simageB.setImage(new WebImage(supplyList.get(posb).getShowpic()), R.drawable.def_icon);
					holder.nameB.setText(supplyList.get(posb).getTitle());
					holder.priceB.setText(supplyList.get(posb).getPrice());
					String dateB = supplyList.get(posb).getModifytime();
					dateB = dateB.substring(0, dateB.lastIndexOf(' '));
					holder.dateB.setText(dateB);
					if (supplyList.get(posb).getHeadline() == 1)
						holder.topB.setVisibility(View.VISIBLE);
					else
						holder.topB.setVisibility(View.GONE);
					// 判断是否vip是的话添加vip标示，否则不显示
					if (supplyList.get(posb).getmHeadline() == 1)
						holder.vipB.setVisibility(View.VISIBLE);
					else
						holder.vipB.setVisibility(View.GONE);
					holder.supplyRLB.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the empty cell's space, so cell A stays in
					// its position.
					holder.supplyRLB.setVisibility(View.INVISIBLE);
				}
				// Listeners are set again on every bind so that a recycled row opens the entry it
				// now shows; code 100 marks the return for onActivityResult.
				holder.simageA.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (supplyList.size() > 0 && click) {
							Intent intent = new Intent(SupplyListActivity.this, SupplyDetailActivity.class);
							intent.putExtra("id", supplyList.get(posa).getId());
							intent.putExtra("pageType", 2);
							startActivityForResult(intent, 100);
						}
					}
				});
				holder.simageB.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (supplyList.size() > 0 && click) {
							Intent intent = new Intent(SupplyListActivity.this, SupplyDetailActivity.class);
							intent.putExtra("id", supplyList.get(posb).getId());
							intent.putExtra("pageType", 2);
							startActivityForResult(intent, 100);
						}
					}
				});
			} else {
				Holder holder;
				if (convertView == null) {
					holder = new Holder();
					convertView = View.inflate(SupplyListActivity.this, R.layout.supply_list_item, null);

					holder.date = (TextView) convertView.findViewById(R.id.purchase_tv_date);
					holder.name = (TextView) convertView.findViewById(R.id.purchase_tv_titlename);
					holder.price = (TextView) convertView.findViewById(R.id.purchase_tv_price);
					holder.top = (TextView) convertView.findViewById(R.id.purchase_tv_top);
					holder.vip = (TextView) convertView.findViewById(R.id.purchase_tv_vip);
					holder.callBtn = (Button) convertView.findViewById(R.id.purchase_btn_call);
					holder.imageViewA = (SmartImageView) convertView.findViewById(R.id.supply_siv_image_a);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				final ProductInfo product = supplyList.get(position);
				holder.name.setText(product.getTitle());
				holder.price.setText(getString(R.string.purchase_price) + product.getPrice());
				String date = product.getModifytime();
				date = date.substring(0, date.lastIndexOf(' '));
				holder.date.setText(date);

				// 判断是否高亮是的话添加高亮标示，否则不显示

				if (product.getHeadline() == 1)
					holder.top.setVisibility(View.VISIBLE);
				else
					holder.top.setVisibility(View.GONE);
				// 判断是否vip是的话添加vip标示，否则不显示
				if (product.getmHeadline() == 1)
					holder.vip.setVisibility(View.VISIBLE);
				else
					holder.vip.setVisibility(View.GONE);

				// 一键拨号的控制
				holder.callBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取对方电话
						String phoneNum = product.getPhone().replace("-", "");
						Utils.getActionCall(SupplyListActivity.this, phoneNum, product.getMerchantname());
					}
				});

				// 加载缩略图
				holder.imageViewA.setImage(new WebImage(product.getShowpic()), R.drawable.def_icon);
				// Tapping the row opens the detail screen for the entry at this row's position,
				// unless taps are blocked.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (supplyList.size() > 0 && click) {
							Intent intent = new Intent(SupplyListActivity.this, SupplyDetailActivity.class);
							intent.putExtra("id", supplyList.get(position).getId());
							intent.putExtra("pageType", 2);
							startActivityForResult(intent, 100);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Closes the search box if it is open and allows taps again.
	 */
	@Override
	public void onMoveUp() {
		if (!click) {
			hideSearchBox();
			click = true;
			setClick();
		}
	}

	/**
	 * These stay at their defaults until getMatrixDisplayParams fills them in the adapter's
	 * constructor.
	 */
	int space = 0;// 间隔
	int matrixWidth;// 图片宽度
	int matrixHeight;// 图片高度

	/**
	 * Splits the screen width into two cells with 4 gaps of 5dp. For example, at 1080 px wide with
	 * space 15, matrixWidth = (1080 - 60) / 2 = 510, and matrixHeight = ceil(510 / 1.4) =
	 * ceil(364.29) = 365.
	 */
	private void getMatrixDisplayParams() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		space = Utils.dip2px(this, 5);
		// 图片宽度
		int screenWith = dm.widthPixels;
		matrixWidth = (screenWith - (space * 4)) / 2;
		// 图片高度 宽度 / 1.4
		matrixHeight = (int) Math.ceil(matrixWidth / 1.4);
	}

}
