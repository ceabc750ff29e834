package cn.gardario.vui.interfaces;

public interface IMusicOperate extends IBaseOperate {
    /**
     * Searches are paged and answer through IMusicListener rather than return values.
     */
    void searchMusic(String query, String singer, String channel, int page, IMusicListener listener);

    void searchArtistMusic(String artist, int page, IMusicListener listener);

    void searchRandomMuisc(int page, IMusicListener listener);
    
    public void cancel();
}
