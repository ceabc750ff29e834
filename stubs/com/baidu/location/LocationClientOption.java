/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location). The stand-in
 * client keeps the options but only openGps changes what it reads.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps = false;
	String mAddrType = "";
	String mCoorType = "";
	boolean mDisableCache = false;
	int mPriority = 0;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void disableCache(boolean disableCache) {
		mDisableCache = disableCache;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}
}
