/*
 * Music searches by song, artist, keyword or at random, each given a count and answered through an
 * IMusicListener rather than a return value; cancel is also offered.
 */
package cn.gardario.vui.interfaces;

public interface IMusicOperate extends IBaseOperate {
    void searchMusic(String song, String artist, String keyword, int count, IMusicListener listener);

    void searchArtistMusic(String artist, int count, IMusicListener listener);

    void searchRandomMuisc(int count, IMusicListener listener);
    
    public void cancel();
}
