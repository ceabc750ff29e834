// Stand-in for the Baidu map SDK's MKPlanNode, which cannot be had: one end of a route search, a point and/or a name.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
	public String name;
}
