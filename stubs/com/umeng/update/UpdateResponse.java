// Stand-in for the UMeng update SDK's UpdateResponse (what an update check found), which cannot be had.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate = false;
	public String version = null;
	public String updateLog = null;
	public String path = null;
}
