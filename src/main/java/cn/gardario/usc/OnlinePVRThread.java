/*
 * Sends a raw recognition result to a semantic service on a background thread. run builds a talk
 * URL with URLBuilder from the stored credentials, history and location. It then issues a GET with
 * the configured timeout and passes the response to the listener. A cancel flag blocks every
 * callback that has not been made yet. A stop flag only keeps the request from being sent.
 */
package cn.gardario.usc;

import android.text.TextUtils;

import cn.gardario.common.net.DefaultHttpRequest;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.pvr.sdk.URLBuilder;

public class OnlinePVRThread extends BaseThread {

	private IOnlinePVRListener mOnlinePVRListener = null;
	private String mRawRecognitionResult;
	private String mUrl;
	private String mAppKey;
	private String mSecret;
	private String mIMEI;
	private String mLat, mLng;
	private String mVersion;
	private String mHistory;
	/**
	 * Passed unchanged to DefaultHttpRequest, so setTimeout only affects a request that has not
	 * yet been sent.
	 */
	private int mTimeout = 5000;
	public static final String TAG = "OnlinePVRThread";

	public OnlinePVRThread(IOnlinePVRListener listener,
			String rawRecognitionResult, String url, String appKey,
			String secret, String imei, String version, String history,
			String lat, String lng) {

		mOnlinePVRListener = listener;
		mRawRecognitionResult = rawRecognitionResult;
		mUrl = url;
		mAppKey = appKey;
		mSecret = secret;
		mIMEI = imei;
		mVersion = version;
		mHistory = history;
		mLat = lat;
		mLng = lng;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	@Override
	public void run() {

		URLBuilder mbuilder = new URLBuilder(mAppKey, mSecret, mIMEI);
		mbuilder.setDomain(mUrl);
		// Location is sent as a single "lat,lng" string, and a null coordinate becomes the text
		// null.
		String urlToString = mbuilder.getTalkUrl("1.0", mRawRecognitionResult, mHistory, mVersion, mLat + "," + mLng);
		// If the URL is empty or the stop flag was set before sending, this marker reaches
		// onResult instead of a response.
		String strResult = "NO_RESULT";
		if( !TextUtils.isEmpty(urlToString) && !mStopMark && !mCancelMark )
		try {
			strResult = DefaultHttpRequest.getHttpResponse(urlToString, "GET", mTimeout);
		} catch (Exception e) {
			e.printStackTrace();
			if (null != mOnlinePVRListener && !mCancelMark)
				mOnlinePVRListener.onError(new ErrorUtil(
						Recognizer.ERROR_PVR_SERVER_ERROR, "语义服务器访问异常"));
			// Returning here keeps a failed request from also reaching onResult.
			return;
		}
		if (!mCancelMark && null != mOnlinePVRListener ) {
			mOnlinePVRListener.onResult(strResult);
		}
	}
}
