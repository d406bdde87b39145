/*
 * Shows one driving or walking route as a list, with a header row for the user's own position, a
 * footer row for the destination, and one row per Route from the "route" extra in between.
 * onCreate slides the screen in and builds the views and the Handler in initView. It then reads
 * the route list and posts a message, so the Handler fills the views on a later pass of the main
 * loop. The back button and the back key both go through hideApp, which slides the screen out and
 * finishes with RESULT_OK.
 */
package com.privivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privivel.R;
import com.privivel.model.Route;
import com.privivel.util.AnimationHelper;

import java.util.List;

public class BaiduMapRouteplan extends Activity implements View.OnClickListener{
	
	private TextView routeContent,routePrice,footCon,topCon; //路径描述、路径相关信息如总公里数，从哪到哪
	private ImageView leftIco,footIcn,iv;
	private ListView routeDetial; //路径详细轨迹
	private Button backmap;
	private Handler mHandler;
	private static final int MSG = 5; //路线搜索结果信息
	private Message msg;
	private Intent intent;
	private List<Route> rp;
	private View top,foot;
	private View allview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeplan_detial);
		allview =findViewById(R.id.allview);
		allview.startAnimation(AnimationHelper.inFromRightAnimation());
		// initView must run before sendMessage below, because mHandler is created there; rp is
		// also read before the message is posted, so the Handler finds it set.
		initView();
		intent = getIntent();
		rp = (List<Route>)intent.getSerializableExtra("route");
		msg = new Message();
		msg.what=MSG;
		mHandler.sendMessage(msg);
	}
	
	
	private void initView(){
		routeDetial = (ListView)findViewById(R.id.routplan_List);
		leftIco = (ImageView)findViewById(R.id.leftImg);
		routeContent = (TextView)findViewById(R.id.routeContent);
		routePrice = (TextView)findViewById(R.id.routePrice);
		backmap = (Button)findViewById(R.id.backmap);
		backmap.setOnClickListener(this);
		foot = getLayoutInflater().inflate(R.layout.routeplan_detial_item, null);
		top = getLayoutInflater().inflate(R.layout.routeplan_detial_item, null);
		footCon = (TextView)foot.findViewById(R.id.content);
		footIcn = (ImageView)foot.findViewById(R.id.po);
		iv = (ImageView)top.findViewById(R.id.po);
		topCon = (TextView)top.findViewById(R.id.content);
		// Header and footer are added here, before the Handler calls setAdapter, as older Android
		// versions require for a ListView.
		routeDetial.addFooterView(foot);
		routeDetial.addHeaderView(top);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case MSG:
					
						routeContent.setText(getString(R.string.map_mypos)+getString(R.string.map_rrans_biaoshi)+getIntent().getStringExtra("finalAddressStr"));
						footCon.setText(getIntent().getStringExtra("finalAddressStr"));
						footIcn.setImageResource(R.drawable.icon_nav_end);
						footIcn=(ImageView)foot.findViewById(R.id.po);
						footCon.setTextSize(20);
						iv.setImageResource(R.drawable.icon_nav_start);
						// The summary distance and the left icon come only from the first route,
						// so rp must hold at least one entry; route type 1 picks the car icon and
						// any other value picks the walking icon.
						routePrice.setText(rp.get(0).getDistance());
						if(rp.get(0).getRouteType()==1){
							leftIco.setBackgroundResource(R.drawable.icon_nav_car);
						}else{
							leftIco.setBackgroundResource(R.drawable.icon_nav_foot);
						}
						topCon.setTextSize(20);
						topCon.setText(R.string.map_mypos);
						routeDetial.setAdapter(new ItemAdapter(rp));
						break;				
			    }
			}
			
		};
	}
	
	
	private class AdapterHolder {
		public TextView Info;
		public ImageView Image;
	}
	
	/**
	 * Turns each Route into a row showing its step text beside the node icon; getItemId returns 0
	 * for every row.
	 */
	public class ItemAdapter extends BaseAdapter {
		private List<Route> routeList; //路径列表
		public  ItemAdapter(List<Route> routeList) {
		  this.routeList = routeList;
		}

		public int getCount() {
			return routeList.size();
		}
		public Object getItem(int position) {
			return routeList.get(position);
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View view,ViewGroup parent) {
			AdapterHolder holder = null;
			if (view == null ) {
				view = getLayoutInflater().inflate(R.layout.routeplan_detial_item, parent, false);
				holder = new AdapterHolder();
				holder.Info = (TextView) view.findViewById(R.id.content);
				holder.Image= (ImageView) view.findViewById(R.id.po);
				view.setTag(holder);
			} else {
				holder = (AdapterHolder) view.getTag();
			}
			Route route = routeList.get(position);
			String result = route.getStepContent();
			holder.Image.setImageResource(R.drawable.icon_nav_node);
			
			// 将第一个"-"替换为步行/驾车的连接描述
			int po = result.indexOf("-");
			// A dash at index 0, or no dash at all, leaves the text unchanged; for "A-B" with
			// route type 1 the row reads "A", then the driving connector string, then "B", and
			// only the first dash is replaced.
			if(po>0){
				String r = "";
				// Types other than 3 and 1 leave r empty, so the dash is simply removed.
				if(route.getRouteType()==3){
					r = getString(R.string.map_walk_adapter);
				}else if(route.getRouteType()==1){
					r = getString(R.string.map_dirver_adapter); 
				}
				result = result.substring(0, po)+r+result.substring(po+1, result.length());
			}
			holder.Info.setText(result);
			return view;
		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
			case R.id.backmap:
				hideApp();
				break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled, so holding the key does not call
		// hideApp again and again; other keys keep their default handling.
		if (event.getKeyCode() == event.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			hideApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private boolean isrun=false;
	/**
	 * Starts the slide-out only while the whole view is visible. isrun becomes true when the
	 * animation starts and flips back when it ends, so repeated presses during the animation do
	 * not start it again.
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
					// The result is set before finish so that it reaches the caller's
					// onActivityResult.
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
}
