/*
 * Callback receiving the list of PoiInfo results from an IPoiOperate search.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.PoiInfo;

import java.util.List;

public interface IPoiListener {
    void onPoiSearchResult(List<PoiInfo> pois);
}
