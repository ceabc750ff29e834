/*
 * Names the string keys for place records, grouped as basic place fields, detail fields with the
 * longitude and latitude keys, and the status, message, total and results keys; the class only
 * holds these constants and has no behaviour of its own.
 */
package cn.gardario.vui.poi.operation;

public class BaiDuPlace {
	public static final String NAME = "name";
	public static final String TELEPHONE = "telephone";
	public static final String LOCATION = "location";
	public static final String ADDRESS = "address";
	public static final String UID = "uid";
	
	public static final String DETAIL_INFO = "detail_info";
	public static final String LNG = "lng";
	public static final String LAT = "lat";
	
	public static final String DISTANCE = "distance";
	public static final String TYPE = "type";
	public static final String DETAIL_URL = "detail_url";
	public static final String TAG = "tag";
	public static final String SHOP_HOURS = "shop_hours";
	public static final String OVERALL_RATING = "overall_rating";
	public static final String PRICE = "price";
	
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	public static final String TOTAL = "total";
	public static final String RESULTS = "results";
}
