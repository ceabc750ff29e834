/*
 * Call reply that keeps BaseOutMode's fields and format; toString only delegates.
 */
package cn.gardario.vui.session.mode.out;

/**
 * 拨打电话返回数据格式
 */
public class CallOutMode extends BaseOutMode{
	public static final String TAG = "CallOutMode";

	@Override
	public String toString() {
		return super.toString();
	}
}
