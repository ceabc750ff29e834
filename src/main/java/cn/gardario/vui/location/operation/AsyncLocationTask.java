/*
 * Runs one Baidu geocoding lookup on a background thread and gives the resulting LocationInfo to a
 * listener on the main thread. The type passed to the constructor picks the lookup: a forward
 * lookup from city and place to coordinates, or a reverse lookup from latitude and longitude to a
 * city. setListener must be called before the task finishes, or the result is dropped.
 */
package cn.gardario.vui.location.operation;

import android.os.AsyncTask;

import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.modes.LocationInfo;

public class AsyncLocationTask extends AsyncTask<String, Integer, LocationInfo>{

	public static final String TAG = "AsyncFetchPoiTask";
	public static final int TYPE_SEARCH_LOCATION = 1;
	public static final int TYPE_SEARCH_CITY = 2;
	private int mType = 0;
	private ILocationListener mListener = null;

	public AsyncLocationTask(int type) {
		this.mType = type;
	}
	
	@Override
	protected LocationInfo doInBackground(String... params) {
		String value1 = null;
		String value2 = null;
		// Exactly two params are read; any other count leaves both values null and passes them on
		// as null.
		if (params != null && params.length == 2) {
			value1 = params[0];
			value2 = params[1];
		}
		LocationInfo info = null;
		switch (mType) {
		case TYPE_SEARCH_LOCATION:
			// search location;
			info = BaiduGeocoding.searchLocation(value1, value2);
			break;
		case TYPE_SEARCH_CITY:
			// search city;
			info = BaiduGeocoding.gps2Location(value1, value2);
			break;
		// An unknown type makes no network call and returns null.
		default:
			break;
		}
		return info;
	}
	
	@Override
	protected void onPostExecute(LocationInfo result) {
		super.onPostExecute(result);
		if (mListener != null && !this.isCancelled()) {
			mListener.onLocationResult(result);
		}
	}

	public void setListener(ILocationListener l) {
		mListener = l;
	}
	
}
