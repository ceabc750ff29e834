package cn.gardario.vui.pinyin;

import cn.gardario.vui.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * transform the normal form of String to format in the program.<br/>
 * "汉语拼音 <br/>
 * -&gt; hanyu pinyin <br/>
 * -&gt; yinjie <br/>
 * -&gt; initial + vowel <br/>
 * -&gt; char"<br/>
 * which is used to be processed by edit-distance algorithm<br/>
 *
 */
public class PinyinEncoder {
	private PinyinEncoder() {
	}

	/**
	 * These maps are declared before the code constants below because the constants' initializers
	 * fill them, and static initializers run in textual order.
	 */
	private static final Map<String, Character> s_encodeMap = new HashMap<String, Character>(76);
	private static final Map<Character, String> s_decodeMap = new HashMap<Character, String>(76);
	private static final Map<Character, ArrayList<Character>> s_fuzzyMap = new HashMap<Character, ArrayList<Character>>(35);
	private static final Set<String> s_zeroInitialSet = new HashSet<String>(14);

	private static final Character NON_HANYU_CHAR_BASE = 1024;
	private static final Character FIRST_CHAR = 512;
	private static Map<String, List<String>> yinjieFuzzyCache = new HashMap<String, List<String>>();

	/**
	 * Evaluated in order: EMPTY_INITIAL is 512, initials take 513..535 (b=513, w=535), vowels take
	 * 536..568 (a=536, iong=568), and LAST_CHAR is 569, one past the last code.
	 */
	private static final Character
		FIRST_INITIAL = FIRST_CHAR,
		EMPTY_INITIAL = FIRST_INITIAL,
		LAST_INITIAL = encodePinyinInitial(EMPTY_INITIAL + 1),
		FIRST_VOWEL = LAST_INITIAL,
		LAST_VOWEL = encodePinyinVowel(FIRST_VOWEL),
		LAST_CHAR = LAST_VOWEL;

	static {
		buildZeroInitialSet();
	}

	/**
	 * Determine if the char is an encoded pinyin char used to present Hanyu.
	 *
	 * @param ch we check it
	 * @return true: if the char is Hanyu pinyin char
	 * 			    otherwise: otherwise
	 */
	public static boolean isHanyuChar(char ch) {
		// The range includes EMPTY_INITIAL, so a zero-initial syllable still yields two encoded
		// chars.
		return ch >= FIRST_CHAR && ch < LAST_CHAR;
	}

	/**
	 * Assigns codes base..base+22 in the listed order and returns base+23, the first free code.
	 * Fuzzy pairs come after the codes because addFuzzyPair looks both members up in s_encodeMap.
	 */
	private static Character encodePinyinInitial(int base) {
		final int nextBase = base;
		addEncodePair("b", nextBase + 0);
		addEncodePair("p", nextBase + 1);
		addEncodePair("m", nextBase + 2);
		addEncodePair("f", nextBase + 3);
		addEncodePair("d", nextBase + 4);
		addEncodePair("t", nextBase + 5);
		addEncodePair("n", nextBase + 6);
		addEncodePair("l", nextBase + 7);
		addEncodePair("g", nextBase + 8);
		addEncodePair("k", nextBase + 9);
		addEncodePair("h", nextBase + 10);
		addEncodePair("j", nextBase + 11);
		addEncodePair("q", nextBase + 12);
		addEncodePair("x", nextBase + 13);
		addEncodePair("zh", nextBase + 14);
		addEncodePair("ch", nextBase + 15);
		addEncodePair("sh", nextBase + 16);
		addEncodePair("r", nextBase + 17);
		addEncodePair("z", nextBase + 18);
		addEncodePair("c", nextBase + 19);
		addEncodePair("s", nextBase + 20);
		addEncodePair("y", nextBase + 21);
		addEncodePair("w", nextBase + 22);

		// l, n and r are each fuzzy with the other two.
		addFuzzyPair("l", "n");
		addFuzzyPair("r", "l");
		addFuzzyPair("n", "r");

		addFuzzyPair("f", "h");

		addFuzzyPair("z", "zh");
		addFuzzyPair("c", "ch");
		addFuzzyPair("s", "sh");

		return (char) (nextBase + 23);
	}

	/**
	 * Assigns codes base..base+32 and returns base+33. With base 536, "an" is 551 and "ang" is
	 * 555.
	 */
	private static Character encodePinyinVowel(int base) {
		final int nextBase = base;
		addEncodePair("a", nextBase + 0);
		addEncodePair("o", nextBase + 1);
		addEncodePair("e", nextBase + 2);
		addEncodePair("i", nextBase + 3);
		addEncodePair("u", nextBase + 4);
		addEncodePair("v", nextBase + 5);//"ü"

		addEncodePair("ai", nextBase + 6);
		addEncodePair("ei", nextBase + 7);
		addEncodePair("ui", nextBase + 8);
		addEncodePair("ao", nextBase + 9);
		addEncodePair("ou", nextBase + 10);
		addEncodePair("iu", nextBase + 11);
		addEncodePair("ie", nextBase + 12);
		addEncodePair("ue", nextBase + 13);//"üe"
		addEncodePair("er", nextBase + 14);

		addEncodePair("an", nextBase + 15);
		addEncodePair("en", nextBase + 16);
		addEncodePair("in", nextBase + 17);
		addEncodePair("un", nextBase + 18);
		//vn is invalid

		addEncodePair("ang", nextBase + 19);
		addEncodePair("eng", nextBase + 20);
		addEncodePair("ing", nextBase + 21);
		addEncodePair("ong", nextBase + 22);

		addEncodePair("ia", nextBase + 23);
		addEncodePair("ua", nextBase + 24);
		addEncodePair("uo", nextBase + 25);
		addEncodePair("uai", nextBase + 26);
		addEncodePair("iao", nextBase + 27);
		addEncodePair("ian", nextBase + 28);
		addEncodePair("iang", nextBase + 29);
		addEncodePair("uan", nextBase + 30);
		addEncodePair("uang", nextBase + 31);
		addEncodePair("iong", nextBase + 32);

		addFuzzyPair("an", "ang");
		addFuzzyPair("ian", "iang");
		addFuzzyPair("uan", "uang");
		addFuzzyPair("en", "eng");
		addFuzzyPair("in", "ing");
		addFuzzyPair("ong", "iong");

		return (char) (nextBase + 33);
	}

	/**
	 * Also records the reverse mapping so decode() can turn a code back into its pinyin.
	 */
	private static void addEncodePair(String pinyin, int encodeCode) {
		Character encode = (char) encodeCode;
		s_encodeMap.put(pinyin, encode);
		s_decodeMap.put(encode, pinyin);
	}

	/**
	 * Links the pair in both directions. Both strings must already have codes; registering the
	 * same pair twice appends duplicates.
	 */
	private static void addFuzzyPair(String pinyin1, String pinyin2) {
		Character encode1 = s_encodeMap.get(pinyin1);
		Character encode2 = s_encodeMap.get(pinyin2);

		ArrayList<Character> fuzzyList;

		fuzzyList = s_fuzzyMap.get(encode1);
		if (fuzzyList == null) {
			fuzzyList = new ArrayList<Character>();
			s_fuzzyMap.put(encode1, fuzzyList);
		}
		fuzzyList.add(encode2);

		fuzzyList = s_fuzzyMap.get(encode2);
		if (fuzzyList == null) {
			fuzzyList = new ArrayList<Character>();
			s_fuzzyMap.put(encode2, fuzzyList);
		}
		fuzzyList.add(encode1);
	}

	/**
	 * translate non-hanyu char to a char outside the hanyu pinyin range,
	 * offset by NON_HANYU_CHAR_BASE.
	 *
	 * @param ch the non-hanyu char we want to transform
	 * @return the char used to represent the non-hanyu char
	 * @see PinyinEncoder#decode(char)
	 */
	public static Character encodeNonHanyuChar(char ch) {
		// With base 1024, 'a' (97) becomes 1121, above LAST_CHAR (569). Chars from 0xFFFF minus
		// 1023 upward wrap round on the char cast.
		return (char) (NON_HANYU_CHAR_BASE + ch);
	}

	/**
	 * get the pinyin represent by the char.
	 *
	 * @param ch the char we want to know the pinyin used to present it.
	 * @return the pinyin (a `String` because it can contain more than
	 *         one chars) that the char used to present, or the char itself if it is not encoded.
	 */
	public static String decode(char ch) {
		// Chars without a mapping, including those from encodeNonHanyuChar, come back as
		// themselves.
		String pinyin = s_decodeMap.get(ch);
		if (pinyin == null) {
			pinyin = String.valueOf(ch);
		}
		return pinyin;
	}

	/**
	 * 判断参数ch是否为声母
	 *
	 * @param ch 要被判断的char参数
	 * @return 该参数是否为声母
	 */
	public static boolean isInitial(char ch) {
		// Tests for a raw lowercase ASCII letter, not for an encoded initial code.
		return ch >= 'a' && ch <= 'z';
	}

	/**
	 * 判断两个参数ch1和ch2是否为模糊拼音
	 *
	 * @param ch1 第一个参数char
	 * @param ch2 第二个参数char
	 * @return 二者是否为模糊拼音
	 */
	public static boolean isFuzzyPair(char ch1, char ch2) {
		// True when ch2 is in ch1's fuzzy list; addFuzzyPair registers both directions.
		ArrayList<Character> fuzzyList = s_fuzzyMap.get(ch1);
		return fuzzyList != null && fuzzyList.contains(ch2);
	}

	/**
	 * 给定一个汉字，将其对应的拼音映射成另一种形式
	 *
	 * @param pinyin 需要映射的拼音
	 * @return 参数拼音映射成另外一种形式之后的对应字串
	 */
	public static String encodePinyin(String pinyin) {
		// Syllables are separated by spaces (a run of them counts as one, those at either end are
		// dropped); each becomes an initial code followed by a vowel code. Example: "zhang san"
		// gives the codes 527, 555, 533, 551.
		pinyin = pinyin.toLowerCase();
		StringBuilder ret = new StringBuilder();
		String[] yinjies = pinyin.trim().split(" +");
		for(String each : yinjies) {
			ret.append(encodeYinjie(each));
		}
		return ret.toString();
	}

	/**
	 * Returns {initial, vowel}. The initial is "" for syllables in the zero-initial set, and both
	 * entries are null for null or empty input.
	 */
	private static String[] split(String yinjie) {
		String[] rets = new String[2];
		if (yinjie == null || yinjie.equals("")) {
			return rets;
		}

		// y and w count as one-letter initials, so "yan" splits into "y" and "an".
		int initialLen = 1;
		if (isZeroInitial(yinjie)) {
			initialLen = 0;
			rets[0] = "";
		} else {
			// zh, ch, sh是双字母的initial
			if (yinjie.startsWith("zh") || yinjie.startsWith("ch") || yinjie.startsWith("sh")) {
				initialLen = 2;
			}

			String initial = yinjie.substring(0, initialLen);
			rets[0] = initial;
		}

		String vowel = yinjie.substring(initialLen);
		rets[1] = vowel;

		return rets;
	}

	protected static String encodeYinjie(String yinjie) {
		StringBuilder ret = new StringBuilder();
		String[] splitted = split(yinjie);

		// initial
		// 零声母也需要编码
		if (splitted[0].equals("")) {
			ret.append(EMPTY_INITIAL);
		} else {
			Character encodeOfInitial = s_encodeMap.get(splitted[0]);
			if (encodeOfInitial != null) {
				ret.append(encodeOfInitial);
			} else {
				// Parts without a code are appended as raw letters, so the result can mix codes
				// and ASCII.
				ret.append(splitted[0]);
			}
		}

		// vowel
		String vowel = splitted[1];
		Character encodeOfVowel = s_encodeMap.get(vowel);
		if (encodeOfVowel != null) {
			ret.append(encodeOfVowel);
		} else {
			ret.append(vowel);
		}

		return ret.toString();
	}

	/**
	 * Only whole syllables with no initial belong here; split() compares the entire syllable, not
	 * a prefix.
	 */
	private static void buildZeroInitialSet() {//此处无需加ü
		s_zeroInitialSet.add("a");
		s_zeroInitialSet.add("ai");
		s_zeroInitialSet.add("an");
		s_zeroInitialSet.add("ang");
		s_zeroInitialSet.add("ao");
		s_zeroInitialSet.add("e");
		s_zeroInitialSet.add("en");
		s_zeroInitialSet.add("er");
		s_zeroInitialSet.add("o");
		s_zeroInitialSet.add("ou");
	}

	private static boolean isZeroInitial(String yinjie) {
		return s_zeroInitialSet.contains(yinjie);
	}

	/**
	 * 返回与给定的拼音音节模糊配对的音节，即声母或韵母与输入音节模糊相近的所有音节（编码形式）
	 *
	 * @param yinjie 用户查询的拼音音节
	 * @return 与输入音节模糊配对的所有音节
	 */
	private static List<String> getFuzzyYinjies(String yinjie) {
		// Results are cached per raw syllable for the life of the class, and the cached list
		// itself is returned.
		if (yinjieFuzzyCache.containsKey(yinjie)) {
			return yinjieFuzzyCache.get(yinjie);
		}
		List<String> rets = new ArrayList<String>();
		ArrayList<Character> fuzzyOfInitial = null,
			fuzzyOfVowel = null;

		Character encodeOfInitial;
		// initial
		String[] splitted = split(yinjie);
		// 零声母也需要查询
		if (splitted[0].equals("")) {
			encodeOfInitial = EMPTY_INITIAL;
		} else {
			encodeOfInitial = s_encodeMap.get(splitted[0]);
		}
		if (encodeOfInitial != null) {
			fuzzyOfInitial = s_fuzzyMap.get(encodeOfInitial);
		}

		// vowel
		Character encodeOfVowel = s_encodeMap.get(splitted[1]);
		if (encodeOfVowel != null) {
			fuzzyOfVowel = s_fuzzyMap.get(encodeOfVowel);
		}

		if (fuzzyOfInitial == null) {
			fuzzyOfInitial = new ArrayList<Character>();
		}
		if (fuzzyOfVowel == null) {
			fuzzyOfVowel = new ArrayList<Character>();
		}

		// Three cases: only the vowel has fuzzy partners, only the initial has them, or both do.
		// Variants appear only when both parts have codes (a zero initial counts as
		// EMPTY_INITIAL); otherwise the list stays empty.
		if (fuzzyOfInitial.size() == 0 && encodeOfInitial != null) {
			for (Character vowelOfFuzzy : fuzzyOfVowel) {
				if (!vowelOfFuzzy.equals(encodeOfVowel)) {
					// Example: "an" yields EMPTY_INITIAL followed by the code for "ang".
					rets.add("" + encodeOfInitial + vowelOfFuzzy);
				}
			}
		} else if (fuzzyOfInitial.size() > 0 && fuzzyOfVowel.size() == 0 && encodeOfVowel != null) {
			for (Character initialOfFuzzy : fuzzyOfInitial) {
				if (!initialOfFuzzy.equals(encodeOfInitial)) {
					rets.add("" + initialOfFuzzy + encodeOfVowel);
				}
			}
		} else if (fuzzyOfInitial.size() > 0 && fuzzyOfVowel.size() > 0) {
			// The original parts are added so the cross product also covers changing just one
			// part. Example: "lan" gives initials n, r, l and vowels ang, an, which makes five
			// variants once "lan" itself is skipped.
			if (!fuzzyOfInitial.contains(encodeOfInitial)) {
				fuzzyOfInitial.add(encodeOfInitial);
			}
			if (!fuzzyOfVowel.contains(encodeOfVowel)) {
				fuzzyOfVowel.add(encodeOfVowel);
			}
			for (Character initial : fuzzyOfInitial) {
				for (Character vowel : fuzzyOfVowel) {
					if (initial.equals(encodeOfInitial) && vowel.equals(encodeOfVowel)) {
						continue;
					}
					rets.add("" + initial + vowel);
				}
			}
		}
		yinjieFuzzyCache.put(yinjie, rets);
		return rets;
	}

	/**
	 * Returns null when no syllable has a fuzzy variant. Otherwise each syllable contributes its
	 * variants plus its exact encoding, in syllable order, to MathUtil.calcOrderedComb.
	 */
	public static String[] getFuzzyPinyins(String pinyin) {
		pinyin = pinyin.toLowerCase();
		String[] yinjies = pinyin.trim().split(" +");
		List<String[]> yinjieComponentList = new ArrayList<String[]>();
		boolean containFuzzy = false;
		for (int i = 0; i < yinjies.length; ++i) {
			List<String> fuzzy = getFuzzyYinjies(yinjies[i]);
			String encode = encodeYinjie(yinjies[i]);
			if (fuzzy == null || fuzzy.size() == 0) {
				// A syllable without variants contributes only its exact encoding, in a fresh
				// list, so the cached empty list stays empty.
				fuzzy = new ArrayList<String>();
				if (!fuzzy.contains(encode)) {
					fuzzy.add(encode);
				}
			} else {
				containFuzzy = true;
				// This appends to the list held in yinjieFuzzyCache; the contains check stops
				// repeat calls from adding the exact encoding twice.
				if (!fuzzy.contains(encode)) {
					fuzzy.add(encode);
				}
			}

			String[] tmpArray = new String[fuzzy.size()];
			yinjieComponentList.add(fuzzy.toArray(tmpArray));
		}

		if (!containFuzzy) {
			return null;
		}

		return MathUtil.calcOrderedComb(yinjieComponentList);
	}
}
