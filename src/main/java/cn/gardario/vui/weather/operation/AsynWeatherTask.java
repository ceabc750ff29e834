/*
 * An AsyncTask that runs one blocking GET in doInBackground, off the main thread, and passes its
 * text to onPostExecute, which AsyncTask calls on the main thread. The listener has to be set
 * before the task finishes for the result to reach it.
 */
package cn.gardario.vui.weather.operation;

import android.os.AsyncTask;
import cn.gardario.common.net.DefaultHttpRequest;
import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.interfaces.IWeatherListener;

/**
 * Fetches params[0] and hands the raw answer (null on failure) to the listener.
 */
public class AsynWeatherTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "AsynWeatherTask";

	private IWeatherListener mListener = null;

	public void setListener(IWeatherListener l) {
		mListener = l;
	}

	@Override
	protected String doInBackground(String... params) {
		// A missing, null or empty URL returns null without a request, so the listener cannot tell
		// it apart from a failed fetch.
		if (params == null || params.length == 0 || params[0] == null || params[0].equals("")) {
			return null;
		}
		try {
			return DefaultHttpRequest.getHttpResponse(params[0], "GET", 30000);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// A cancelled task stays silent, but a null result is still delivered.
		if (mListener != null && !isCancelled()) {
			mListener.onWeatherResult(result);
		}
	}
}
