/*
 * Multi-domain reply that adds only a TAG to BaseOutMode's fields and format.
 */
package cn.gardario.vui.session.mode.out;

/**
 * 多领域会话返回数据格式
 */
public class MultipleDomainMode extends BaseOutMode {
    public static final String TAG = "MultipleDomainMode";

}
