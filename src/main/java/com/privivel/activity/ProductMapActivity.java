/*
 * Shows one product location on a Baidu map and plans driving, transit or walking routes to it
 * from the device's last location fix. onCreate reads the longitude, latitude and address extras
 * and places a marker overlay there, with a popup holding three route buttons. initmap then
 * creates the MKSearch and its result listener. A button press starts a search. The listener draws
 * the first plan, records routeType and alert, and fills routeMap or walkrouteMap on a background
 * thread, while a transit result goes to the static ress. The detail button then opens a route
 * screen chosen by routeType.
 */
package com.privivel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKRoutePlan;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.model.ProductInfo;
import com.privivel.model.Route;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductMapActivity extends MapActivity implements OnClickListener{
 	
    private static final String TAG = "ProductsListMapActivity";

	/**
	 * Popup inflated in initView with the address text and the three route buttons; it is moved
	 * onto the product point whenever it is shown.
	 */
	View mPopView = null;
	MapView mMapView = null;
	
	private String longitude = "";
	private String latitude = "";
	private String view = "";
	private String address = "";
	
	private TextView product_pop_name;
	
	private Button mBtnDrive = null;
    private Button mBtnTransit = null;
    private Button mBtnWalk = null;
	
    private MKSearch mSearch = null;
    
    /**
     * Static, so it outlives this instance and is shared by all of them; the transit branch of
     * onClick puts no route in its intent, so the latest transit result is reached through
     * getRess().
     */
    private static MKTransitRouteResult ress;
    
	/**
	 * Shared map engine, started in initView, stopped in onPause and set back to null after
	 * onDestroy destroys it.
	 */
	public static BMapManager mapManager = null;
	private String mStrKey = "YOUR_BAIDU_MAP_KEY";
	static boolean m_bKeyRight = true;
	/**
	 * Created by initmap at the end of onCreate, so it exists before onResume registers it with
	 * the location manager.
	 */
	private LocationListener mLocationListener = null;
	private MyLocationOverlay myloc;
	
	/**
	 * Set true when a route search fails while its progress dialog is still showing, and false on
	 * any success; while true the detail button only shows a toast.
	 */
	private boolean alert;
	private int routeType = 0;// 0为找不到路径，1为驾车路线，2为公交路线，3为步行路线
	
	/**
	 * Driving steps of the latest result, filled by LoadDriving's thread; it is an ArrayList,
	 * which is why the Serializable cast in onClick holds.
	 */
	private List<Route> routeMap;
	private List<Route> walkrouteMap;
	private Thread thread;
	ProductInfo prodcutContentInfo = null;
	
	private ProgressDialog proDialog;
	
	/**
	 * Last location fix in microdegrees, e.g. 39.915 degrees becomes 39915000; both stay 0 until a
	 * fix arrives, and SearchButtonProcess uses them as the route start.
	 */
	private int lat;
	private int lon;
	
	private ImageButton planDetial;
	private Button gohome_btn;
	private TextView topTitle;
	
	
	boolean center = true;
	boolean refreshView = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		
		// initView starts the map manager and creates the popup and planDetial views used below,
		// so it must run before them.
		initView();
		
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");
		address = getIntent().getStringExtra("address");
		
		if (longitude!=null && latitude!=null && address != null && !longitude.equals("") && !latitude.equals("") && !address.equals("")) {
			//设置标注地址和点击弹出后显示位置
			product_pop_name.setText(address);
			try {
				// If a coordinate does not parse, the marker overlay's constructor throws inside
				// this call before point is assigned, so point stays null and the catch shows the
				// toast.
				insertCenterOverlay();
				GeoPoint gp = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6), (int) (Double.parseDouble(longitude) * 1E6));
				// Moves the popup from its initial centered place onto the product point, anchored
				// at its bottom center so it sits above the marker.
				mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, gp, MapView.LayoutParams.BOTTOM_CENTER));
				mPopView.setVisibility(View.VISIBLE);
				planDetial.setVisibility(View.VISIBLE);
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.toast_map_format, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}else{
			Toast.makeText(this, getString(R.string.toast_nomap), Toast.LENGTH_LONG).show();
		}
		// Runs on every path, so mSearch and mLocationListener exist even without a location; the
		// route buttons then only toast because point is null.
		initmap();
	}

	public void initView(){
		topTitle = (TextView)findViewById(R.id.title_name);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText(getString(R.string.map_title_name));
		gohome_btn = (Button)findViewById(R.id.gohome_btn);
		gohome_btn.setBackgroundResource(R.drawable.do_back);
    	gohome_btn.setOnClickListener(this);
    	findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.search_btn).setVisibility(View.GONE);
		
		// The manager is initialized with the key and started before initMapActivity and before
		// the MapView is looked up.
		mapManager = new BMapManager(this);
        mapManager.init(mStrKey, new DHotelApplication.MyGeneralListener());
		mapManager.start();
        super.initMapActivity(mapManager);
		mMapView = (MapView)findViewById(R.id.mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		// Shows the device position; any route result later clears all overlays, this one and the
		// product marker included.
		myloc = new MyLocationOverlay(this, mMapView);
		myloc.enableMyLocation();
		mMapView.getOverlays().add(myloc);
		mPopView = super.getLayoutInflater().inflate(R.layout.popview_productlist, null);
		mBtnDrive = (Button) mPopView.findViewById(R.id.drive);
        mBtnTransit = (Button) mPopView.findViewById(R.id.transit);
        mBtnWalk = (Button) mPopView.findViewById(R.id.walk);
        mBtnDrive.setOnClickListener(clickListener);
        mBtnTransit.setOnClickListener(clickListener);
        mBtnWalk.setOnClickListener(clickListener);
        
        // With a null point and CENTER alignment the popup starts at the view center until
        // onCreate or a marker tap repositions it.
        mMapView.addView(mPopView, new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
                MapView.LayoutParams.CENTER));
        
        product_pop_name = (TextView)mPopView.findViewById(R.id.product_pop_name);
        planDetial = (ImageButton)findViewById(R.id.planDetial);
        planDetial.setOnClickListener(this);
        // Hidden until the marker is placed or tapped; it opens the route detail screen.
        planDetial.setVisibility(View.GONE);
        routeMap = new ArrayList<Route>();
        walkrouteMap = new ArrayList<Route>();
	}
	
	@Override
	protected void onPause() {
		if (mapManager != null) {
			// Location updates stop while paused, and onResume registers the same listener again.
			mapManager.getLocationManager().removeUpdates(mLocationListener);

			myloc.disableMyLocation();
			mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relies on onCreate having created mapManager and mLocationListener, which the lifecycle
		// guarantees before the first onResume.
		mapManager.getLocationManager().requestLocationUpdates(mLocationListener);
		mapManager.start();
	}

	@Override
	protected void onDestroy() {
		// 释放onCreate中启动的地图引擎
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A route screen finished with RESULT_OK; only the refreshView flag records it.
		if(resultCode == RESULT_OK){
			refreshView = false;
		}
	}
	@Override 
	protected boolean isRouteDisplayed() { return false; }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.gohome_btn:
				finish();
				break;
			case R.id.planDetial:
				if (alert) {
					Toast.makeText(this, R.string.toast_noresult, Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent();
					it.putExtra("finalAddressStr", address);
					// Driving and walking steps are serialized into the intent; transit passes
					// only the address, leaving the route in the static result from getRess().
					if (routeType == 3) {
						it.setClass(this, BaiduMapRouteplan.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("route", (Serializable) walkrouteMap);
						it.putExtras(bundle);
						startActivityForResult(it, 0);
					} else if (routeType == 1) {
						it.setClass(this, BaiduMapRouteplan.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("route", (Serializable) routeMap);
						it.putExtras(bundle);
						startActivityForResult(it, 0);
					} else if (routeType == 2) {
						it.setClass(this, BaiduMapTransPlan.class);
						startActivityForResult(it, 0);
					} else {
						Toast.makeText(DHotelApplication.getContext(), R.string.map_no_nav, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
	private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
        	// Hides the popup before searching; it shows again only through a marker tap.
        	mPopView.setVisibility(View.GONE);
        	SearchButtonProcess(v);//线路规划列表
        }
    };
    
    void SearchButtonProcess(View v) {
        // point is set only when onCreate found all three extras and could parse the coordinates;
        // otherwise the popup's buttons only show the toast.
        if (point != null) {
            // The end is rebuilt from the extras, which parsed since point is set; e.g. latitude
            // 31.2304 gives 31230400.
            GeoPoint enGp = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6), (int)(Double.parseDouble(longitude) * 1E6));
            MKPlanNode stNode = new MKPlanNode();
            MKPlanNode enNode = new MKPlanNode();
            // Start is the last location fix, or (0, 0) if none has arrived yet.
            GeoPoint stGp = new GeoPoint(lat, lon);
            // Longitude and latitude are printed back to back with no separator.
            Log.i(TAG, "start:" + stGp.getLongitudeE6() + stGp.getLatitudeE6() + "   end:" + enGp.getLongitudeE6() + enGp.getLatitudeE6());
            stNode.pt = stGp;
            enNode.pt = enGp;
            // The same city string from resources is passed for both ends of each search.
            String beijing = getResources().getString(R.string.beijing);
        	if (mBtnDrive.equals(v)) {
                // 驾车路线搜索
                mSearch.drivingSearch(beijing, stNode, beijing, enNode);
            } else if (mBtnTransit.equals(v)) {
                // 公交路线搜索
                mSearch.transitSearch(beijing, stNode, enNode);
            } else if (mBtnWalk.equals(v)) {
                // 步行路线搜索
                mSearch.walkingSearch(beijing, stNode, beijing, enNode);
                
            }
        	// Shown after the search starts and dismissed by the listener; the final true makes it
        	// cancelable, and once cancelled a failed result no longer sets alert.
        	proDialog = ProgressDialog.show(this, "", getString(R.string.map_loading_txt), true, true);
        } else {
        	Toast.makeText(this, R.string.toast_nomap, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void initmap(){
    	mSearch = new MKSearch();
		//设置公交查询策略（全部--0）
		mSearch.setTransitPolicy(0);
	    //配置接受地点的监听器
	    mLocationListener = new LocationListener(){
	    	public void onLocationChanged(Location location) {
				if (location != null) {
					lat=(int) (location.getLatitude() * 1E6);
					lon=(int) (location.getLongitude() * 1E6);
				}
			}
	    };
	    // mapManager must already be initialized here, which initView does earlier in onCreate.
	    mSearch.init(mapManager, new MKSearchListener() {
            
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}
			
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				// Success means error 0 with a non-null result; anything else takes the toast
				// branch.
				if (error == 0 && res != null) {
	                // 找到公交路线
					alert = false;
					// Stored statically because the transit detail screen receives no route in its
					// intent.
					setRess(res);
					if (routeType != 2) {
						routeType = 2;
					}
	                TransitOverlay routeOverlay = new TransitOverlay(ProductMapActivity.this, mMapView);
	                // Only the first plan is drawn.
	                routeOverlay.setData(res.getPlan(0));
	                // Clearing removes every overlay, including the location and product marker
	                // overlays, before the route is added.
	                mMapView.getOverlays().clear();
	                mMapView.getOverlays().add(routeOverlay);
	                mMapView.getController().animateTo(res.getStart().pt);
	                if(proDialog != null){
						if(proDialog.isShowing()){
							proDialog.dismiss();
						}
					}
	                mMapView.invalidate();
	            } else {
	            	Toast.makeText(getApplicationContext(), R.string.toast_noresult, Toast.LENGTH_SHORT).show();
	            	// alert is set only if the dialog is still showing when the failure arrives.
	            	if(proDialog.isShowing()){
	            		alert = true;
	            		proDialog.dismiss();
					}
				}
	        }
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				if (error == 0 && res != null) {
					alert = false;
					routeType = 1;
	    			// Steps are reloaded for every result, so the detail screen shows the current route.
	    			routeMap.clear();
	    			// routeMap is filled asynchronously, so it keeps growing after this callback
	    			// returns.
	    			LoadDriving(res);
					// 找到驾车路线
	                RouteOverlay routeOverlay = new RouteOverlay(ProductMapActivity.this, mMapView);
	                // 此处仅展示一个方案作为示例
	                routeOverlay.setData(res.getPlan(0).getRoute(0));
	                mMapView.getOverlays().clear();
	                mMapView.getOverlays().add(routeOverlay);
	                mMapView.getController().animateTo(res.getStart().pt);
	                if(proDialog != null){
						if(proDialog.isShowing()){
							proDialog.dismiss();
						}
					}
	                mMapView.invalidate();
	            } else {
	            	Toast.makeText(getApplicationContext(), R.string.toast_noresult, Toast.LENGTH_SHORT).show();
	            	if(proDialog.isShowing()){
	            		alert = true;
	            		proDialog.dismiss();
					}
	            }
			}
	        

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				if (error == 0 && res != null) {
					alert = false;
					routeType = 3;
					
	    			// Cleared before the loading thread starts, so steps from an earlier walking
	    			// result do not remain.
	    			walkrouteMap.clear();
	    			loadWalking(res);
					// 找到步行路线
	                RouteOverlay routeOverlay = new RouteOverlay(ProductMapActivity.this, mMapView);
	                // 此处仅展示一个方案作为示例
	                routeOverlay.setData(res.getPlan(0).getRoute(0));
	                mMapView.getOverlays().clear();
	                mMapView.getOverlays().add(routeOverlay);
	                mMapView.getController().animateTo(res.getStart().pt);
	                if(proDialog != null){
						if(proDialog.isShowing()){
							proDialog.dismiss();
						}
					}
	                mMapView.invalidate();
	            } else {
	            	Toast.makeText(ProductMapActivity.this, R.string.toast_noresult, Toast.LENGTH_SHORT).show();
	            	if(proDialog.isShowing()){
	            		alert = true;
	            		proDialog.dismiss();
					}
	            }
			}
			public void onGetBusDetailResult(MKBusLineResult busLineResult, int iError) {}
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {}
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {}
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {}
			@Override
			public void onGetRGCShareUrlResult(String url, int error) {}
		});  
    }
    private void loadWalking(final MKWalkingRouteResult res) {
    	// The thread field is replaced on each load; each thread works on its own result.
    	thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread and appends every step to walkrouteMap, which the
				// callback cleared for this result.
				for (int i = 0; i < res.getPlan(0).getRoute(0).getNumSteps() ; i++) {
					MKRoutePlan plan = res.getPlan(0);
					MKRoute re = plan.getRoute(0);
					MKStep ms = re.getStep(i);
					String startName = res.getStart().name;
					Route route = new Route();
					route.setId(i);
					route.setStepContent(ms.getContent());
					route.setStartName(startName);
					// routeType is also written from this background thread.
					routeType =3 ;//步行路线
					// Each step gets the whole plan's distance, e.g. a 2345 m plan gives every
					// step the same value formatted from 2.345.
					route.setDistance(getKm(plan.getDistance()));
					route.setRouteType(routeType);
					walkrouteMap.add(route);
				}
			}
		});
    	thread.start();
	}
    /**
     * Divides by 1000.0 to get kilometers, formats with the pattern read from resources and
     * appends the unit string; e.g. 2345 becomes 2.345 before formatting, and any rounding comes
     * from that pattern.
     */
    private String getKm(int meters){
		double result = meters / 1000.0;
		String string = getString(R.string.map_decimalformat);
		DecimalFormat df = new DecimalFormat(string);
		String s = String.valueOf(df.format(result));
		return new StringBuilder(s).append(getString(R.string.map_km)).toString();
	}
    private void LoadDriving(final MKDrivingRouteResult res) {
    	thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Same pattern as loadWalking but for routeMap: filled on a background thread,
				// and every entry carries the whole plan's distance rather than a per-step one.
				for (int i = 0; i < res.getPlan(0).getRoute(0).getNumSteps() ; i++) {
					MKRoutePlan plan = res.getPlan(0);
					MKRoute re = plan.getRoute(0);
					MKStep ms = re.getStep(i);
					String startName = res.getStart().name;
					Route route = new Route();
					route.setId(i);
					route.setStepContent(ms.getContent());
					route.setStartName(startName);
					routeType =1 ;//驾车路线
					route.setDistance(getKm(plan.getDistance()));
					route.setRouteType(routeType);
					routeMap.add(route);
				}
			}
		});
    	thread.start();
	}
    
	/**
	 * Instance setter for a static field, so every instance shares the last transit result.
	 */
	public void setRess(MKTransitRouteResult res) {
		ress = res;
	}
	
	/**
	 * Static, so another activity can read the result without an instance; null until a transit
	 * search succeeds.
	 */
	public static MKTransitRouteResult getRess() {
	    return ress;
	}

	private void insertOverlay() {
		// 生成一个图像作为坐标点
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		// 为坐标点设置宽、高
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		if (mMapView != null) {
			// Each call adds another marker overlay, which reads the latitude, longitude and
			// address fields when constructed.
			mMapView.getOverlays().add(new OverItemT(marker, getApplicationContext()));
			mMapView.invalidate();
		}
	}
	
	/**
	 * Product point in microdegrees; stays null unless insertCenterOverlay parsed both
	 * coordinates, and SearchButtonProcess checks it to allow routing.
	 */
	GeoPoint point = null;
	private void insertCenterOverlay(){
		MapController mMapController = mMapView.getController();
		if (longitude != null && latitude != null && !longitude.equals("") && !latitude.equals("")) {
			// The marker is added first, so a parse failure in its constructor leaves point unset.
			insertOverlay();
			point = new GeoPoint((int) (Double.valueOf(latitude) * 1E6),
					(int) (Double.valueOf(longitude) * 1E6));
		}
		mMapController.animateTo(point);
		mMapController.setCenter(point);
		
		view = getString(R.string.map_view);
		mMapController = mMapView.getController();
		// Zoom level comes from a resource string that must parse as an integer.
		mMapController.setZoom(Integer.parseInt(view));
		
		center = false;
	}
	
	/**
	 * Holds a single item, the product location titled with the address, and moves or hides the
	 * popup on taps.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {

		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			// boundCenterBottom anchors the marker's bottom center on the point, so the pin's tip
			// marks the location.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;

			mGeoList.add(new OverlayItem(new GeoPoint(
					(int) (Double.parseDouble(latitude) * 1E6),
					(int) (Double.parseDouble(longitude) * 1E6)), address, ""));
			// populate must run after mGeoList is filled so the base class reads size() and
			// createItem().
			populate();
		}

		/**
		 * Call after changing mGeoList so the overlay re-reads its items.
		 */
		public void updateOverlay() {
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// Tapping the item moves the popup onto it with the item's title and shows the detail
			// button.
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			product_pop_name.setText(mGeoList.get(i).getTitle());
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
			mPopView.setVisibility(View.VISIBLE);
            planDetial.setVisibility(View.VISIBLE);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Any map tap first hides the popup and detail button; super then calls onTap(int)
			// when the tap hits the marker, which shows them again.
			mPopView.setVisibility(View.GONE);
			planDetial.setVisibility(View.GONE);
			return super.onTap(pt, mapView);
		}
	}
	
}
