/*
 * Fetches the given url on a background thread, maps each entry of businesses to a PoiInfo and
 * delivers the list to the listener on the UI thread unless cancelled. Extra params are ignored.
 * Unlike the place task, city, rating, regions and categories all come from each business item.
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
 * Business search. Param: the signed url. Gives null on a failed request or status, an empty
 * list when nothing was found.
 */
public class AsyncFetchDianPingPoiTask extends AsyncTask<String, Integer, List<PoiInfo>> {
	private static final String TAG = "AsyncFetchDianPingPoiTask";

	private IPoiListener mListener = null;

	public void setListener(IPoiListener l) {
		mListener = l;
	}

	@Override
	protected List<PoiInfo> doInBackground(String... params) {
		if (params == null || params.length == 0) {
			return null;
		}
		try {
			String response = DefaultHttpRequest.getHttpResponse(params[0], "GET", 30000);
			return parse(response);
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

	private List<PoiInfo> parse(String response) {
		JSONObject json = JsonTool.parseToJSONObject(response);
		// The comparison runs on the constant and ignores case, so a missing status fails the
		// check rather than throwing; the whole response is logged.
		if (!"OK".equalsIgnoreCase(JsonTool.getJsonValue(json, "status"))) {
			LogUtil.e(TAG, "business search failed: " + response);
			return null;
		}
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		JSONArray businesses = JsonTool.getJsonArray(json, "businesses");
		if (businesses == null) {
			return list;
		}
		for (int i = 0; i < businesses.length(); i++) {
			JSONObject item = JsonTool.getJSONObject(businesses, i);
			if (item == null) {
				continue;
			}
			PoiInfo info = new PoiInfo();
			info.mId = JsonTool.getJsonValue(item, "business_id");
			info.mName = JsonTool.getJsonValue(item, "name");
			info.mBranchName = JsonTool.getJsonValue(item, "branch_name");
			info.mAddr = JsonTool.getJsonValue(item, "address");
			info.mTel = JsonTool.getJsonValue(item, "telephone");
			info.mCity = JsonTool.getJsonValue(item, "city");
			info.mUrl = JsonTool.getJsonValue(item, "business_url");
			// Missing numeric fields default to 0, so a business without coordinates reads as 0.0,
			// 0.0.
			info.mDistance = JsonTool.getJsonValue(item, "distance", 0);
			info.mRating = (float) item.optDouble("avg_rating", 0);
			// Stays null when the key is absent, but becomes an empty array when the JSON array is
			// present and empty.
			info.mRegions = toArray(JsonTool.getJsonArray(item, "regions"));
			info.mCategories = toArray(JsonTool.getJsonArray(item, "categories"));
			info.mLocationInfo.setLatitude(item.optDouble("latitude", 0));
			info.mLocationInfo.setLongitude(item.optDouble("longitude", 0));
			info.mLocationInfo.setCity(info.mCity);
			info.mLocationInfo.setAddress(info.mAddr);
			list.add(info);
		}
		return list;
	}

	/**
	 * Each element becomes its string form: [1, "a"] gives {"1", "a"}, keeping the JSON length.
	 */
	private static String[] toArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] result = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			result[i] = array.optString(i);
		}
		return result;
	}
}
