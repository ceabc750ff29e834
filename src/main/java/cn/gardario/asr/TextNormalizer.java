/*
 * Cleans recognizer output: removeTags drops tags and all whitespace and turns runs of </s> or
 * <SIL> into one full-width comma; formatPunctuation then trims edge commas and appends end
 * punctuation.
 */
package cn.gardario.asr;

import java.util.regex.Pattern;

public class TextNormalizer {

	public static String removeTags(String cand) {
		cand = Pattern.compile("<s>|<unk>|\\s+").matcher(cand).replaceAll("");
		cand = Pattern.compile("(</s>)+|<SIL>").matcher(cand).replaceAll("\uff0c");
		return cand;
	}

	public static String formatPunctuation(String cand) {
		Pattern trailingPunc = Pattern.compile("(^\uff0c)|(\uff0c$)");
		Pattern questionMark = Pattern.compile("([\u5417\u5462]$)|(^(\u8bf7\u95ee)|(\u4e3a(\u4ec0\u4e48|\u5565))|(\u600e\u4e48))");

		cand = removeTags(cand);

		// Example: "<s>ab</s></s>" becomes "ab," then "ab", then gets a full stop.
		cand = trailingPunc.matcher(cand).replaceAll("");

		if ("".equals(cand)) {
			return "";
		}

		if (questionMark.matcher(cand).find()) {
			cand += "\uff1f";
		} else {
			cand += "\u3002";
		}
		return cand;
	}
}
