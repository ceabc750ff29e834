// Stand-in for the Baidu map SDK's MKTransitRouteResult, which cannot be had: the plans a transit search found.
package com.baidu.mapapi.search;

import java.util.List;

public class MKTransitRouteResult {

	private final List<MKTransitRoutePlan> mPlans;

	MKTransitRouteResult(List<MKTransitRoutePlan> plans) {
		mPlans = plans;
	}

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
