// Stand-in for the Baidu map SDK's MKWalkingRouteResult, which cannot be had: the plans a walking search found.
package com.baidu.mapapi.search;

import java.util.List;

public class MKWalkingRouteResult {

	private final List<MKRoutePlan> mPlans;

	MKWalkingRouteResult(List<MKRoutePlan> plans) {
		mPlans = plans;
	}

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
