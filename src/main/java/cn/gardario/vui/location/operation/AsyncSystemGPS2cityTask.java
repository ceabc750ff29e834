/*
 * Reverse-geocodes the coordinates of a given LocationInfo in the background, stores the result in
 * LocationDataModel.mLastLocation and passes it on. If both listeners are present, the GPS
 * listener receives the result together with the plain listener. Otherwise the plain listener gets
 * the result directly, unless the task was cancelled.
 */
package cn.gardario.vui.location.operation;

import android.os.AsyncTask;

import cn.gardario.vui.custom.ILocationGPSListener;
import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.model.LocationDataModel;
import cn.gardario.vui.modes.LocationInfo;

/**
 * 系统GPS->城市信息转换类
 */
public class AsyncSystemGPS2cityTask extends AsyncTask<String, Integer, LocationInfo> {

	public static final String TAG = "AsyncSystemGPS2cityTask";
	private LocationInfo mlocationInfo = null;
	private ILocationListener mListener = null;
	private ILocationGPSListener mGPSListener = null;

	public AsyncSystemGPS2cityTask(LocationInfo locationinfo,ILocationListener l,ILocationGPSListener lgps) {
		mlocationInfo = locationinfo;
		mListener = l;
		mGPSListener = lgps;
	}

	@Override
	protected LocationInfo doInBackground(String... params) {
		// With no input location, an empty LocationInfo is returned and the shared last location
		// is left untouched.
		LocationInfo loInfo = new LocationInfo();
		if(mlocationInfo != null){
			loInfo = BaiduGeocoding.gps2Location(String.valueOf(mlocationInfo.getLatitude()), String.valueOf(mlocationInfo.getLongitude()));
			// Type 0 sets this result apart from the type 4 that BaiduGeocoding.searchLocation and
			// BaiduLocation assign.
			loInfo.setType(0);
			LocationDataModel.mLastLocation=loInfo;
		}

		return loInfo; 
	}

	@Override
	protected void onPostExecute(LocationInfo result) {
		super.onPostExecute(result);
		// This branch has no isCancelled check, so a cancelled task still reaches the GPS
		// listener.
		if(mGPSListener != null && mListener != null){
			mGPSListener.onLocationGPSResult(result, mListener);
		}else{
			if (mListener != null && !this.isCancelled()) {
				mListener.onLocationResult(result);
			}
		}
	}

}
