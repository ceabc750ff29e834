// Stand-in for the Baidu map SDK's MKShareUrlResult, which cannot be had; only named in MKSearchListener's signature.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
