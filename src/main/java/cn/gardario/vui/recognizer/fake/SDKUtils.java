package cn.gardario.vui.recognizer.fake;

/**
 * The talk request's signing and URL building, shared with cn.gardario.pvr.sdk.
 */
public class SDKUtils extends cn.gardario.pvr.sdk.SDKUtils {
}
