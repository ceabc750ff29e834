/*
 * Callback receiving the list of TrackInfo results from an IMusicOperate search.
 */
package cn.gardario.vui.interfaces;

import cn.gardario.vui.modes.TrackInfo;

import java.util.List;

public interface IMusicListener {
    void onMusicSearchResult(List<TrackInfo> tracks);
}
