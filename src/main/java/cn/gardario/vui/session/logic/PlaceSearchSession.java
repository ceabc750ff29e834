/*
 * Runs a place search dialog. It either locates the user or takes a named city and place, searches
 * points of interest, then sends the shops along with three sort actions. putMode handles the
 * search request and later sort choices. The location listener stores a fix and starts a GPS
 * search, and the POI listener builds the result message. Category, message text, city, position,
 * origin type, sort order and the last fix stay in fields, so a later sort choice can repeat the
 * search. Both operators must be set before putMode or release, which call them directly.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.SessionPreference;
import cn.gardario.vui.interfaces.ILocationListener;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.interfaces.IPoiListener;
import cn.gardario.vui.interfaces.IPoiOperate;
import cn.gardario.vui.modes.LocationInfo;
import cn.gardario.vui.modes.PoiInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.PlaceSearchMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.TalkOutMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSearchSession extends BaseSession {
	public static final String TAG = "PlaceSearchSession";

	/**
	 * 位置操作器
	 */
	private ILocationOperate mLocationOperate;
	/**
	 * 兴趣点操作器
	 */
	private IPoiOperate mPoiOp;

	/****************************** 监听器 ***********************************/
	/**
	 * 搜索兴趣点的监听器
	 */
	private IPoiListener mPoiListener;
	/**
	 * 定位的监听器
	 */
	private ILocationListener mLocationListenr;

	/**
	 * 经度 纬度
	 */
	private double mLatitude, mLongtitude;

	/**
	 * 服务器识别出的关键字
	 */
	private String mCategory;
	/**
	 * Text from the request, appended to the answer of the result message.
	 */
	private String message;
	private boolean notGiveAnswer;

	/**
	 * 搜素类型：SORT_DISTANCE（按照距离排序）,
	 * SORT_RATING（按照星级排序）,SORT_DEFAULT（默认排序，按照推荐度排序）
	 */
	private String searchTypeString = "SORT_DEFAULT";
	private static final int SEARCH_POI = 0;
	private static final int SEARCH_CITY = 1;
	private static final int SEARCH_BOTH = 2;
	private int searchType;
	private String city;
	private String position;
	private String originType;

	/**
	 * isSupported checks this list; a null incoming domain matches nothing and yields false.
	 */
	private static final String[] POSITION_SUPPORT_DOMIAN = {
			"NEARBY_SEARCH", "DOMAIN_ERROR",
			"DOMAIN_LOCAL", "UNKNOWN",
			"INCITY_SEARCH", "DIANPING"
	};

	public PlaceSearchSession() {
		// Creates both listeners so they exist before any search is started.
		initListener();
	}

	@Override
	public void putMode(BaseInMode pMode) {
		if ("NEARBY_SEARCH".equals(pMode.domain)
				|| "INCITY_SEARCH".equals(pMode.domain)
				|| "DIANPING".equals(pMode.domain)) {
			// A search domain must arrive as a PlaceSearchMode for this cast.
			PlaceSearchMode mode = (PlaceSearchMode) pMode;
			originType = pMode.domain;
			mCategory = mode.category;
			message = mode.message;

			WaitingMode waitingMode = new WaitingMode();
			waitingMode.answer = "正在为您定位,请稍等";
			waitingMode.domain = "SESSION_SHOW";
			waitingMode.origin_type = originType;
			outputProtocal(waitingMode.toString());

			if (mode.currentCity != null) {
				LogUtil.e(TAG, "pMode.currentCity :" + mode.currentCity);
			} else {
				LogUtil.e(TAG, "pMode.currentCity is null");
			}
			if (mode.currentPoi != null) {
				LogUtil.e(TAG, "pMode.currentPoi :" + mode.currentPoi);
			} else {
				LogUtil.e(TAG, "pMode.currentPoi is null ");
			}
			// The rest picks between locating first or searching by keyword. A current city leads
			// to locating, with any named place kept only in position. A named city with a named
			// place, or with no place, searches in that city at once. With no city, a null place
			// ends the session; any other place is stored and the user is located.
			if ("CURRENT_CITY".equals(mode.currentCity)) {
				if (!"CURRENT_LOC".equals(mode.currentPoi)
						&& mode.currentPoi != null) {
					position = mode.currentPoi;
				}
				mLocationOperate.getCurrentLocation(mLocationListenr);
			} else if (mode.currentCity != null
					&& !"".equals(mode.currentCity)) {
				city = mode.currentCity;
				if ("CURRENT_LOC".equals(mode.currentPoi)) {
					mLocationOperate.getCurrentLocation(mLocationListenr);
				} else if (mode.currentPoi != null
						&& !"".equals(mode.currentPoi)) {
					position = mode.currentPoi;
					mPoiOp.searchPoiByKey(city, position, mCategory,
							searchTypeString, 20, 0, originType,
							mPoiListener);
				} else {
					// For example, city set to a named city and currentPoi null: the search runs
					// in that city with no place and the category alone.
					mPoiOp.searchPoiByKey(city, null, mCategory,
							searchTypeString, 20, 0, originType,
							mPoiListener);
				}
			} else if ("CURRENT_LOC".equals(mode.currentPoi)) {
				mLocationOperate.getCurrentLocation(mLocationListenr);
			} else if (mode.currentPoi == null) {
				outputProtocal(
						TalkOutMode.showTalkMessage(originType, "服务器识别位置错误")
								.toString());
				// The session ends here because no search is started.
				release();
			} else {
				position = mode.currentPoi;
				mLocationOperate.getCurrentLocation(mLocationListenr);
			}
		} else if ("DOMAIN_LOCAL".equals(pMode.domain)) {
			LocalMode localMode = (LocalMode) pMode;
			// 2: the user picked one of the sort actions
			if (localMode.getType() == LocalMode.SELECT) {

				// The selected item must be a decimal number. Values 1 to 3 pick distance, rating
				// or default order; any other value keeps the current order but still repeats the
				// search.
				int selected = Integer.valueOf(localMode.getSelectedItem());

				switch (selected) {
				case 1:
					searchTypeString = "SORT_DISTANCE";
					break;
				case 2:
					searchTypeString = "SORT_RATING";
					break;
				case 3:
					searchTypeString = "SORT_DEFAULT";
					break;
				default:
					break;
				}
				LogUtil.i(TAG, ".onSelect. mLatitude:" + mLatitude
						+ " mLongtitude:" + mLongtitude + " searchTypeString:"
						+ searchTypeString + " selected :" + selected);

				notGiveAnswer = true;
				// The re-sort searches by GPS using the last fix; without a fix it repeats the
				// search by city.
				if (mLatitude == 0 && mLongtitude == 0 && city != null) {
					mPoiOp.searchPoiByKey(city, position, mCategory,
							searchTypeString, 20, 0, originType, mPoiListener);
					return;
				}
				// Reached whenever a fix is stored or no city is known; the search uses the
				// current sort order and the same limits as the first GPS search.
				mPoiOp.searchPoiByGps(String.valueOf(mLatitude),
						String.valueOf(mLongtitude), mCategory,
						searchTypeString, 20, 1000, originType, mPoiListener);
			}
		} else {
			BaseOutMode outMode = new BaseOutMode();
			outMode.domain = "SESSION_END";
			outMode.type = "TALK_SHOW";
			JSONObject object = new JSONObject();
			// Both remaining branches end the session. A recognizer mode echoes its message back
			// as the question, and any other domain gets a fixed reply.
			if ("DOMAIN_RECOGNIZER".equals(pMode.domain)) {
				putJSONObjectData(object, "question", pMode.message);
				outMode.data = object.toString();
				outputProtocal(outMode.toString());
				release();
			} else {
				putJSONObjectData(object, "answer", "抱歉，我不能理解你的意思");
				outMode.data = object.toString();
				outputProtocal(outMode.toString());
				release();
			}
		}
	}

	/**
	 * 回调的监听器的实例
	 */
	private void initListener() {
		// Handles the search result. A null list reports failure and an empty one reports no
		// shops; both release the session. Otherwise the session stays open so a sort choice can
		// search again.
		mPoiListener = new IPoiListener() {
			@Override
			public void onPoiSearchResult(List<PoiInfo> pList) {
				System.out.println(".onPoiSearchResult.");
				JSONObject data = new JSONObject();
				JSONArray shopArray = new JSONArray();
				if (pList != null) {
					if (pList.size() > 0) {
						for (int i = 0; i < pList.size(); i++) {
							PoiInfo info = pList.get(i);
							String id = info.mId;
							String name = info.mName;// 名称
							String branchName = info.mBranchName;// 分店信息
							String addr = info.mAddr;// 地址
							String tel = info.mTel;// 电话号码
							String city = info.mCity;// 城市
							int distance = info.mDistance;// 距离
							float rating = info.mRating;// 评级
							String url = info.mUrl;// 网址

							String[] regions = info.mRegions;// 地区
							String[] categories = info.mCategories;// 分类
							LocationInfo locationInfo = info.mLocationInfo;// 经纬度对象
							// Coordinates, distance and rating are all sent as strings.
							String latitudeStr = String.valueOf(locationInfo
									.getLatitude());// 纬度
							String longtitudeStr = String.valueOf(locationInfo
									.getLongitude());// 经度

							JSONObject shopOjb = new JSONObject();
							putJSONObjec(shopOjb, "id", id);
							putJSONObjec(shopOjb, "name", name);

							putJSONObjec(shopOjb, "branch_name", branchName);
							putJSONObjec(shopOjb, "address", addr);
							putJSONObjec(shopOjb, "telephone", tel);
							putJSONObjec(shopOjb, "city", city);
							putJSONObjec(shopOjb, "distance",
									String.valueOf(distance));
							putJSONObjec(shopOjb, "rate", String.valueOf(rating));
							putJSONObjec(shopOjb, "url", url);
							putJSONObjec(shopOjb, "latitude", latitudeStr);
							putJSONObjec(shopOjb, "longtitude", longtitudeStr);

							JSONArray regionArray = toJSONArray(shopOjb,
									regions);
							putJSONObjec(shopOjb, "regions", regionArray);

							JSONArray categArray = toJSONArray(shopOjb,
									categories);
							putJSONObjec(shopOjb, "categories", categArray);
							shopArray.put(shopOjb);
						}

						JSONObject result = new JSONObject();
						putJSONObjec(result, "shops", shopArray);
						JSONArray actionArray = new JSONArray();
						// One action per sort order; the indices 0 to 2 go to SessionPreference to
						// build each action's onSelected value.
						actionArray.put(putActionData(0, "距离"));
						actionArray.put(putActionData(1, "星级"));
						actionArray.put(putActionData(2, "推荐"));

						putJSONObjec(result, "actions", actionArray);

						putJSONObjec(data, "result", result);

						putJSONObjec(data, "answer", "为您找到" + message);

						BaseOutMode outMode = new BaseOutMode();
						outMode.domain = "SESSION_END";
						outMode.type = "POI_SHOW";
						outMode.origin_type = originType;
						outMode.data = data.toString();
						outputProtocal(outMode.toString());
						// The same output text is also kept in the inherited dataString field.
						dataString = outMode.toString();

					} else {
						BaseOutMode outMode = TalkOutMode.showTalkMessage(
								originType, "没有找到任何商铺信息");
						outputProtocal(outMode.toString());
						release();
					}

				} else {
					BaseOutMode outMode = TalkOutMode.showTalkMessage(
							originType, "查找商铺信息失败");
					outputProtocal(outMode.toString());
					release();
				}
			}
		};
		mLocationListenr = new ILocationListener() {

			@Override
			public void onLocationResult(LocationInfo result) {
				// A null result, or one at exactly 0,0, counts as no fix: the user is told and the
				// session ends without searching.
				if (result != null && !((result.getLatitude() == 0) && (result.getLongitude() == 0))) {
					mLatitude = result.getLatitude();
					mLongtitude = result.getLongitude();
					LogUtil.i(TAG, ".onLocationResult. mLatitude:"
							+ mLatitude + " mLongtitude:" + mLongtitude
							+ " originType:" + originType + "mCategory :"
							+ mCategory);
					// Searches around the fix, not by city or position.
					mPoiOp.searchPoiByGps(String.valueOf(mLatitude),
							String.valueOf(mLongtitude), mCategory,
							searchTypeString, 20, 1000, originType,
							mPoiListener);
				} else {
					BaseOutMode outMode = TalkOutMode.showTalkMessage(originType, "没有帮你定位到具体位置");
					outputProtocal(outMode.toString());
					release();
				}
			}
		};
	}

	/**
	 * 设置定位的操作器
	 */
	public void setLocationOperation(ILocationOperate pOperate) {
		mLocationOperate = pOperate;
	}

	/**
	 * 设置兴趣点搜索操作器
	 */
	public void setPoiOperation(IPoiOperate pOperation) {
		mPoiOp = pOperation;
	}

	@Override
	public boolean isSupported(BaseInMode pMode) {
		boolean result = false;
		for (String domain : POSITION_SUPPORT_DOMIAN) {
			if (domain.equals(pMode.domain)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void release() {
		super.release();
		LogUtil.e(TAG, " syncTask cancel_-----------------------------------------");
		// Cancels any running location and search work. The listeners call this right after
		// sending their failure message, so the message goes out before cancelling.
		mLocationOperate.cancel();
		mPoiOp.cancel();
	}

	@Override
	public String getDomain() {
		return TAG;
	}
	
	/**
	 * Marks the action matching the current order as focused. With searchTypeString SORT_RATING,
	 * only the rating action gets focus true; with the default order, only the recommended action
	 * does.
	 */
	private JSONObject putActionData(int select, String title){
		JSONObject object = new JSONObject();
		putJSONObjec(object, "title", title);
		putJSONObjec(object, "onSelected", SessionPreference.getProtocalSelect(select));
		boolean focus = false;
		if ("SORT_DEFAULT".equals(searchTypeString) && "推荐".equals(title)){
			focus = true;
		}else if ("SORT_DISTANCE".equals(searchTypeString) && "距离".equals(title)){
			focus = true;
		}else if ("SORT_RATING".equals(searchTypeString) && "星级".equals(title)){
			focus = true;
		}
		putJSONObjec(object, "focus", focus);
		return object;
	}

	/**
	 * String arguments bind to this overload and other values to the Object one; in both, a failed
	 * put is printed and the key skipped.
	 */
	private void putJSONObjec(JSONObject jsonObj, String key, String value) {
		try {
			jsonObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void putJSONObjec(JSONObject jsonObj, String key, Object value) {
		try {
			jsonObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null array gives an empty JSON array, so regions and categories are always present in each
	 * shop.
	 */
	private JSONArray toJSONArray(JSONObject jsonObj, String[] value) {
		JSONArray temp = new JSONArray();
		if (value != null) {
			for (String s : value) {
				temp.put(s);
			}
		}
		return temp;
	}
}
