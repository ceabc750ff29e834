/*
 * Public-field result of a place search. mLocationInfo is created eagerly, so parsers can set
 * coordinates without a null check.
 */
package cn.gardario.vui.modes;

public class PoiInfo {
	public String mId;
	public String mName;
	public String mBranchName;
	public String mAddr;
	public String mTel;
	public String mCity;
	public String mUrl;
	public int mDistance;
	public float mRating;
	public String[] mRegions;
	public String[] mCategories;
	public LocationInfo mLocationInfo = new LocationInfo();
}
