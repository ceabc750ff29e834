// Stand-in for the Baidu map SDK's MKRoutePlan (driving / walking plan), which cannot be had.
package com.baidu.mapapi.search;

import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> mRoutes;

	MKRoutePlan(List<MKRoute> routes) {
		mRoutes = routes;
	}

	public int getNumRoutes() {
		return mRoutes.size();
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
