/*
 * Runs one HTTP GET on a background thread, parses the JSON reply into PoiInfo objects and hands
 * the list to the listener on the UI thread. Only params[0] is requested, so latitude and
 * longitude must already be inside that url; params[3] is copied as the city into every result.
 * The result is dropped after cancel or when no listener is set.
 */
package cn.gardario.vui.poi.operation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.AsyncTask;
import cn.gardario.common.JsonTool;
import cn.gardario.common.net.DefaultHttpRequest;
import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.interfaces.IPoiListener;
import cn.gardario.vui.modes.PoiInfo;

/**
 * Place search. Params: url, latitude, longitude, city. Gives null on a failed request or
 * status, an empty list when nothing was found.
 */
public class AsynBaiduPlaceTask extends AsyncTask<String, Integer, List<PoiInfo>> {
	private static final String TAG = "AsynBaiduPlaceTask";

	private IPoiListener mListener = null;

	public void setListener(IPoiListener l) {
		mListener = l;
	}

	@Override
	protected List<PoiInfo> doInBackground(String... params) {
		if (params == null || params.length == 0) {
			return null;
		}
		// With fewer than four params, the city stays null in every result.
		String city = params.length > 3 ? params[3] : null;
		try {
			// Any exception from the request or the parse is logged and gives null, the same as a
			// bad status.
			String response = DefaultHttpRequest.getHttpResponse(params[0], "GET", 30000);
			return parse(response, city);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<PoiInfo> result) {
		if (mListener != null && !isCancelled()) {
			mListener.onPoiSearchResult(result);
		}
	}

	private List<PoiInfo> parse(String response, String city) {
		JSONObject json = JsonTool.parseToJSONObject(response);
		// A missing status reads as -1, so only an explicit 0 counts as success.
		if (JsonTool.getJsonValue(json, BaiDuPlace.STATUS, -1) != 0) {
			LogUtil.e(TAG, "place search failed: " + JsonTool.getJsonValue(json, BaiDuPlace.MESSAGE));
			return null;
		}
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		JSONArray results = JsonTool.getJsonArray(json, BaiDuPlace.RESULTS);
		if (results == null) {
			return list;
		}
		for (int i = 0; i < results.length(); i++) {
			JSONObject item = JsonTool.getJSONObject(results, i);
			if (item == null) {
				continue;
			}
			PoiInfo info = new PoiInfo();
			info.mId = JsonTool.getJsonValue(item, BaiDuPlace.UID);
			info.mName = JsonTool.getJsonValue(item, BaiDuPlace.NAME);
			info.mAddr = JsonTool.getJsonValue(item, BaiDuPlace.ADDRESS);
			info.mTel = JsonTool.getJsonValue(item, BaiDuPlace.TELEPHONE);
			info.mCity = city;
			JSONObject location = JsonTool.getJSONObject(item, BaiDuPlace.LOCATION);
			if (location != null) {
				// Missing coordinates default to 0, and with no location object both stay 0.0.
				info.mLocationInfo.setLatitude(location.optDouble(BaiDuPlace.LAT, 0));
				info.mLocationInfo.setLongitude(location.optDouble(BaiDuPlace.LNG, 0));
			}
			info.mLocationInfo.setCity(city);
			info.mLocationInfo.setAddress(info.mAddr);
			JSONObject detail = JsonTool.getJSONObject(item, BaiDuPlace.DETAIL_INFO);
			if (detail != null) {
				info.mDistance = JsonTool.getJsonValue(detail, BaiDuPlace.DISTANCE, 0);
				info.mRating = (float) detail.optDouble(BaiDuPlace.OVERALL_RATING, 0);
				info.mUrl = JsonTool.getJsonValue(detail, BaiDuPlace.DETAIL_URL);
				String tag = JsonTool.getJsonValue(detail, BaiDuPlace.TAG);
				String type = JsonTool.getJsonValue(detail, BaiDuPlace.TYPE);
				// A non-blank tag is split on semicolons, commas and whitespace: "food; hotel,bar"
				// gives food, hotel, bar. Otherwise type becomes the only category, and with
				// neither, mCategories stays null.
				if (tag != null && tag.trim().length() > 0) {
					info.mCategories = tag.trim().split("[;,\\s]+");
				} else if (type != null) {
					info.mCategories = new String[] { type };
				}
			}
			list.add(info);
		}
		return list;
	}
}
