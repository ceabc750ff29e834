package cn.gardario.common;

/**
 * Phone number helpers.
 */
public class NumberFormat {

	private static final String[] DIGIT_TEXT = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * Digits only, without the country prefix +86 / 0086 / 86; null gives "".
	 */
	public static String getCleanPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(number.length());
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		String clean = sb.toString();
		if (clean.startsWith("0086")) {
			clean = clean.substring(4);
		} else if (clean.startsWith("86") && clean.length() == 13) {
			clean = clean.substring(2);
		}
		return clean;
	}

	/**
	 * Each digit as its Chinese word, so TTS reads the number digit by digit.
	 */
	public static String translateNumberToText(String number) {
		if (number == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(number.length());
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(DIGIT_TEXT[c - '0']);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
