/*
 * Mutable pair of a matched term and its score, returned by both matchers.
 */
package cn.gardario.vui.pinyin;

/**
 * 每一个匹配结果的类，包括匹配的评分
 */
public class StringMatchResult {

	public StringMatchResult(String term, double score) {
		this.term = term;
		this.score = score;
	}

	public String term;// 匹配到的term
	public double score;// 匹配评分
}
