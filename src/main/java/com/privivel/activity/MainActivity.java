/*
 * Hosts the app's pages inside one screen: tapping a tab in the left sliding menu starts that page
 * as a child activity through the local activity manager and puts its window's view into the body
 * container. The right panel lists areas from the static listareaMap, and the picked area's value
 * is kept in the static code field so rows can show a check mark and a caller-supplied callback
 * gets the name and numeric code. The views are held in static fields so other classes can call
 * the static menu and area methods, which need onCreate to have run first. Pressing back twice
 * within five seconds ends the process.
 */
package com.privivel.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.util.OnAreaPickerCallBack;
import com.privivel.util.Utils;
import com.privivel.view.SlidingMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActivityGroup {

	ViewGroup tabcontent;
	/**
	 * Tags for the page now shown; only the supply, purchase and merchant switches compare against
	 * them to skip rebuilding a page already on screen.
	 */
	private final String INFORMATION = "InformationListActivity1";
	private final String SUPPLY = "SupplyListActivity";
	private final String PURCHASE = "PurchaseListActivity";
	private final String MERCHANTE = "MerchantListActivity";
	private final String MESSAGE = "MessageActivity";
	private final String MORE = "MoreActivity";
	/**
	 * Empty until showDefaultTab sets it to INFORMATION during onCreate.
	 */
	private String currentPage = "";
	/**
	 * Assigned in onCreate and shared with the static methods, which act on whatever instance set
	 * them last.
	 */
	private static SlidingMenuView slidingMenuView = null;
	private static LinearLayout slidingTabLeft = null;
	private static View slidingTabRight = null;
	private static ListView address_list;
	private static ListViewAdapter adapter;
	/**
	 * Value of the selected area; null until a row is picked or setAreaQuanGuo runs, in which case
	 * no row shows a check mark.
	 */
	private static String code;
	/**
	 * 最近一次退出的时间
	 */
	private long time = 0;
	public static ImageView newNumberTV = null;
	public static String appLogo = "";
	public static int firstIn = 0;
	private static String TAG = "MainActivity";
	public static HashMap<String, String> areaMap = new HashMap<String, String>();
	/**
	 * Each entry is a map expected to hold one area name mapped to its code, and the code must
	 * parse as a decimal int.
	 */
	public static List<HashMap<String, String>> listareaMap = new ArrayList<HashMap<String, String>>();
	private static int id;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android refuses the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		slidingTabLeft = (LinearLayout) findViewById(R.id.sliding_tab_left);
		newNumberTV = (ImageView) slidingTabLeft
				.findViewById(R.id.push_message_new);
		slidingTabRight = findViewById(R.id.sliding_tab_right);
		address_list = (ListView) findViewById(R.id.address_list);
		tabcontent = (ViewGroup) slidingMenuView
				.findViewById(R.id.sliding_body);
		// Runs after the lookups above because it uses slidingTabLeft and tabcontent.
		showDefaultTab();

		SharedPreferences mSharedPreferences = getSharedPreferences(
				"DHotelService", MODE_PRIVATE);
		// Flag in the DHotelService preferences; changeTab2Message writes it back as false.
		boolean newOrNot = mSharedPreferences.getBoolean("newOrNot", false);
		if (newOrNot) {
			newNumberTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.Log(TAG, "listareaMap.size() = " + listareaMap.size());
		// The adapter is created once per list and kept in a static field. Later resumes only
		// refresh it from listareaMap, which may have been filled elsewhere in the meantime.
		if (adapter != null && address_list.getAdapter() == adapter) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new ListViewAdapter();
			address_list.setAdapter(adapter);
		}

	}

	// 改变tab选择样式
	public void checkTab(View view) {
		// Highlights the child whose id matches the tapped view and clears every other one; a view
		// whose id matches no child leaves all of them transparent.
		for (int i = 0; i < slidingTabLeft.getChildCount(); i++) {
			int id = slidingTabLeft.getChildAt(i).getId();
			if (view.getId() == id) {
				Utils.Log(TAG, "触发点中 ");
				view.setBackgroundColor(getResources().getColor(
						R.color.left_type_bg_color));
			} else {
				Utils.Log(TAG, "触发未点中 ");
				slidingTabLeft.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.transparent));
			}
		}
	}

	// 左边菜单选中操作
	public static void operateMenuBar() {
		if (slidingMenuView != null && slidingTabLeft != null
				&& slidingTabRight != null) {
			// Skipped silently if any of the three views is still null, for example before any
			// MainActivity has been created.
			slidingMenuView.operateLeftBar(slidingTabLeft);
		}
	}

	// 右边菜单选中操作
	public static void operateAreaBar() {
		if (slidingMenuView != null && slidingTabLeft != null
				&& slidingTabRight != null) {
			slidingMenuView.operateRightBar(slidingTabRight);
		}
	}

	// 显示资讯页面
	public void changeTab2Information(View view) {
		// No currentPage check here, so tapping this tab rebuilds and reattaches the page even
		// when it is already shown.
		checkTab(view);
		Intent i = new Intent(MainActivity.this, InformationListActivity1.class);
		i.putExtra("titlename", getString(R.string.menu_information));
		View v = getLocalActivityManager().startActivity(
				InformationListActivity1.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(v);
		currentPage = INFORMATION;

		operateMenuBar();

	}

	// 显示货源页面
	public void changeTab2Supply(View view) {
		// A repeat tap on the current page skips the rebuild but still calls operateMenuBar below.
		if (!SUPPLY.equals(currentPage)) {
			checkTab(view);
			Intent i = new Intent(MainActivity.this, SupplyListActivity.class);
			i.putExtra("titlename", getString(R.string.menu_supply));
			View v = getLocalActivityManager().startActivity(
					SupplyListActivity.class.getName(), i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v);
			currentPage = SUPPLY;
			// Each switch to this page resets the selected area to the list's first entry.
			setAreaQuanGuo();
		}
		operateMenuBar();

	}

	// 显示求购页面
	public void changeTab2Purchase(View view) {
		if (!PURCHASE.equals(currentPage)) {
			checkTab(view);
			Intent i = new Intent(MainActivity.this, PurchaseListActivity.class);
			i.putExtra("titlename", getString(R.string.menu_purchase));
			View v = getLocalActivityManager().startActivity(
					PurchaseListActivity.class.getName(), i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v);
			currentPage = PURCHASE;
			setAreaQuanGuo();
		}
		operateMenuBar();

	}

	// 显示商户页面
	public void changeTab2Merchant(View view) {
		if (!MERCHANTE.equals(currentPage)) {
			checkTab(view);
			Intent i = new Intent(MainActivity.this, MerchantListActivity.class);
			i.putExtra("titlename", getString(R.string.menu_merchant));
			View v = getLocalActivityManager().startActivity(
					MerchantListActivity.class.getName(), i).getDecorView();
			tabcontent.removeAllViews();
			tabcontent.addView(v);
			currentPage = MERCHANTE;
			setAreaQuanGuo();
		}
		operateMenuBar();

	}

	// 显示消息页面
	public void changeTab2Message(View view) {
		checkTab(view);
		Intent i = new Intent(MainActivity.this, MessageActivity.class);
		i.putExtra("titlename", getString(R.string.menu_message));
		View v = getLocalActivityManager().startActivity(
				MessageActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(v);
		currentPage = MESSAGE;

		operateMenuBar();
		// Hides the new-message badge and stores false, so the next onCreate also leaves it
		// hidden.
		newNumberTV.setVisibility(View.GONE);

		SharedPreferences mSharedPreferences = getSharedPreferences(
				"DHotelService", MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("newOrNot", false);
		editor.commit();
	}

	// 显示更多页面
	public void changeTab2More(View view) {
		checkTab(view);
		Intent i = new Intent(MainActivity.this, MoreActivity.class);
		i.putExtra("titlename", getString(R.string.menu_more));
		View v = getLocalActivityManager().startActivity(
				MoreActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(v);
		currentPage = MORE;

		operateMenuBar();
	}

	// 默认显示资讯页面
	void showDefaultTab() {
		// Index 0 is highlighted because the default page is information, which assumes it is the
		// first child of the left bar.
		for (int i = 0; i < slidingTabLeft.getChildCount(); i++) {
			if (i == 0) {
				slidingTabLeft.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.left_type_bg_color));
			} else {
				slidingTabLeft
						.getChildAt(i)
						.setBackgroundColor(
								getResources()
										.getColor(R.color.transparent));
			}
		}
		Intent i = new Intent(MainActivity.this, InformationListActivity1.class);
		i.putExtra("titlename", getString(R.string.menu_information));
		View v = getLocalActivityManager().startActivity(
				InformationListActivity1.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(v);
		currentPage = INFORMATION;
	}

	/**
	 * Replaces the list's click listener, so only the callback from the latest call gets picks.
	 * address_list is used without a null check, so onCreate must have run.
	 */
	public static void pickArea(final OnAreaPickerCallBack onAreaPickerCallBack) {
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty list ignores the click, so no callback, redraw or panel action happens.
				if (listareaMap.size() > 0) {
					HashMap<String, String> hashMap = listareaMap.get(position);

					Iterator<Map.Entry<String, String>> iter = hashMap.entrySet()
							.iterator();

					// With a one-entry map, a tap on a row whose map holds a name mapped to "12"
					// calls the callback with that name and 12; a map with more entries calls it
					// once per entry and leaves code at the last value.
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();

						String address = entry.getKey();

						code = entry.getValue();

						// A value that is not a decimal integer makes parseInt throw before the
						// callback runs.
						int addresscode = Integer.parseInt(code);

						if (onAreaPickerCallBack != null) {
							onAreaPickerCallBack.GetDate(address, addresscode);
						}
						Utils.Log(TAG, "右边导航栏相应点击事件  address = " + address
								+ "  addresscode =" + addresscode);
					}
					Utils.Log(TAG,
							"address_list.getCount() = "
									+ address_list.getCount());
					// The redraw moves the check mark to the row whose value now equals code.
					if (adapter!=null) {
						adapter.notifyDataSetChanged();	
					}
					
					operateAreaBar();
				}

			}
		});
	}

	/**
	 * Reads the static listareaMap on every call rather than a copy, so notifyDataSetChanged is
	 * enough to show changes made elsewhere.
	 */
	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return listareaMap.size();
		}

		@Override
		public Object getItem(int position) {
			return listareaMap.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// The loop leaves address and itemcode from the map's last entry; with the expected
			// single entry that is its only pair.
			HashMap<String, String> hashMap = listareaMap.get(position);
			Iterator<Map.Entry<String, String>> iter = hashMap.entrySet()
					.iterator();
			String address = "";
			String itemcode = "";
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();

				address = entry.getKey();

				itemcode = entry.getValue();

			}
			// A new row inflates the layout and caches its two views in a holder; a recycled row
			// reuses the holder from its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.right_address_item, parent, false);
				holder = new ViewHolder();
				holder.address_checked = (ImageView) convertView
						.findViewById(R.id.address_checked);
				holder.address_text = (TextView) convertView
						.findViewById(R.id.address_text);
				// 限制item的宽度，自动实现折行
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						Utils.dip2px(getApplicationContext(), 150),
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				holder.address_text.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Comparing in this order keeps a null code from throwing; it only hides the mark.
			if (itemcode.equals(code)) {
				holder.address_checked.setVisibility(View.VISIBLE);
			} else {
				holder.address_checked.setVisibility(View.GONE);
			}
			holder.address_text.setText(address);

			return convertView;
		}

	}

	class ViewHolder {
		public ImageView address_checked;
		public TextView address_text;
	}

	// 设置区域全国
	public void setAreaQuanGuo() {
		// With an empty list nothing changes and code keeps its old value.
		if (listareaMap.size() > 0) {
			HashMap<String, String> hashMap = listareaMap.get(0);

			Iterator<Map.Entry<String, String>> iter = hashMap.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();

				String address = entry.getKey();

				// The first entry's value becomes code, so after the redraw only that row shows
				// the check mark.
				code = entry.getValue();

				int addresscode = Integer.parseInt(code);

				Utils.Log(TAG, "右边导航栏相应点击事件  address = " + address
						+ "  addresscode =" + addresscode);
			}
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {

				// Example: a press at time t shows the toast; a second press at t+3000 is within
				// 5000 ms and exits, while one at t+6000 shows the toast again and restarts the
				// window.
				if (System.currentTimeMillis() - time > 5000) {
					Toast.makeText(this, R.string.logo_exit, Toast.LENGTH_SHORT)
							.show();
					time = System.currentTimeMillis();
				} else {
					// Clears the application's running flag before the activity finishes and
					// System.exit ends the whole process.
					DHotelApplication.ISRUNNING = false;
					finish();
					System.exit(0);
				}
			}
			// Both the down and up events for back are consumed, so the default back handling,
			// which would finish the activity, never runs.
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	
}
