/*
 * Lists either current or history messages, depending on the boolean "historyOrNot" intent extra,
 * which every reload, button and row click checks. getMessageInfos asks "getMsgList" for one page
 * of up to 100 messages. parseJson fills mMessageInfos, and mHandler then stops the pull indicator
 * and refreshes MyAdapter. In current mode, the right button opens a second copy of this screen in
 * history mode. Tapping a row opens MessageDetailActivity with the message id and the matching
 * type.
 */
package com.privivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privivel.R;
import com.privivel.model.MessageInfo;
import com.privivel.util.Utils;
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
 * 消息
 */
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {
	
	protected static final String TAG = "MessageActivity";
	private XListView lv_message;
	private MyAdapter myAdapter;
	private List<MessageInfo> mMessageInfos = new ArrayList<MessageInfo>();

	/**
	 * Passed to getData as the failure code; the handler only stops the pull indicator.
	 */
	private static final int GET_MESSAGEINFO_FAIL = 1;//查询消息失败
	/**
	 * Passed to getData as the success code; by the time it arrives, parseJson has already filled
	 * mMessageInfos.
	 */
	private static final int GET_MESSAGEINFO_SUCCESS = 2;//查询消息成功
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MESSAGEINFO_FAIL:
				stopLoad();
				Utils.Log(TAG, "查询失败或暂无消息");
				break;
			case GET_MESSAGEINFO_SUCCESS:
				stopLoad();
				Utils.Log(TAG, "查询成功");
				// The list is made visible and the adapter notified only on success.
				lv_message.setVisibility(View.VISIBLE);
				myAdapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);// 加载布局页面
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		super.initView();
		HideSearchButton();
		lv_message = (XListView) findViewById(R.id.lv_message);
		// Load-more is off because a single request already fetches the whole 100-row page.
		lv_message.setPullLoadEnable(false);
		lv_message.setPullRefreshEnable(true);
		lv_message.setXListViewListener(this);
		myAdapter = new MyAdapter(getApplicationContext());
		lv_message.setAdapter(myAdapter);
		// 接受传递过来的值，根据其值加载不同的消息
		if (!getIntent().getBooleanExtra("historyOrNot", false)) {// 当前消息
			// In current mode, the right button starts this activity again with historyOrNot set
			// to true, opening a history screen on top.
			Button right_btn = getRightBtn();
			right_btn.setBackgroundResource(R.drawable.history);
			right_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageActivity.this,
							MessageActivity.class);
					intent.putExtra("historyOrNot", true);
					startActivity(intent);
				}
			});
			getGoHomeBtn().setBackgroundResource(R.drawable.message);
			getMessageInfos(0);
		} else {// 历史消息
			getGoHomeBtn().setBackgroundResource(R.drawable.do_back);
			HideMapButton();
			// In history mode, the home button acts as back and finishes this screen.
			getGoHomeBtn().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			getMessageInfos(1);
		}
	}
	
	/**
	 * 网络请求
	 */
	@Override
	protected void requestOnLine() {
		// Only current messages reload here; a history screen keeps what initView loaded.
		if (!getIntent().getBooleanExtra("historyOrNot", false)) {// 当前消息
			getMessageInfos(0);
		}
	}

	/**
	 * 获得消息信息
	 */
	public void getMessageInfos(int type) {
		showLoadingLayout();
		HashMap<String, String> paramsMessageHM = new HashMap<String, String>();
		paramsMessageHM.put("type", type + "");// 查询类型: 0-当前消息，1-历史消息
		// Time 0 and page 1 are fixed, so each refresh fetches the same first 100 messages again.
		paramsMessageHM.put("time", "0");// 时间戳
		paramsMessageHM.put("pageNo", "1");// 页号
		paramsMessageHM.put("pageSize", "100");// 分页大小
		getData(paramsMessageHM, "getMsgList", mHandler, GET_MESSAGEINFO_SUCCESS, GET_MESSAGEINFO_FAIL);
	}
	
	@Override
	protected void parseJson(JSONObject jsonObject, String url) {
		super.parseJson(jsonObject, url);
		if (url.equals("getMsgList") && jsonObject.has("msglist")) {
			try {
				JSONArray jna = jsonObject.getJSONArray("msglist");
				// The old list is cleared only when the reply has messages, so an empty reply
				// leaves earlier rows in place; the empty-state message appears only if none are
				// held.
				if (jna.length() > 0) {
					mMessageInfos.clear();
					for (int i = 0; i < jna.length(); i++) {
						JSONObject jso = jna.getJSONObject(i);
						MessageInfo info = new MessageInfo(jso);
						mMessageInfos.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mMessageInfos.size() == 0) {
				showErrorMessage(getString(R.string.have_no_anything));
			} else {
				hindFullLayout();
			}
		}

	}
	
	/**
	 * 数据适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mlayoutInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			mlayoutInflater = getLayoutInflater();
		}

		/**
		 * 获得数据源的长度
		 */
		@Override
		public int getCount() {
			return mMessageInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the MessageInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 将对应条目的view返回出去
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				// New rows are inflated without a parent; recycled rows reuse their cached
				// ViewHolder.
				convertView = LayoutInflater.from(context).inflate(R.layout.message_item,
						null);
				mViewHolder.tv_message_item_title = (TextView) convertView.findViewById(R.id.tv_message_item_title);
				mViewHolder.tv_message_item_content = (TextView) convertView.findViewById(R.id.tv_message_item_content);
				mViewHolder.tv_message_item_time = (TextView) convertView.findViewById(R.id.tv_message_item_time);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// 赋值
			mViewHolder.tv_message_item_title.setText(mMessageInfos.get(position).getTitle());
			String memo = mMessageInfos.get(position).getMemo();
			mViewHolder.tv_message_item_content.setText(memo + "");
			String time = Utils.getDate(mMessageInfos.get(position).getCreatetime());// 时间戳转化为时间
			mViewHolder.tv_message_item_time.setText(time + "");
			//设置点击监听,点击进入详情
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is set again on each bind, so a recycled row opens the message
					// at its current position; type 0 or 1 tells the detail screen which list the
					// id came from.
					Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
					intent.putExtra("id", mMessageInfos.get(position).getMsgid());
					if (!getIntent().getBooleanExtra("historyOrNot", false)) {// 当前消息
						intent.putExtra("type", 0);
					} else {
						intent.putExtra("type", 1);
					}
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_message_item_title;
		TextView tv_message_item_content;
		TextView tv_message_item_time;
	}
	
	/**
	 * Finishes the screen, the same as the home button in history mode.
	 */
	public void goHome(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 刷新
	@Override
	public void onRefresh() {
		// A refresh reloads whichever list this screen shows.
		if (!getIntent().getBooleanExtra("historyOrNot", false)) {// 当前消息
			getMessageInfos(0);
		} else {// 历史消息
			getMessageInfos(1);
		}
	}
	
	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onMoveUp() {
	}
	
	// 刷新完成
	private void stopLoad() {
		// Only the refresh indicator is stopped, since initView turns load-more off.
		lv_message.stopRefresh();
		// 获取属性时间
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日  HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		lv_message.setRefreshTime(str); // 设置刷新时间
	}
}
