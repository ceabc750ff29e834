// Stand-in for the Baidu map SDK's BMapManager, which cannot be had. It keeps the key and the listener
// it is started with; there is no key server to ask, so any non-empty key is taken.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context mContext;
	private String mKey;
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (key == null || key.length() == 0) {
			return false;
		}
		mKey = key;
		mListener = listener;
		return true;
	}

	public void destroy() {
		mKey = null;
		mListener = null;
	}
}
