/*
 * Supplies the per-operation costs that WeightedEditDistance uses when comparing pinyin-encoded
 * strings, picking each cost by whether PinyinEncoder treats the characters as Hanyu characters.
 * Exact matches cost nothing, and the four weights are fixed at construction.
 */
package cn.gardario.vui.pinyin;

import cn.gardario.vui.fuzzymatch.WeightedEditDistance;

public class PinyinEditDistance extends WeightedEditDistance {

	private final double FUZZY_PAIR_WEIGHT;
	private final double NORMAL_CHAR_WEIGHT;
	private final double SUB_CHAR_WEIGHT;
	private final double NORMAL_LATIN_WEIGHT;

	public PinyinEditDistance(double fuzzyPairWeight, double normalCharWeight,
			double subCharWeight, double normalLatinWeight) {
		FUZZY_PAIR_WEIGHT = fuzzyPairWeight;
		NORMAL_CHAR_WEIGHT = normalCharWeight;
		SUB_CHAR_WEIGHT = subCharWeight;
		NORMAL_LATIN_WEIGHT = normalLatinWeight;
	}

	@Override
	public double matchWeight(char cMatched) {
		return 0;
	}

	@Override
	public double deleteWeight(char c) {
		return PinyinEncoder.isHanyuChar(c) ? NORMAL_CHAR_WEIGHT
				: NORMAL_LATIN_WEIGHT;
	}

	/**
	 * Inserting a non-Hanyu character costs SUB_CHAR_WEIGHT, while deleting one costs
	 * NORMAL_LATIN_WEIGHT.
	 */
	@Override
	public double insertWeight(char c) {
		return PinyinEncoder.isHanyuChar(c) ? NORMAL_CHAR_WEIGHT
				: SUB_CHAR_WEIGHT;
	}

	@Override
	public double substituteWeight(char cDeleted, char cInserted) {
		double weight = NORMAL_CHAR_WEIGHT;
		if (!PinyinEncoder.isHanyuChar(cDeleted)
				&& !PinyinEncoder.isHanyuChar(cInserted)) {
			weight = NORMAL_LATIN_WEIGHT;
		} else if (PinyinEncoder.isHanyuChar(cDeleted)
				&& PinyinEncoder.isHanyuChar(cInserted)) {
			if (PinyinEncoder.isFuzzyPair(cDeleted, cInserted)) {
				weight = FUZZY_PAIR_WEIGHT;
			} else {
				weight = NORMAL_CHAR_WEIGHT;
			}
		} else {
			// Substituting between a Hanyu and a non-Hanyu character returns negative infinity
			// instead of a finite cost.
			weight = Double.NEGATIVE_INFINITY;
		}
		return weight;
	}

	@Override
	public double transposeWeight(char cFirst, char cSecond) {
		double weight = NORMAL_CHAR_WEIGHT;
		if (!PinyinEncoder.isHanyuChar(cFirst)
				&& !PinyinEncoder.isHanyuChar(cSecond)) {
			// Only a pair of non-Hanyu characters gets a finite transposition cost, 1.5 times the
			// Latin weight; with a weight of 1.0 that cost is 1.5.
			weight = 1.5 * NORMAL_LATIN_WEIGHT;
		} else {
			weight = Double.NEGATIVE_INFINITY;
		}
		return weight;
	}
}
