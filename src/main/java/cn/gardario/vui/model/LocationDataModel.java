/*
 * Finds the device location through one of two paths, chosen by
 * LocationPreference.LOCATION_VENDOR, and reports results to an ILocationListener. Callers run
 * initComonent first to supply the context and optional listeners, then init, then use the
 * ILocationOperate returned by getOperateInterface. The "BAIDU" path goes through the
 * BaiduLocation wrapper. The other path registers locationListener with the platform
 * LocationManager, and mTimeoutHandler moves the search from GPS to network and finally to a null
 * result. A fix is turned into a city by AsyncSystemGPS2cityTask. cancelAll stops every path, and
 * both cancel and release call it.
 */
package cn.gardario.vui.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.LocationPreference;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.vui.custom.ILocationGPSListener;
import cn.gardario.vui.custom.ILocationSearchByKeyListener;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.ILocationControl;
import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.location.operation.AsyncLocationTask;
import cn.gardario.vui.location.operation.AsyncSystemGPS2cityTask;
import cn.gardario.vui.location.operation.BaiduLocation;
import cn.gardario.vui.modes.LocationInfo;
import cn.gardario.vui.util.MathUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocationDataModel implements ILocationControl{
	public static final String TAG = "LocationDataModel";
	/**
	 * Static, so it is shared by every instance; it is what getLastLocationGPS returns when the
	 * vendor is not "BAIDU".
	 */
	public static LocationInfo mLastLocation = null;
	
	private IBaseListener mListener = null;
	private Context mContext = null;
	private BaiduLocation mBaiduLocation = null;
	private AsyncLocationTask mTask = null;
	/**
	 * Replaced on each non-null platform fix, before the city lookup starts.
	 */
	public LocationInfo loInfo = null;
	/**
	 * Only the latest platform search's listener is kept, so timeouts and fixes always report to
	 * the most recent caller.
	 */
	private ILocationListener mloListener = null;
	private LocationManager locationManager = null;
	private ILocationGPSListener mLocationGPSListener = null;
	private ILocationSearchByKeyListener mLocationSearchByKeyListener = null;	
	
	/**
	 * Needs mContext from initComonent first, because BaiduLocation is built from it; calling init
	 * again builds a fresh wrapper.
	 */
	@Override
	public void init() {
		LogUtil.d(TAG, "loaction startTime:" + MathUtil.getNowTime());
		
		LocationPreference.init();
		TimeoutPreference.init();
		mBaiduLocation = new BaiduLocation(mContext);
		if (mListener != null) {
			mListener.onInitDone();
		}
		
		LogUtil.d(TAG, "location endTime:" + MathUtil.getNowTime());
	}

	@Override
	public void setListener(IBaseListener l) {
		mListener = l;
	}

	@Override
	public IBaseOperate getOperateInterface() {
		return mLocationOperate;
	}

	/**
	 * After release, init must run again before any "BAIDU" request, because
	 * getBaiduCurrentLocation dereferences mBaiduLocation.
	 */
	@Override
	public void release() {
		cancelAll();
		if (mBaiduLocation != null) {
			mBaiduLocation = null;
		}
		if (mTask != null) {
			mTask = null;
		}
	}
	
	/**
	 * A non-null lkey takes over every searchLocation call from the built-in search.
	 */
	@Override
	public void initComonent(Context context, ILocationGPSListener l, ILocationSearchByKeyListener lkey) {
		mContext = context;
		mLocationGPSListener = l;
		mLocationSearchByKeyListener = lkey;
	}
	
	private ILocationOperate mLocationOperate = new ILocationOperate() {

		@Override
		public void getCurrentLocation(ILocationListener l) {
			// The vendor string is read on each call, so a changed preference applies to the next
			// request.
			if(LocationPreference.LOCATION_VENDOR.equals("BAIDU"))
				getBaiduCurrentLocation(l);
			else
				searchSystemLocation(l);
		}

		@Override
		public LocationInfo getLastLocationGPS() {
			return (LocationPreference.LOCATION_VENDOR.equals("BAIDU") ? getLastLocationGPSOnly() : getLastSystemLocationGPSOnly());
		}

		@Override
		public void searchLocation(ILocationListener l, String city, String poi) {
			if(mLocationSearchByKeyListener == null)
				searchBaiduLocation(city, poi, l);
			else
				mLocationSearchByKeyListener.onSearchResultBy(city, poi, l);
		}

		@Override
		public void cancel() {
			cancelAll();
		}

	};
	
	private LocationInfo getLastLocationGPSOnly() {
		return BaiduLocation.getLastCurrentLocation();
	}
	
	private LocationInfo getLastSystemLocationGPSOnly() {
		return mLastLocation;
	}

	/**
	 * The wrapper is given both the caller's listener and the GPS listener before the request, so
	 * the result reaches both.
	 */
	private void getBaiduCurrentLocation(ILocationListener l) {
		mBaiduLocation.setLocationListener(l, mLocationGPSListener);
		mBaiduLocation.requestLocation();
	}

	private void searchSystemLocation(ILocationListener l) {
		mloListener = l;
		// Timeouts of an earlier search still pending belong to it, not to this one.
		mTimeoutHandler.removeMessages(0);
		mTimeoutHandler.removeMessages(1);
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Uses GPS when it is enabled, otherwise network, with updates at least 500 ms and 1 m
		// apart. Example: with GPSGETTIMEOUT = T, a GPS search reports null after about 2T (code 0
		// at T, code 1 at 2T), while a network-only search reports null at T.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 1,locationListener);
			mTimeoutHandler.sendEmptyMessageDelayed(0, TimeoutPreference.GPSGETTIMEOUT);
		}
		else
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 1,locationListener);
			mTimeoutHandler.sendEmptyMessageDelayed(1, TimeoutPreference.GPSGETTIMEOUT);
		}
	}

	// 0: GPS timed out, fall back to the network provider; 1: give up and report no result
	private Handler mTimeoutHandler = new Handler() {
		// The handler is built with the no-argument constructor, so these timeouts run on the
		// looper of the thread that created the model.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// GPS updates stay registered, so both providers feed locationListener and
				// whichever fix arrives first ends the search.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 1,locationListener);
				mTimeoutHandler.sendEmptyMessageDelayed(1, TimeoutPreference.GPSGETTIMEOUT);
				break;

			case 1:
				// Removes any pending code 0 along with the updates, so a give-up leaves nothing
				// that could restart the network request.
				mTimeoutHandler.removeMessages(0);
				locationManager.removeUpdates(locationListener);
				if (mloListener != null) {
					mloListener.onLocationResult(null);
				}
				break;
			}
		}
	};

	/**
	 * One listener serves both providers; the first non-null fix ends the whole search.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Called when a new location is found by the location provider.
			LogUtil.i(TAG, "onLocationChanged");
			// A null location is ignored, and the pending timeouts keep running.
			if(location != null)
			{
				// Timeouts and updates stop before the lookup, so neither a late null nor a second
				// fix reaches the listener.
				mTimeoutHandler.removeMessages(0);
				mTimeoutHandler.removeMessages(1);
				locationManager.removeUpdates(locationListener);
				loInfo = new LocationInfo();
				loInfo.setLatitude(location.getLatitude());
				loInfo.setLongitude(location.getLongitude());
				
				// The task gets both listeners and is left to deliver the city result itself.
				AsyncSystemGPS2cityTask mGps2cityTask = new AsyncSystemGPS2cityTask(loInfo, mloListener, mLocationGPSListener);
				try {
					// Waits up to ASYNCTIMEOUT ms; an interrupt or execution failure is only
					// logged, and the listener gets nothing from here.
					mGps2cityTask.execute().get(TimeoutPreference.ASYNCTIMEOUT, TimeUnit.MILLISECONDS);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
					// The late result is dropped, so the listener hears only this null.
					mGps2cityTask.cancel(true);
					if (mloListener != null) {
						mloListener.onLocationResult(null);
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Disabling any registered provider ends the search with null, even when the other
			// provider could still answer.
			mTimeoutHandler.removeMessages(0);
			mTimeoutHandler.removeMessages(1);
			locationManager.removeUpdates(locationListener);
			if (mloListener != null) {
				mloListener.onLocationResult(null);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void searchBaiduLocation(String city, String poi, ILocationListener l)
	{
		// Each search makes a new task; mTask keeps only the newest, so cancelAll reaches that one
		// alone.
		mTask = new AsyncLocationTask(AsyncLocationTask.TYPE_SEARCH_LOCATION);
		mTask.setListener(l);
		try {
			mTask.execute(city, poi).get(TimeoutPreference.ASYNCTIMEOUT,
					TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			// The late result is dropped, so the listener hears only this null.
			mTask.cancel(true);
			if (l != null) {
				l.onLocationResult(null);
			}
		}
	}
	
	private void cancelAll()
	{
		if(mBaiduLocation != null)
		{
			mBaiduLocation.stop();
		}
		// The listener is detached before cancelling, so the cancelled task has no listener left
		// to call.
		if(mTask!=null){
			mTask.setListener(null);
			mTask.cancel(true);
		}
		// A platform search stops too: no more updates, and its timeouts report nothing.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		mTimeoutHandler.removeMessages(0);
		mTimeoutHandler.removeMessages(1);
	}

}
