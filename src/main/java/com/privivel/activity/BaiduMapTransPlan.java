/*
 * Lists every public transit plan in the search result held by ProductMapActivity, one row per
 * plan with its number, the joined line names and its length in kilometres. Tapping a row stores
 * that plan in the static mkrp field and opens BaiduMapTransDetialPlan, which reads the plan back
 * through getMkrp. When the detail screen returns RESULT_OK with result "success", this screen
 * finishes too. The back button and back key instead slide the screen out and finish with
 * RESULT_OK.
 */
package com.privivel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.privivel.R;
import com.privivel.util.AnimationHelper;

import java.text.DecimalFormat;

public class BaiduMapTransPlan extends Activity implements View.OnClickListener{
	private static final int MSG = 111; //线路搜索结果信息
    private TextView routeContent,routePrice; //路径描述、路径相关信息如总公里数，从哪到哪
	private ImageView leftIco; //路径图标，驾车步行公交图标
	private Button backmap; //返回地图界面按钮
	private ListView routeDetial; //路径详细轨迹
	private MyAdapter myAdapter;
	private Intent intent;
	private Thread thread;
	private String strDestination;
	private Message msg;
	/**
	 * Shared with the detail screen: setMkrp must run before that activity starts, because it
	 * reads the plan only from here.
	 */
	private static MKTransitRoutePlan mkrp=null;
	/**
	 * Runs after onCreate returns, so myAdapter is already built when the message is handled.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG:
				
					routeContent.setText(getString(R.string.map_mypos)+getString(R.string.map_rrans_biaoshi)+getIntent().getStringExtra("finalAddressStr"));
				    leftIco.setImageResource(R.drawable.icon_nav_bus);
				    routeDetial.setAdapter(myAdapter);
				
					break;
			}
		}
		
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.routeplan_detial);
		allview =findViewById(R.id.allview);
		allview.startAnimation(AnimationHelper.inFromRightAnimation());
		initView();
		strDestination = getIntent().getStringExtra("finalAddressStr");
		// The adapter keeps the search result; after the process was restarted getRess() is null
		// and the screen closes.
		if (ProductMapActivity.getRess() == null) {
			finish();
			return;
		}
		myAdapter = new MyAdapter(this,ProductMapActivity.getRess());
		msg = new Message();
		msg.what = MSG;
		mHandler.sendMessage(msg);
		
	}
	
	private void loadTransing(){
		thread = new Thread(new Runnable(){
			public void run(){
			}
		});
		thread.start();
	}
	
	private void initView(){
		routeDetial = (ListView)findViewById(R.id.routplan_List);
		leftIco = (ImageView)findViewById(R.id.leftImg);
		routeContent = (TextView)findViewById(R.id.routeContent);
		routePrice = (TextView)findViewById(R.id.routePrice);
		backmap = (Button)findViewById(R.id.backmap);
		backmap.setOnClickListener(this);
	}
	
	//创建Adapter,设置容器并将当前已有资源转出到adapter
	class MyAdapter extends BaseAdapter{
		
		/**
		 * The search result that each row reads its plan from; getCount returns its plan count.
		 */
		private MKTransitRouteResult res;
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context,MKTransitRouteResult res){
			super();
			this.res = res;
			mInflater = LayoutInflater.from(context); //获取上下文定义layout
		}
		
		@Override
		public int getCount() {
			return res.getNumPlan();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if(convertView==null){
				holder = new HolderView();
				convertView = mInflater.inflate(R.layout.trans_list_item,null);
				holder.txt = (TextView)convertView.findViewById(R.id.list_item_txt); //获取layout相应view赋值
				holder.con = (TextView)convertView.findViewById(R.id.list_item_kind); //获取layout相应view赋值
				holder.dis = (TextView)convertView.findViewById(R.id.list_item_dis);
				convertView.setTag(holder);
			}else{
				holder = (HolderView)convertView.getTag();
			}
			MKTransitRoutePlan mrp = res.getPlan(position);
			int numline = mrp.getNumLines();
			String name = ""; //拼接后的各段线路名称
			// Line names are joined with the separator string between them, so lines "5(A-B)" and
			// "K2" give "5", separator, "K2"; type-0 lines get the prefix string, and a plan with
			// no lines gives an empty name.
			for(int i =0;i<numline;i++){
				MKLine line = mrp.getLine(i);
				String type = ""; //线路类型前缀
				if(line.getType()==0){
					type = getString(R.string.map_trans_detial_des5);
				}
				String title = line.getTitle(); //线路名称
				title=subTitle(title);
				if(i==(numline-1)){
					name+=type+title;
				}else{
					name+=type+title+getString(R.string.map_rrans_biaoshi);
				}
			}
			// Plans are numbered from 1, so row 0 is labelled as plan 1.
			holder.con.setText(getString(R.string.map_rrans_plan)+ (position+1)+getString(R.string.map_rrans_plan_p));
			holder.txt.setText(name);
			holder.dis.setText(getKm(mrp.getDistance()));
			// The top distance field is set only while row 0 is being bound, so it shows the first
			// plan's length and is filled once the list draws that row.
			if(position==0){
				routePrice.setText(getKm(mrp.getDistance()));
			}
			// A new listener is attached on every bind, so a recycled row always opens the plan it
			// currently shows.
			convertView.setOnClickListener(new TransItemOnClickListener(mrp));
			return convertView;
		}
	}
	
	class TransItemOnClickListener implements View.OnClickListener{
		private MKTransitRoutePlan routePlan;
		
		public TransItemOnClickListener(MKTransitRoutePlan routePlan){
			this.routePlan = routePlan;
		}
		
		@Override
		public void onClick(View v) {
			// The plan is stored before the detail activity starts, because that screen reads it
			// in its onCreate; request code 502 is not checked in onActivityResult.
			setMkrp(routePlan);
			intent = new Intent();
			intent.setClass(BaiduMapTransPlan.this, BaiduMapTransDetialPlan.class);
			intent.putExtra("distance", getKm(this.routePlan.getDistance()));
			intent.putExtra("finalAddressStr", BaiduMapTransPlan.this.strDestination);
			BaiduMapTransPlan.this.startActivityForResult(intent,502);
		}

		
	}
	    
	
	
	/**
	 * Converts metres to kilometres, formats the value with the pattern from resources and appends
	 * the unit string; 2350 metres becomes 2.35 before formatting.
	 */
	private String getKm(int mi){
		double km = (double)mi/1000.0;
		String dform = getString(R.string.map_decimalformat);
		DecimalFormat df = new DecimalFormat(dform);
		String dis = String.valueOf(df.format(km));
		return dis+=getString(R.string.map_km);
	}
	
	public String subTitle(String title){
		int pos = title.indexOf("(");
		if(pos<0){
			return title;
		}
		title = title.substring(0, pos);
		
		return title;
	}
	  

    public void onClick(View v){
    	hideApp();
    }
    
    public static void setMkrp(MKTransitRoutePlan mkrp) {
		BaiduMapTransPlan.mkrp = mkrp;
	}


	public static MKTransitRoutePlan getMkrp() {
		return mkrp;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled; other keys keep their default
		// handling.
		if (event.getKeyCode() == event.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			hideApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private View allview;
	private boolean isrun=false;
	/**
	 * isrun is true while the slide-out runs, so further presses do nothing until onAnimationEnd
	 * flips it back and finishes the activity.
	 */
	private void hideApp(){
		if(allview.getVisibility()==View.VISIBLE){
			Animation hideAction = AnimationHelper.outToRightAnimation();
			hideAction.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation){}
				public void onAnimationRepeat(Animation animation){}
				public void onAnimationEnd(Animation animation){
					allview.setVisibility(View.GONE);
					isrun=!isrun;
					setResult(RESULT_OK);
    		    	finish();
    			}
			});
			if(!isrun){
				allview.startAnimation(hideAction);
				isrun = !isrun;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked; the detail screen's own button always sends "success", so
		// closing it that way closes this list too, while the back key there yields
		// RESULT_CANCELED and leaves this list open.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String result = extras.getString("result");
			if ("success".equals(result)) {
				finish();
			}
		} 
	}
	
	
	class HolderView{
		public TextView txt,con,dis;
	}
}
