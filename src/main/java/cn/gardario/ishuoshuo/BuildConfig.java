package cn.gardario.ishuoshuo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
