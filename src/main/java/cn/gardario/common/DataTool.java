package cn.gardario.common;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers shared by the sessions, the grammar and the data models.
 */
public class DataTool {

	/**
	 * Replaces every literal {n} with String.valueOf(args[n]) in one pass. A {n} without an
	 * argument is kept. Unlike MessageFormat, quotes and other braces are left alone.
	 */
	public static String formatString(String format, Object... args) {
		if (format == null) {
			return null;
		}
		int count = args == null ? 0 : args.length;
		StringBuilder sb = new StringBuilder(format.length() + 16);
		int i = 0;
		int len = format.length();
		while (i < len) {
			char c = format.charAt(i);
			if (c == '{') {
				int j = i + 1;
				while (j < len && Character.isDigit(format.charAt(j)) && j - i <= 9) {
					j++;
				}
				if (j > i + 1 && j < len && format.charAt(j) == '}') {
					int n = Integer.parseInt(format.substring(i + 1, j));
					if (n < count) {
						sb.append(String.valueOf(args[n]));
						i = j + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	public static String formatString(String format, List<String> args) {
		return formatString(format, args == null ? null : args.toArray());
	}

	/**
	 * Removes whitespace and ASCII or full-width punctuation; null gives "".
	 */
	public static String delChar(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isWhitespace(c) || Character.isSpaceChar(c) || isPunctuation(c)) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static boolean isPunctuation(char c) {
		if (c < 0x80) {
			return !Character.isLetterOrDigit(c) && c > 0x20 && c != 0x7F;
		}
		// full-width ASCII forms and CJK symbols
		if (c >= 0xFF01 && c <= 0xFF0F || c >= 0xFF1A && c <= 0xFF20 || c >= 0xFF3B && c <= 0xFF40
				|| c >= 0xFF5B && c <= 0xFF65 || c >= 0x3000 && c <= 0x303F) {
			return true;
		}
		int type = Character.getType(c);
		return type == Character.CONNECTOR_PUNCTUATION || type == Character.DASH_PUNCTUATION
				|| type == Character.START_PUNCTUATION || type == Character.END_PUNCTUATION
				|| type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION
				|| type == Character.OTHER_PUNCTUATION;
	}

	/**
	 * Cartesian product of the lists, in order; every row is a new list.
	 */
	public static ArrayList<ArrayList<String>> Dikaerji(ArrayList<ArrayList<String>> lists) {
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		if (lists == null) {
			return result;
		}
		result.add(new ArrayList<String>());
		for (ArrayList<String> list : lists) {
			ArrayList<ArrayList<String>> next = new ArrayList<ArrayList<String>>();
			for (ArrayList<String> row : result) {
				for (String value : list) {
					ArrayList<String> newRow = new ArrayList<String>(row);
					newRow.add(value);
					next.add(newRow);
				}
			}
			result = next;
		}
		return result;
	}
}
