// Stand-in for the Baidu map SDK's MKDrivingRouteResult, which cannot be had: the plans a driving search found.
package com.baidu.mapapi.search;

import java.util.List;

public class MKDrivingRouteResult {

	private final List<MKRoutePlan> mPlans;

	MKDrivingRouteResult(List<MKRoutePlan> plans) {
		mPlans = plans;
	}

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
