/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). A request takes the
 * newest last-known fix of Android's LocationManager (GPS when the option opens it, network,
 * passive), looks up its city and address through the app's reverse geocoder (pointed at the local
 * stand-in server by the settings), and delivers a BDLocation on the main looper; no fix gives
 * null.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import cn.gardario.vui.location.operation.BaiduGeocoding;
import cn.gardario.vui.modes.LocationInfo;

public class LocationClient {
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		final Location fix = lastKnownFix();
		new Thread(new Runnable() {
			public void run() {
				BDLocation location = null;
				if (fix != null) {
					LocationInfo info = BaiduGeocoding.gps2Location(String.valueOf(fix.getLatitude()),
							String.valueOf(fix.getLongitude()));
					location = new BDLocation(fix.getLatitude(), fix.getLongitude(), info.getCity(),
							info.getAddress());
				}
				deliver(location);
			}
		}).start();
		return 0;
	}

	private void deliver(final BDLocation location) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private Location lastKnownFix() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		String[] providers = mOption.mOpenGps
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// provider not permitted: skip it
			} catch (IllegalArgumentException e) {
				// provider unknown: skip it
			}
		}
		return best;
	}
}
