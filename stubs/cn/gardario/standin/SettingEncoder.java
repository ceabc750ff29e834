/*
 * Stand-in support: writes OUR OWN setting values (the stand-in's address, app key and secret) in
 * the int-array text form that cn.gardario.preference.PrivatePreference.str2IntArray parses
 * ("n1,n2,...") and cn.gardario.pvr.sdk.URLBuilder.DeEncrypt turns back into text. It only
 * encodes; it reads none of the code's own arrays.
 */
package cn.gardario.standin;

public class SettingEncoder {

	/**
	 * Inverse of URLBuilder.DeEncrypt: element i is the complement of (char + 2 * i).
	 */
	public static String encode(String value) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			if (i > 0) {
				b.append(',');
			}
			b.append(~(value.charAt(i) + i + i));
		}
		return b.toString();
	}

	public static void main(String[] args) {
		for (String a : args) {
			System.out.println(encode(a));
		}
	}
}
