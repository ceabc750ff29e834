/*
 * Worker thread that turns one recognised text into a signed query URL, fetches the server's reply
 * and reports it to a listener. run builds the URL through URLBuilder, then calls getHttpResponse
 * with GET unless the URL is empty or a stop or cancel flag is already set, and finally delivers
 * either the reply or an error. setListener must be called before start for any callback to
 * arrive. Cancelling suppresses the result callback, while stopping only skips the request.
 */
package cn.gardario.vui.recognizer.fake;

import android.text.TextUtils;
import android.util.Log;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.InputStreamReader;
import cn.gardario.usc.Recognizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OnlinePVRThread extends BaseThread {

	public static final String TAG = "OnlinePVRThread";
	private IPVRListener mIPVRListener = null;
	private String mRawRecognitionResult, mUrl, mAppKey, mSecret, mIMEI,
			mVersion, mHistory, mLat, mLng;
	/**
	 * Used as both the connect and the read timeout, in milliseconds, so 500000 allows up to 500
	 * seconds each.
	 */
	private int mTimeout = 500000;

	public OnlinePVRThread(final String rawText, String url, String appKey,
			String secret, String imei, String version, String history,
			String lat, String lng) {
		this.mRawRecognitionResult = rawText;
		this.mUrl = url;
		this.mAppKey = appKey;
		this.mSecret = secret;
		this.mIMEI = imei;
		this.mVersion = version;
		this.mHistory = history;
		this.mLat = lat;
		this.mLng = lng;
	}

	public void setListener(IPVRListener listener) {
		this.mIPVRListener = listener;
	}

	@Override
	public void run() {
		// Delivered unchanged when the request is skipped, for example when empty text gives an
		// empty URL or stop was set before the call.
		String result = "NO_RESULT";

		URLBuilder builder = new URLBuilder(mUrl, mAppKey, mSecret, mIMEI,
				mVersion, mLat + "," + mLng);
		String requestUrl = builder.getTalkUrl("1.0", mRawRecognitionResult,
				mHistory);

		if (!TextUtils.isEmpty(requestUrl) && (!mStopMark) && (!mCancelMark)) {
			try {
				result = getHttpResponse(requestUrl, "GET", mTimeout);
			} catch (Exception e) {
				e.printStackTrace();
				if (mIPVRListener != null) {
					mIPVRListener.onError(1,
							new ErrorUtil(Recognizer.ERROR_PVR_SERVER_ERROR,
									"语义服务器访问异常"));
				}
				// Returns so the error is the only callback, and no result follows a failed
				// request.
				return;
			}
		}

		// Checked again after the request, so a cancel that arrives during the network call still
		// drops the result.
		if (!mCancelMark) {
			if (mIPVRListener != null) {
				mIPVRListener.onResult(result);
			}
		}
	}

	/**
	 * Sends a request of the named method and returns the body joined into one string; a non-200
	 * status yields an empty string rather than an exception, and any method other than GET, POST
	 * or DELETE throws RuntimeException.
	 */
	public static String getHttpResponse(String httpUrl, String method,
			int timeout) throws Exception {
		Log.d(TAG, "getHttpResponse:method " + method + ",url " + httpUrl
				+ ",timeout " + timeout);

		HttpUriRequest request = null;
		if ("GET".equals(method)) {
			request = new HttpGet(httpUrl);
		} else if ("POST".equals(method)) {
			request = new HttpPost(httpUrl);
		} else if ("DELETE".equals(method)) {
			request = new HttpDelete(httpUrl);
		} else {
			throw new RuntimeException("Method illegal!");
		}

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpClient hc = new DefaultHttpClient(httpParams);

		InputStream is = null;
		BufferedReader reader = null;
		StringBuilder response = new StringBuilder();

		try {
			HttpResponse httpResponse = hc.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				is = entity.getContent();
				reader = new BufferedReader(new InputStreamReader(is, InputStreamReader.UTF8));
				// readLine strips line breaks, so a multi-line body comes back with its lines run
				// together.
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					response.append(s);
				}
			}
		} finally {
			// Runs on failure too; the stream is closed before the reader that wraps it, and each
			// close error is only printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response.toString();
	}
}
