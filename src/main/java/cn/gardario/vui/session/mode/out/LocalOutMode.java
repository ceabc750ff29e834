/*
 * Local-session reply that adds only a TAG to BaseOutMode's fields and format.
 */
package cn.gardario.vui.session.mode.out;

/**
 * 本地可处理会话返回结果
 */
public class LocalOutMode extends BaseOutMode {
    public static final String TAG = "LocalOutMode";

}
