package cn.gardario.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to toneless lower-case pinyin (ü written v, üe written ue), through
 * pinyin4j. Spellings of a word are space-separated, one syllable per character.
 */
public class PinyinConverter {

	/* Upper bound of spellings returned for one word */
	private static final int MAX_SPELLS = 32;

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/* Readings of characters when they are a surname */
	private static final HashMap<Character, String> SURNAMES = new HashMap<Character, String>();
	static {
		SURNAMES.put('曾', "zeng");
		SURNAMES.put('单', "shan");
		SURNAMES.put('解', "xie");
		SURNAMES.put('仇', "qiu");
		SURNAMES.put('区', "ou");
		SURNAMES.put('查', "zha");
		SURNAMES.put('朴', "piao");
		SURNAMES.put('翟', "zhai");
		SURNAMES.put('盖', "ge");
		SURNAMES.put('缪', "miao");
		SURNAMES.put('覃', "qin");
		SURNAMES.put('乐', "yue");
		SURNAMES.put('秘', "bi");
		SURNAMES.put('尉', "yu");
		SURNAMES.put('长', "zhang");
		SURNAMES.put('沈', "shen");
		SURNAMES.put('任', "ren");
		SURNAMES.put('华', "hua");
	}

	/**
	 * The readings come from pinyin4j, so the given table is not read; the stream is closed.
	 */
	public static void init(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Readings of the first character of ch; never empty. A character without reading gives
	 * itself.
	 */
	public static String[] getWordSpell1(String ch) {
		if (ch == null || ch.length() == 0) {
			return new String[] { "" };
		}
		List<String> readings = getReadings(ch.charAt(0));
		return readings.toArray(new String[readings.size()]);
	}

	/**
	 * Spellings of a word, first readings first.
	 */
	public static String[] getWordSpell2(String word) {
		return getSpells(word, false);
	}

	/**
	 * Spellings of a name; the first character takes its surname reading first.
	 */
	public static String[] getNameSpell2(String name) {
		return getSpells(name, true);
	}

	private static String[] getSpells(String word, boolean isName) {
		if (word == null || word.length() == 0) {
			return null;
		}
		List<String> spells = new ArrayList<String>();
		spells.add("");
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			List<String> readings = getReadings(c);
			if (isName && i == 0 && SURNAMES.containsKey(c)) {
				readings.remove(SURNAMES.get(c));
				readings.add(0, SURNAMES.get(c));
			}
			List<String> next = new ArrayList<String>();
			for (String spell : spells) {
				for (String reading : readings) {
					if (next.size() >= MAX_SPELLS) {
						break;
					}
					next.add(spell.length() == 0 ? reading : spell + " " + reading);
				}
			}
			spells = next;
		}
		return spells.toArray(new String[spells.size()]);
	}

	private static List<String> getReadings(char c) {
		List<String> result = new ArrayList<String>();
		String[] readings = null;
		try {
			readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			readings = null;
		}
		if (readings != null) {
			for (String reading : readings) {
				if (reading == null || reading.length() == 0) {
					continue;
				}
				reading = reading.replace("ve", "ue");
				if (!result.contains(reading)) {
					result.add(reading);
				}
			}
		}
		if (result.size() == 0) {
			result.add(String.valueOf(c));
		}
		return result;
	}
}
