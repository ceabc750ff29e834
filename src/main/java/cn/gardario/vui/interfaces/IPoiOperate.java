package cn.gardario.vui.interfaces;

public interface IPoiOperate extends IBaseOperate {
    /**
     * String constants for the source argument of the search methods.
     */
    public static final String TYPE_DIANPING = "DIANPING";
    public static final String TYPE_NEARBY_SEARCH = "NEARBY_SEARCH";
    public static final String TYPE_INCITY_SEARCH = "INCITY_SEARCH";

    /**
     * String constants for the method argument of the search methods.
     */
    public static final String SORT_RATING = "SORT_RATING";
    public static final String SORT_DISTANCE = "SORT_DISTANCE";
    public static final String SORT_DEFAULT = "SORT_DEFAULT";

    /**
     * Key and GPS searches share an identical signature and one listener type.
     */
    void searchPoiByKey(String city, String keyword, String kind, String method, int limit, int radius, String source, IPoiListener listener);

    void searchPoiByGps(String lat, String lng, String kind, String method, int limit, int radius, String source, IPoiListener listener);
    
    public void cancel();
}
