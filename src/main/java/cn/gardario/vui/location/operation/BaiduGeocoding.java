/*
 * Wraps the Baidu geocoder web endpoint in three static, blocking calls. Two are reverse lookups
 * from latitude and longitude: one returns a filled LocationInfo, the other only the city name.
 * The third is a forward lookup from address text, optionally narrowed by city. Each call builds a
 * GET URL from URL-encoded parameters and the key from LocationPreference passed through
 * PrivatePreference.DeEncrypt, then waits for the response with a timeout argument of 300000.
 * Fields are read only when the JSON status is OK. Network and parse errors are caught, so callers
 * get partly filled or empty results instead of exceptions.
 */
package cn.gardario.vui.location.operation;

import cn.gardario.common.JsonTool;
import cn.gardario.common.net.DefaultHttpRequest;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.LocationPreference;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.vui.modes.LocationInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BaiduGeocoding {

	public static final String TAG = "BaiduGeocoding";
	
	// gps转城市
	public static LocationInfo gps2Location(String lat, String lng) {
		LogUtil.i(TAG, "lat:" + lat + "lng" + lng);
		LocationInfo info = new LocationInfo();
		try {
			info.setLatitude(Double.parseDouble(lat));
		} catch (Exception e2) {
		}

		try {
			info.setLongitude(Double.parseDouble(lng));
		} catch (Exception e2) {
		}

		// The comma is encoded too, so "39.9,116.4" becomes "39.9%2C116.4".
		String gps = lat + "," + lng;
		try {
			gps = URLEncoder.encode(gps, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.map.baidu.com/geocoder?location=" + gps + "&output=json&key="
				+ PrivatePreference.DeEncrypt(LocationPreference.BAIDU_KEY);
		String jsonString = null;
		try {
			// If the request fails, jsonString stays null and neither city nor address gets set
			// below.
			jsonString = DefaultHttpRequest.getHttpResponse(url, "GET", 300000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonObj = JsonTool.parseToJSONObject(jsonString);
			String status = "";
			if (jsonObj.has("status")) {
				status = jsonObj.getString("status");
			}
			if (status != null && status.equalsIgnoreCase("OK")) {
				if (jsonObj.has("result")) {
					JSONObject result = jsonObj.getJSONObject("result");
					if (result != null) {
						if (result.has("addressComponent")) {
							JSONObject addressComponent = result.getJSONObject("addressComponent");
							if(addressComponent != null){
								if(addressComponent.has("city")){
									String city = addressComponent.getString("city");
									if(city == null){
										city = "";
									}
									// The cut is made only where "市" follows at least one
									// character, and it drops the last "市" and everything after
									// it: "北京市" gives "北京", while a bare "市" is kept.
									if (city != null && city.lastIndexOf("市") > 0) {
										city = city.substring(0, city.lastIndexOf("市"));
									}
									info.setCity(city);
								}
							}
							
						}
						// formatted_address is read even when addressComponent or city is missing.
						if (result.has("formatted_address")) {
							String address = result.getString("formatted_address");
							info.setAddress(address);
						}
					}
				}
			}

		} catch (Exception e) {
		}

		return info;
	}
	
	// gps转城市
	public static String gps2City(String lat, String lng) {
		String gps = lat + "," + lng;
		try {
			gps = URLEncoder.encode(gps, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.map.baidu.com/geocoder?location=" + gps + "&output=json&key="
				+ PrivatePreference.DeEncrypt(LocationPreference.BAIDU_KEY);
		String jsonString = null;
		String city = "";
		try {
			jsonString = DefaultHttpRequest.getHttpResponse(url, "GET", 300000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject jsonObj = JsonTool.parseToJSONObject(jsonString);
			String status = "";
			if (jsonObj.has("status")) {
				status = jsonObj.getString("status");
			}
			if (status != null && status.equalsIgnoreCase("OK")) {
				if (jsonObj.has("result")) {
					JSONObject result = jsonObj.getJSONObject("result");
					if (result != null) {
						if (result.has("addressComponent")) {
							JSONObject addressComponent = result.getJSONObject("addressComponent");
							if(addressComponent != null){
								if(addressComponent.has("city")){
									city = addressComponent.getString("city");
									if(city == null){
										city = "";
									}
									
								}
							}
							
						}
					}
				}
			}

		} catch (Exception e) {
		}
		
		// The trailing "市" is stripped after the try block, by the same rule as in gps2Location.
		if (city != null && city.lastIndexOf("市") > 0) {
			city = city.substring(0, city.lastIndexOf("市"));
		}

		return city;
	}

	// 查询 city-->gps;
	public static LocationInfo searchLocation(String city, String poi) {
		String mCity = city;
		if (mCity == null) {
			mCity = "";
		}
		String mAddress = poi;
		if (mAddress == null ) {
			mAddress = "";
		}
		try {
			mCity = URLEncoder.encode(mCity, "utf-8");
			mAddress = URLEncoder.encode(mAddress, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		LocationInfo info = new LocationInfo();	
		// Type 4 matches the type that BaiduLocation gives its own fixes.
		info.setType(4);
		String url = "";
		// An empty city leaves the city parameter out, so the address is looked up without
		// narrowing.
		if (mCity != null && !mCity.equals("")) {
			 url = "https://api.map.baidu.com/geocoder?address=" + mAddress + "&output=json&key="
					+ PrivatePreference.DeEncrypt(LocationPreference.BAIDU_KEY) + "&city=" + mCity;
		} else {
			 url = "https://api.map.baidu.com/geocoder?address=" + mAddress + "&output=json&key="
					+ PrivatePreference.DeEncrypt(LocationPreference.BAIDU_KEY);
		}
		String jsonString = null;
		try {
			jsonString = DefaultHttpRequest.getHttpResponse(url, "GET", 300000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONObject jsonObj = JsonTool.parseToJSONObject(jsonString);
			String status = "";
			if (jsonObj.has("status")) {
				status = jsonObj.getString("status");
			}
			// A missing status is read as "" and also returns null here, before the city is ever
			// set.
			if (!status.equalsIgnoreCase("OK")) {
				return null;
			}
			if (status != null && status.equalsIgnoreCase("OK")) {
				if (jsonObj.has("result")) {
					JSONObject result = jsonObj.getJSONObject("result");
					if (result != null) {
						if (result.has("location")) {
							JSONObject location = result.getJSONObject("location");
							if (location != null) {
								// A missing lng or lat leaves that coordinate at its default.
								if (location.has("lng")) {
									double lng = location.getDouble("lng");
									info.setLongitude(lng);
								}
								if (location.has("lat")) {
									double lat = location.getDouble("lat");
									info.setLatitude(lat);
								}
							}
						}
						if (result.has("formatted_address")) {
							info.setAddress(result.getString("formatted_address"));
						}else{
							// Without formatted_address the raw arguments are joined, so "上海" and
							// "外滩" give "上海外滩"; a null argument shows up as "null".
							info.setAddress(city+poi);
						}
					}
				}
			}

		} catch (Exception e) {
		}
		// A place the geocoder does not find gives null. City is always the caller's raw argument,
		// and may be null.
		info.setCity(city);
		return info;
	}

}
