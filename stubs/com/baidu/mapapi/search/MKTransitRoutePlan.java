// Stand-in for the Baidu map SDK's MKTransitRoutePlan, which cannot be had. Its count method is getNumRoute.
package com.baidu.mapapi.search;

import java.util.List;

public class MKTransitRoutePlan {

	private final List<MKRoute> mRoutes;

	MKTransitRoutePlan(List<MKRoute> routes) {
		mRoutes = routes;
	}

	public int getNumRoute() {
		return mRoutes.size();
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
