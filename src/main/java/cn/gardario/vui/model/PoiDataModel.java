/*
 * Runs point-of-interest searches against the Dianping or Baidu place services, or hands them to
 * caller-supplied search listeners. Callers get the operate object from getOperateInterface. Its
 * key and GPS searches go to the listeners set through initComonent when those are present.
 * Otherwise they go to searchPoiFromDianPing when source is "DIANPING", and to searchPoiFromBaidu
 * for any other source. Each search builds a request URL, starts one async task and blocks the
 * calling thread until the task finishes or the shared timeout passes. The two task fields hold
 * the latest task of each kind, so cancel and release can stop them.
 */
package cn.gardario.vui.model;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.common.DataTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.LocationPreference;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.vui.custom.IPoiSearchByGPSListener;
import cn.gardario.vui.custom.IPoiSearchByKeyListener;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.IPoiControl;
import cn.gardario.vui.interfaces.IPoiListener;
import cn.gardario.vui.interfaces.IPoiOperate;
import cn.gardario.vui.poi.operation.AsynBaiduPlaceTask;
import cn.gardario.vui.poi.operation.AsyncFetchDianPingPoiTask;
import cn.gardario.vui.poi.operation.DianPingURLBuilder;
import cn.gardario.vui.util.MathUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * poi请求的数据
 */
public class PoiDataModel implements IPoiControl {
	public static final String TAG = "PoiDataModel";
	
	/**
	 * Notified by init after setup has run; while null, nobody is told that init is done.
	 */
	private IBaseListener mListener = null;

	/**
	 * Latest Dianping task; each Dianping search replaces it and release clears it.
	 */
	private AsyncFetchDianPingPoiTask mFetchDianPingPoiTask = null;
	private AsynBaiduPlaceTask mBaiduPlaceTask = null;
	/**
	 * Set by initComonent; when non-null it takes over GPS searches entirely, and source is then
	 * ignored.
	 */
	private IPoiSearchByGPSListener mPoiSearchByGPSListener = null;
	/**
	 * Set by initComonent; when non-null it takes over key searches entirely, and source is then
	 * ignored.
	 */
	private IPoiSearchByKeyListener mPoiSearchByKeyListener = null;
	
	/**
	 * 初始化泛型数据
	 */
	public void init() {
		LogUtil.d(TAG, "poi startTime:" + MathUtil.getNowTime());
		
		// Runs before the listener is notified, so any reaction to onInitDone comes after it.
		TimeoutPreference.init();

		if (mListener != null) {
			mListener.onInitDone();
		}	
		LogUtil.d(TAG, "poi endTime:" + MathUtil.getNowTime());
	}

	/**
	 * 注册回调接口
	 */
	public void setListener(IBaseListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 内部命令实现类
	 */
	private IPoiOperate mPoiOperate = new IPoiOperate() {

		@Override
		public void searchPoiByKey(String city, String keyword, String kind,
				String method, int limit, int radius,String source, IPoiListener l) {
			// Source must match "DIANPING" exactly, case included; anything else, null too, goes
			// to Baidu.
			if (mPoiSearchByKeyListener == null) {
				if("DIANPING".equals(source)) {
					// Empty lat and lng make the service take its city branch.
					searchPoiFromDianPing("", "", city, keyword, kind, method, limit, radius, l);	
				} else {
					searchPoiFromBaidu("", "", city, keyword, kind, method, limit, radius, l);
				}
			} else {
				mPoiSearchByKeyListener.searchPoiByKey(city, keyword, kind, method,limit, radius, l);
			}
		}

		@Override
		public void searchPoiByGps(String lat, String lng, String kind,
				String method, int limit, int radius, String source, IPoiListener l) {
			if (mPoiSearchByGPSListener == null) {
				if("DIANPING".equals(source)) {
					// Empty city and region; with non-empty, non-zero coordinates the service
					// queries by location.
					searchPoiFromDianPing(lat, lng, "", "", kind, method, limit, radius, l);	
				} else {
					searchPoiFromBaidu(lat, lng, "", "", kind, method, limit, radius, l);
				}
			} else {
				mPoiSearchByGPSListener.searchPoiByGps(lat, lng, kind, method, limit, radius,l);
			}
		}

		@Override
		public void cancel() {
			cancelAll();
		}
	};
	
	/**
	 * 获取内部命令接口
	 */
	public IBaseOperate getOperateInterface() {
		return mPoiOperate;
	}

	/**
	 * 注销，线程停止，清空资源
	 */
	public void release() {
		// Tasks are cancelled before the references are dropped; after release, cancel does
		// nothing until a new search creates a task.
		cancelAll();
		
		if(mFetchDianPingPoiTask != null) {
			mFetchDianPingPoiTask = null;
		}
		if(mBaiduPlaceTask != null) {
			mBaiduPlaceTask = null;
		}
	}
	
	/**
	 * 点评开放平台poi查询
	 * 
	 * @param lat:
	 *            纬度
	 * @param lng:
	 *            经度
	 * @param keyword:
	 *            查询关键字
	 * @param limit:
	 *            返回结果数
	 * @param method:
	 *            结果排序方式
	 */
	private void searchPoiFromDianPing(String lat, String lng, String city,
			String region, String keyword, String method,
			int limit, int radius, IPoiListener l) {

		// Maps method to the numeric sort value sent to Dianping: SORT_DEFAULT gives 1,
		// SORT_RATING 2 and SORT_DISTANCE 7; null or any other value keeps 1.
		int sortType = 1;
		if ("SORT_DEFAULT".equals(method)) {
			sortType = 1;
		} else if ("SORT_RATING".equals(method)) {
			sortType = 2;
		} else if ("SORT_DISTANCE".equals(method)) {
			sortType = 7;
		}
		DianPingURLBuilder dBuilder = new DianPingURLBuilder("http://api.dianping.com/v1/business/find_businesses",
				PrivatePreference.DeEncrypt(LocationPreference.DIANPING_APP_KEY),
				PrivatePreference.DeEncrypt(LocationPreference.DIANPING_APP_SECRET));
		Map<String, String> paramMap = new HashMap<String, String>();
		// A null, empty or "0" value in either coordinate switches to city search, so lng "0"
		// drops the location even when lat is valid.
		if (lat == null || lat.equals("") || lat.equals("0") || lng == null
				|| lng.equals("") || lng.equals("0")) {
			// A trailing 市 is stripped, so "北京市" is sent as "北京"; a null or empty city is put as
			// it is.
			paramMap.put("city", 
					(!TextUtils.isEmpty(city) && city.endsWith("市")) ?
							city.substring(0, city.lastIndexOf("市")) : city);
			if (!TextUtils.isEmpty(region))
				paramMap.put("region", region);
		} else {
			paramMap.put("latitude", lat);
			paramMap.put("longitude", lng);
		}
		// A limit or radius of zero or less is left out of the request.
		if (limit > 0)
			paramMap.put("limit", String.valueOf(limit));
		if (radius > 0)
			paramMap.put("radius", String.valueOf(radius));
		paramMap.put("keyword", keyword);
		paramMap.put("sort", String.valueOf(sortType));
		String url = dBuilder.getUrl(paramMap);
		mFetchDianPingPoiTask = new AsyncFetchDianPingPoiTask();
		try {
			// get blocks the calling thread for at most ASYNCTIMEOUT milliseconds. An interruption
			// or a failure inside the task is only printed, and the listener gets no call from
			// here.
			mFetchDianPingPoiTask.execute(url).get(TimeoutPreference.ASYNCTIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			//超时
			// The late result is dropped, so the listener hears only this null.
			mFetchDianPingPoiTask.cancel(true);
			if(l != null) {
				l.onPoiSearchResult(null);
			}
		}
		mFetchDianPingPoiTask.setListener(l);
	}
	
	/**
	 * 百度地图poi查询
	 * 
	 * @param lat
	 *            : 纬度
	 * @param lng
	 *            : 经度
	 * @param keyword
	 *            : 查询关键字
	 */
	@SuppressWarnings("deprecation")
	private void searchPoiFromBaidu(String lat, String lng, String city,
			String region, String keyword, String method, int limit,
			int radius, IPoiListener l) {
		// Maps the same method values to Baidu sort names, with default for null or unknown
		// values. For SORT_DISTANCE the filter reads "life|distance||||".
		String sortType = "default";
		if ("SORT_DEFAULT".equals(method)) {
			sortType = "default";
		} else if ("SORT_RATING".equals(method)) {
			sortType = "overall_rating";
		} else if ("SORT_DISTANCE".equals(method)) {
			sortType = "distance";
		} 
		String filter = "life|" + sortType + "||||";
		
		String url;
		// Same coordinate rule as the Dianping search: a null, empty or "0" lat or lng means city
		// search, with a trailing 市 removed from the city.
		if (lat == null || lat.equals("") || lat.equals("0") || lng == null
				|| lng.equals("") || lng.equals("0")) {
			city = (!TextUtils.isEmpty(city) && city.endsWith("市")) ? city
					.substring(0, city.lastIndexOf("市")) : city;
			// Both templates fix page_size at 10 and page_num at 0, so limit has no effect on
			// Baidu requests. URLEncoder.encode throws NullPointerException on a null city or
			// keyword.
			String urlFormat = "http://api.map.baidu.com/place/v2/search?ak={0}&region={1}&query={2}&filter={3}&output=json&page_size=10&page_num=0&scope=2";
			url = DataTool.formatString(urlFormat,
					PrivatePreference.DeEncrypt(LocationPreference.BAIDU_KEY),
					URLEncoder.encode(city), URLEncoder.encode(keyword), URLEncoder.encode(filter));
			
		} else {
			// Unlike the Dianping request, radius is always included here, even when it is zero or
			// negative.
			String urlFormat = "http://api.map.baidu.com/place/v2/search?ak={0}&location={1}&radius={2}&query={3}&filter={4}&output=json&page_size=10&page_num=0&scope=2";
			String location = lat + "," + lng;
			url = DataTool.formatString(urlFormat,
					PrivatePreference.DeEncrypt(LocationPreference.BAIDU_KEY), location, String.valueOf(radius), 
					URLEncoder.encode(keyword) , URLEncoder.encode(filter));
			
		}
		mBaiduPlaceTask = new AsynBaiduPlaceTask();
		try {
			// Passes lat, lng and the possibly stripped city to the task along with the URL; the
			// same timeout and exception handling apply as for Dianping.
			mBaiduPlaceTask.execute(url, lat, lng, city).get(TimeoutPreference.ASYNCTIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			//超时
			// The late result is dropped, so the listener hears only this null.
			mBaiduPlaceTask.cancel(true);
			if(l != null) {
				l.onPoiSearchResult(null);
			}
		}
		mBaiduPlaceTask.setListener(l);
	}
	
	/**
	 * 取消所有任务
	 */
	private void cancelAll() {
		// Either task is null when its service has not been searched since construction or
		// release. cancel(true) may interrupt a running task.
		if (mFetchDianPingPoiTask != null) {
			mFetchDianPingPoiTask.cancel(true);
		}
		if (mBaiduPlaceTask != null) {
			mBaiduPlaceTask.cancel(true);
		}
	}
	
	@Override
	public void initComonent(Context context, IPoiSearchByGPSListener gpsListener, IPoiSearchByKeyListener keyListener) {
		mPoiSearchByGPSListener = gpsListener;
		mPoiSearchByKeyListener = keyListener;
	}
}
