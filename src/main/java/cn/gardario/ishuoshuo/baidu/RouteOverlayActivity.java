/*
 * Shows a map with one planned route between two points passed in through the launching Intent.
 * onCreate reads the start and end coordinates, place names, cities and a mode string, builds two
 * plan nodes and starts a driving, transit or walking search through the map SDK's search module.
 * The result arrives asynchronously in the listener, which reports failures with a toast and
 * otherwise hands the first route of the first plan to showRoute. showRoute replaces every overlay
 * on the map with that route and zooms to fit it, while the lifecycle methods keep the MapView in
 * step with the activity.
 */
package cn.gardario.ishuoshuo.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.gardario.ishuoshuo.MainApplication;
import cn.gardario.ishuoshuo.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlayActivity extends Activity {

	/**
	 * Intent extra keys; every value is read as a string, so the lat/lng extras must hold
	 * parseable decimal numbers.
	 */
	public static final String TAG_MODE = "TAG_MODE";
	
	public static final String TAG_FROM_LAT = "TAG_FROM_LAT";
	public static final String TAG_FROM_LNG = "TAG_FROM_LNG";
	public static final String TAG_FROM_CITY = "TAG_FROM_CITY";
	public static final String TAG_FROM_POI = "TAG_FROM_POI";
	
	public static final String TAG_TO_LAT = "TAG_TO_LAT";
	public static final String TAG_TO_LNG = "TAG_TO_LNG";
	public static final String TAG_TO_CITY = "TAG_TO_CITY";
	public static final String TAG_TO_POI = "TAG_TO_POI";
	
	MapView mMapView = null;
	/**
	 * Created and bound to the application's map manager in onCreate; it delivers its search
	 * results to mMKSearchListener.
	 */
	MKSearch mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_customroute);
		
		Intent i = getIntent();
		
		String mode = i.getStringExtra(TAG_MODE);
		
		String from_lat = i.getStringExtra(TAG_FROM_LAT);
		String from_lng = i.getStringExtra(TAG_FROM_LNG);
		String from_city = i.getStringExtra(TAG_FROM_CITY);
		String from_poi = i.getStringExtra(TAG_FROM_POI);
		
		String to_lat = i.getStringExtra(TAG_TO_LAT);
		String to_lng = i.getStringExtra(TAG_TO_LNG);
		String to_city = i.getStringExtra(TAG_TO_CITY);
		String to_poi = i.getStringExtra(TAG_TO_POI);

		setTitle("路线规划");
		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView);

		mMapView.getController().setZoom(12);
		mMapView.getController().enableClick(true);

		//初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		
		// The listener field is already set here because field initializers run when the activity
		// is constructed, before onCreate is called.
		mSearch.init(((MainApplication) getApplication()).getMapManager(),
				mMKSearchListener);
		
		MKPlanNode stNode = new MKPlanNode();
		// Coordinates are scaled by one million and truncated to int, so "31.5" becomes 31500000;
		// a missing or non-numeric extra makes parseDouble throw, and the activity fails in
		// onCreate.
		stNode.pt = new GeoPoint((int)(Double.parseDouble(from_lat)*1E6), (int)(Double.parseDouble(from_lng)*1E6));
		stNode.name = from_poi;
		
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = new GeoPoint((int)(Double.parseDouble(to_lat)*1E6), (int)(Double.parseDouble(to_lng)*1E6));
		enNode.name = to_poi;
		
		// A mode other than these three strings, or a null mode, starts no search and leaves the
		// map at zoom 12 with nothing drawn. Transit search takes only the start city.
		if("driving".equals(mode)){
			mSearch.drivingSearch(from_city, stNode, to_city, enNode);
		}else if("transit".equals(mode)){
			mSearch.transitSearch(from_city, stNode, enNode);
		}else if("walking".equals(mode)){
			mSearch.walkingSearch(from_city, stNode, to_city, enNode);
		}
		
	}

	private MKSearchListener mMKSearchListener = new MKSearchListener() {
		/**
		 * 步行路线单次检索结果回调
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			if (error == 4) {
				// 起终点或途经点地址有岐义
				Toast.makeText(RouteOverlayActivity.this, "起点或终点有歧义", Toast.LENGTH_SHORT).show();
				return;
			}
			// Any other non-zero code, or a null result, is shown as "no result found".
			if (error != 0 || res == null) {
				Toast.makeText(RouteOverlayActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only the first route of the first plan is drawn; a result with no plans or routes
			// returns quietly without a toast.
			if(res.getNumPlan()>0 && res.getPlan(0).getNumRoutes()>0){
				showRoute(res.getPlan(0).getRoute(0));
			}
		}
		
		/**
		 * 公交换乘路线单次检索结果回调
		 */
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			if (error == 4) {
				// 起终点或途经点地址有岐义
				Toast.makeText(RouteOverlayActivity.this, "起点或终点有歧义", Toast.LENGTH_SHORT).show();
				return;
			}
			if (error != 0 || res == null) {
				Toast.makeText(RouteOverlayActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if(res.getNumPlan()>0 && res.getPlan(0).getNumRoute()>0){
				showRoute(res.getPlan(0).getRoute(0));
			}
		}
		
		/**
		 * 驾乘路线单次检索结果回调
		 */
		@Override
		public void onGetDrivingRouteResult(
				MKDrivingRouteResult res, int error) {
			if (error == 4) {
				// 起终点或途经点地址有岐义
				Toast.makeText(RouteOverlayActivity.this, "起点或终点有歧义", Toast.LENGTH_SHORT).show();
				return;
			}
			if (error != 0 || res == null) {
				Toast.makeText(RouteOverlayActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}

			if(res.getNumPlan()>0 && res.getPlan(0).getNumRoutes()>0){
				showRoute(res.getPlan(0).getRoute(0));
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}

	};
	
	/**
	 * 将路线信息数据是图层并更新地图
	 * @param route 路线规划信息
	 */
	private void showRoute(MKRoute route) {
		RouteOverlay ro = new RouteOverlay(this, mMapView);
		// 此处仅展示一个方案作为示例
		ro.setData(route);
		// Clearing first means a later result replaces the earlier route instead of stacking on
		// top of it.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(ro);
		mMapView.refresh();

		// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
		mMapView.getController().zoomToSpan(ro.getLatSpanE6(), ro.getLonSpanE6());
		// The zoom level comes from the overlay's extent, and the view is then moved to the
		// route's start point.
		mMapView.getController().animateTo(route.getStart());
	}

	@Override
	protected void onPause() {
		// Each lifecycle callback is forwarded to the MapView so the map pauses, resumes, saves
		// state and frees its resources along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
