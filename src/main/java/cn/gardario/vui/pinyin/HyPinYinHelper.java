/*
 * Turns a string into a space-separated pinyin string. It first converts full-width characters to
 * half-width, then looks up each character's spelling through PinyinConverter, then joins the
 * per-character results. computePinYinArray drives this path, calling toBanJiao, then
 * ComputeHanyuPinYinList for each character, then combinPinYinList to join the results left to
 * right. Callers use one eagerly created instance through getInstance, while toQuanJiao and
 * toBanJiao are static.
 */
package cn.gardario.vui.pinyin;

import cn.gardario.common.PinyinConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class HyPinYinHelper {

	// 提供以下功能：
	// ·自动将全角转化为半角

	private static HyPinYinHelper instance = new HyPinYinHelper();
	private static final char DBC_CHAR_START = 33; // 半角!
	private static final char DBC_CHAR_END = 126; // 半角～
	private static final char SBC_CHAR_START = 65281; // 全角！
	private static final char SBC_CHAR_END = 65374; // 全角～
	private static final int CONVERT_STEP = 65248; // 全角半角转换间隔
	private static final char SBC_SPACE = 12288; // 全角空格 12288
	private static final char DBC_SPACE = ' '; // 半角空格

	private HyPinYinHelper() {
	}

	public static HyPinYinHelper getInstance() {
		return instance;
	}

	/**
	 * Opens un2py.mg relative to the working directory; when the file is missing the stream stays
	 * null and that null is still passed to PinyinConverter.init.
	 */
	private void init() {
		InputStream pyDataSource = null;
		try {
			pyDataSource = new FileInputStream(new File("un2py.mg"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		PinyinConverter.init(pyDataSource);
	}

	/**
	 * Drops repeated spellings but keeps first-seen order, so [a, b, a] becomes [a, b].
	 */
	private ArrayList<String> filterPinYinList(String[] pinYinList) {
		ArrayList<String> result = new ArrayList<String>();
		for (String p : pinYinList) {
			if (!result.contains(p)) {
				result.add(p);
			}
		}
		return result;
	}

	private ArrayList<String> ComputeHanyuPinYinList(char c) {
		ArrayList<String> result;
		
		String[] pinYinList = new String[1];
		// Only the first spelling returned for the character is kept, so each character
		// contributes one entry.
		pinYinList[0] = PinyinConverter.getWordSpell1(String.valueOf(c))[0];
		if (pinYinList == null || pinYinList.length == 0) {
			result = new ArrayList<String>();
			result.add(String.valueOf(PinyinEncoder.encodeNonHanyuChar(c)));
		} else {
			result = filterPinYinList(pinYinList);
		}
		return result;
	}

	/**
	 * Null or blank input returns an empty list; because each character contributes one entry, a
	 * non-blank input yields a single joined string.
	 */
	public ArrayList<String> computePinYinArray(String hy) {
		String trimmedHy = hy == null ? null : toBanJiao(hy.trim());
		ArrayList<String> result = new ArrayList<String>();
		if (trimmedHy != null && trimmedHy.length() > 0) {
			char firstCharacter = trimmedHy.charAt(0);
			ArrayList<String> firstCharacterPinYinList = ComputeHanyuPinYinList(firstCharacter);
			addRange(result, firstCharacterPinYinList);
			for (int cIndex = 1; cIndex < trimmedHy.length(); cIndex++) {
				char curCharacter = trimmedHy.charAt(cIndex);
				ArrayList<String> curCharacterPinYinList = ComputeHanyuPinYinList(curCharacter);
				result = combinPinYinList(result, curCharacterPinYinList);
			}
		}
		return result;
	}

	private void addRange(ArrayList<String> res, ArrayList<String> addon) {
		if (res != null && addon != null) {
			for (String f : addon) {
				res.add(f);
			}
		}
	}

	/**
	 * Pairs every front entry with every back entry, so [x] and [y, z] give [x y, x z]; an empty
	 * side gives an empty list.
	 */
	private ArrayList<String> combinPinYinList(ArrayList<String> front,
			ArrayList<String> back) {
		ArrayList<String> result = new ArrayList<String>();
		for (String f : front) {
			for (String b : back) {
				result.add(f + " " + b);
			}
		}
		return result;
	}

	/**
	 * 半角转换为全角
	 */
	public static String toQuanJiao(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (DBC_SPACE == c[i]) {
				c[i] = SBC_SPACE;
			} else if (DBC_CHAR_START <= c[i] && c[i] <= DBC_CHAR_END) {
				// Shifts half-width printable characters by CONVERT_STEP, so '!' (33) becomes
				// 65281.
				c[i] += CONVERT_STEP;
			}
		}
		return new String(c);
	}

	/**
	 * 全角转换为半角
	 */
	public static String toBanJiao(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == SBC_SPACE) { // 如果是全角空格
				c[i] = DBC_SPACE; // 转换为半角空格
			} else if (SBC_CHAR_START <= c[i] && c[i] <= SBC_CHAR_END) { // 如果是其他全角字符
				// The reverse shift turns full-width 'Ａ' (65313) into 'A' (65).
				c[i] -= CONVERT_STEP; // 转换为半角
			}
		}
		return new String(c);
	}
}
