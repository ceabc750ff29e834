// Stand-in for the UMeng update SDK's UmengUpdateListener, which cannot be had.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
