// Stand-in for the Baidu map SDK's MKAddrInfo, which cannot be had; only named in MKSearchListener's signature.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
