/*
 * Lists the steps of one public transit plan, walking legs and bus or rail lines, between a header
 * row for the user's position and a footer row for the destination. The plan comes from the static
 * field that BaiduMapTransPlan fills when a plan is tapped. loadTransing turns its walking routes
 * and lines into one list of strings, and the Handler puts that list into a TranAdapter. The back
 * button returns RESULT_OK with result "success", which the plan list uses to close itself as
 * well.
 */
package com.privivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MKLine;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.privivel.R;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapTransDetialPlan extends Activity implements View.OnClickListener{
	private static final int MSG = 6666; //线路搜索结果信息
    private TextView routeContent,routePrice,footCon,topCon; //路径描述、步行路径相关信息如总公里数，从哪到哪
	private ImageView leftIco,footIcn,iv; //路径图标，驾车步行公交图标、终点图标
	private ListView routeDetial; //路径详细轨迹
	private Button backmap; //返回地图界面按钮
	private TranAdapter tadapter;
	private Intent intent;
	
	private MKTransitRoutePlan mrp; //复杂公共交通换乘方案（步行、公交、地铁等）
	private List<String> re; //搜索结果路径详细轨迹，每一项是一个路段
	private String distance;
	private Thread thread;
	private Message msg;
	
	private View top,foot;
	/**
	 * The Handler is created with the activity on the main thread, so its messages run only after
	 * onCreate returns; by then re holds every step, and each queued message rebuilds the adapter
	 * from the same list.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			case MSG:
				
					routeContent.setText(getString(R.string.map_mypos)+getString(R.string.map_rrans_biaoshi)+getIntent().getStringExtra("finalAddressStr"));
					footCon.setText(getIntent().getStringExtra("finalAddressStr"));
					topCon.setTextSize(20);
					topCon.setText(R.string.map_mypos);
					iv.setImageResource(R.drawable.icon_nav_start);
					footCon.setTextSize(20);
					leftIco.setBackgroundResource(R.drawable.icon_nav_bus);
					routePrice.setText(distance);
					footIcn.setImageResource(R.drawable.icon_nav_end);
					tadapter = new TranAdapter(re);
					routeDetial.setAdapter(tadapter);
					
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.routeplan_detial);
		initView();
		intent = getIntent();
		// The plan is read from the static field and never from the intent; after the process was
		// restarted the field is null and the screen closes.
		if (BaiduMapTransPlan.getMkrp() == null) {
			finish();
			return;
		}
		loadTransing(BaiduMapTransPlan.getMkrp());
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
		
	    routeDetial.addFooterView(foot);
	    routeDetial.addHeaderView(top);
	}
	
	
	private class AdapterHolder {
		public TextView Info;
		public ImageView Image;
	}
	
	
    /**
     * getItem and getItemId both return the position; each row's icon is picked from its text by
     * getTransType.
     */
    class TranAdapter extends BaseAdapter{
		private List<String> routePlan; //换乘路段描述列表
		public TranAdapter(List<String> routePlan){
			this.routePlan = routePlan;
		}
		@Override
		public int getCount() {
			return routePlan.size();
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
			AdapterHolder holder = null;
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.routeplan_detial_item,parent,false);
				holder = new AdapterHolder();
				holder.Info = (TextView)convertView.findViewById(R.id.content); //获取layout相应view赋值
				holder.Image= (ImageView) convertView.findViewById(R.id.po);
				convertView.setTag(holder);
			}else{
				holder = (AdapterHolder)convertView.getTag();
			}
			String result = routePlan.get(position).toString();
			int type = getTransType(result); //根据描述判断路段类型：步行、公交或地铁
			if(type==0){
				holder.Image.setImageResource(R.drawable.icon_nav_foot);
			}else if(type==1){
				holder.Image.setImageResource(R.drawable.icon_nav_bus);
			}else if(type==2){
				holder.Image.setImageResource(R.drawable.icon_nav_rail);
			}
			holder.Info.setText(result);
			return convertView;
		}
		
	}
    
    /**
     * The checks run in order: text containing the first resource string is a walking leg (0, foot
     * icon), text containing the second is rail (2), and anything else is bus (1).
     */
    private int getTransType(String result){
    	int retype = 0;
    	if(result.indexOf(getString(R.string.map_index_str1))>=0){
			retype = 0;
		}else if(result.indexOf(getString(R.string.map_index_str2))>=0){
			retype = 2;
		}else{
			retype = 1;
		}
    	return retype;
    }
	
	private void loadTransing(MKTransitRoutePlan mrp){
		
		int numline = mrp.getNumLines();
		int numRoute=mrp.getNumRoute();
		re = new ArrayList<String>();
		// The loop runs numRoute+numLines times, and an index beyond both counts adds nothing but
		// still posts a message.
		for(int index=0;index<numRoute+numline;index++){ 
			String result = ""; 
			if(numRoute>index){
				int walkDistance = mrp.getRoute(index).getDistance();
				// Walking legs of zero or negative distance are skipped entirely.
				if(walkDistance>0){
					// When a line shares this index, the walk text ends at that line's boarding
					// stop; otherwise no line follows it and a different ending string is used.
					if(numline>index){
						//中间有公交，先提示步行方案
						result+=getString(R.string.map_trans_detial_des1)+walkDistance+getString(R.string.map_trans_detial_des2)
						   +mrp.getLine(index).getGetOnStop().name+getString(R.string.map_trans_detial_des3);
					}else{
						result+=getString(R.string.map_trans_detial_des1)+walkDistance+getString(R.string.map_trans_detial_des4);
					}
					re.add(result);
				}
			}
			if(numline>index){
				MKLine line = mrp.getLine(index);
				String type = "";
				// Only line type 0 gets a prefix string; other types show the trimmed title alone.
				if(line.getType()==0){
					type = getString(R.string.map_trans_detial_des5);
				}
				int viaStops = line.getNumViaStops(); //途径点站数目
				String stop = line.getGetOffStop().name; //取下车处
				String name = line.getTitle(); //线路名称
				re.add(getString(R.string.map_trans_detial_des6)+type+subTitle(name)+getString(R.string.map_trans_detial_des7)+viaStops
						+getString(R.string.map_trans_detial_des8)+ stop);
			}
			// The distance extra is the plan length, already formatted in kilometres by
			// BaiduMapTransPlan.getKm.
			distance = intent.getStringExtra("distance");
			msg = new Message();
			msg.what = MSG;
			mHandler.sendMessage(msg);
		}   
	}
	
	/**
	 * Cuts the title at its first "(", so "5(A-B)" becomes "5"; a title with no parenthesis is
	 * returned unchanged, and one starting with "(" becomes empty.
	 */
	public String subTitle(String title){
		int pos = title.indexOf("(");
		if(pos<0){
			return title;
		}
		title = title.substring(0, pos);
		
		return title;
	}  
    /**
     * The back key is not overridden here, so leaving that way returns the default RESULT_CANCELED
     * and keeps the plan list open.
     */
    public void onClick(View v){
    	Intent intent = new Intent();
    	intent.putExtra("result", "success");
		setResult(Activity.RESULT_OK, intent);
		finish();
    }
}
