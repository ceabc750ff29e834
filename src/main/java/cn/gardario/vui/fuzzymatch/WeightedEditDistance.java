/*
 * Subclasses supply only the five weights. proximity fills a dynamic-programming table of best
 * alignment weights, and distance negates the result, turning non-positive weights into a
 * non-negative cost.
 */
package cn.gardario.vui.fuzzymatch;

/**
 * Edit distance from per-character weights. Weights are zero or negative (a cost); negative
 * infinity forbids the edit. The distance is minus the weight of the best alignment, adjacent
 * transpositions included.
 */
public abstract class WeightedEditDistance implements Distance<CharSequence> {

  public abstract double matchWeight(char cMatched);

  public abstract double deleteWeight(char cDeleted);

  public abstract double insertWeight(char cInserted);

  public abstract double substituteWeight(char cDeleted, char cInserted);

  public abstract double transposeWeight(char cFirst, char cSecond);

  public double distance(CharSequence csIn, CharSequence csOut) {
    return -proximity(csIn, csOut);
  }

  public double proximity(CharSequence csIn, CharSequence csOut) {
    int n = csIn.length();
    int m = csOut.length();
    // w[i][j] holds the best weight aligning the first i chars of csIn with the first j of csOut;
    // row 0 and column 0 are pure insertions and deletions.
    double[][] w = new double[n + 1][m + 1];
    w[0][0] = 0.0;
    for (int i = 1; i <= n; i++) w[i][0] = w[i - 1][0] + deleteWeight(csIn.charAt(i - 1));
    for (int j = 1; j <= m; j++) w[0][j] = w[0][j - 1] + insertWeight(csOut.charAt(j - 1));
    for (int i = 1; i <= n; i++) {
      char cIn = csIn.charAt(i - 1);
      for (int j = 1; j <= m; j++) {
        char cOut = csOut.charAt(j - 1);
        double best = w[i - 1][j - 1] + (cIn == cOut ? matchWeight(cIn) : substituteWeight(cIn, cOut));
        best = Math.max(best, w[i - 1][j] + deleteWeight(cIn));
        best = Math.max(best, w[i][j - 1] + insertWeight(cOut));
        // A transposition applies only when two adjacent chars swap and differ. For example, "ab"
        // against "ba" at i = j = 2 reaches back to w[0][0] plus one transposeWeight.
        if (i > 1 && j > 1 && cIn == csOut.charAt(j - 2) && csIn.charAt(i - 2) == cOut && cIn != cOut) {
          best = Math.max(best, w[i - 2][j - 2] + transposeWeight(csIn.charAt(i - 2), cIn));
        }
        w[i][j] = best;
      }
    }
    return w[n][m];
  }
}
