package cn.gardario.vui.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MathUtil {

	/**
	 * Current time as HH:mm:ss.SSS, for timing logs.
	 */
	public static String getNowTime() {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	/**
	 * Every concatenation of one element from each array, taken in order; the first array varies
	 * slowest.
	 */
	public static String[] calcOrderedComb(List<String[]> components) {
		List<String> result = new ArrayList<String>();
		result.add("");
		if (components != null) {
			for (String[] component : components) {
				List<String> next = new ArrayList<String>();
				for (String prefix : result) {
					for (String item : component) {
						next.add(prefix + item);
					}
				}
				result = next;
			}
		}
		return result.toArray(new String[result.size()]);
	}
}
