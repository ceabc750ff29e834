/*
 * Uses the Baidu location SDK client to get a device fix and reports it to the listeners set by
 * setLocationListener, with a Handler timeout as fallback. requestLocation starts the client if
 * needed, asks for a fix and posts message 0 delayed by TimeoutPreference.GPSGETTIMEOUT. A fix
 * that reaches a listener removes that message; if it fires, the client is stopped and null is
 * reported. Each fix is also kept in a static field shared by all instances and read through
 * getLastCurrentLocation.
 */
package cn.gardario.vui.location.operation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.vui.custom.ILocationGPSListener;
import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.modes.LocationInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位
 * */
public class BaiduLocation {

	public static final String TAG = "BaiduLocation";

	private LocationClient mLocationClient = null;
	private ILocationListener mListener = null;
	private ILocationGPSListener mLocationGPSListener = null;
	private static LocationInfo mLastLocation = null;

	public BaiduLocation(Context context) {
		mContext = context;
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setPriority(2);
		mLocationClient.setLocOption(option);
	}

	public void setLocationListener(ILocationListener l, ILocationGPSListener lgps) {
		mListener = l;
		mLocationGPSListener = lgps;
	}

	public void requestLocation() {
		LogUtil.i(TAG, "requestLocation");
		if (mLocationClient != null) {
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
			mLocationClient.requestLocation();
			// Each call posts another timeout message; removeMessages(0) later clears every
			// pending one at once.
			mTimeoutHandler.sendEmptyMessageDelayed(0, TimeoutPreference.GPSGETTIMEOUT);
		}
	}

	/**
	 * stop leaves any pending timeout message in place, so the handler can still fire and report
	 * null.
	 */
	public void stop() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation location) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				LocationInfo info = new LocationInfo();
				info.setType(4);
				String city = location.getCity();
				info.setCity(city);
				info.setAddress(location.getAddrStr());
				info.setLatitude(location.getLatitude());
				info.setLongitude(location.getLongitude());
				mLastLocation = info;
				// With both listeners set, the GPS listener gets the fix and the plain listener;
				// with only mListener, the fix goes to it directly; with no mListener the timeout
				// stays pending.
				if(mLocationGPSListener != null&&mListener != null){
					mTimeoutHandler.removeMessages(0);
					mLocationGPSListener.onLocationGPSResult(info, mListener);
				}else{
					if (mListener != null) {
						mTimeoutHandler.removeMessages(0);
						mListener.onLocationResult(info);
					}
				}
			} else {
				if (mListener != null) {
					mTimeoutHandler.removeMessages(0);
					mListener.onLocationResult(null);
				}
			}
		}
	};

	private Context mContext = null;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this object, so
	 * that thread needs a Looper, and timeout callbacks run on it.
	 */
	private Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.i(TAG, "mTimeoutHandler");
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			if (mListener != null) {
				mListener.onLocationResult(null);
			}
		}
	};

	/**
	 * Returns null until some instance receives its first fix.
	 */
	public static LocationInfo getLastCurrentLocation() {
		return mLastLocation;
	}

}
