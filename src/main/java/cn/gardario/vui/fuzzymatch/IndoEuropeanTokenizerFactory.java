package cn.gardario.vui.fuzzymatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokens are runs of letters or digits; any other non-space character is a token of its own.
 */
public class IndoEuropeanTokenizerFactory implements TokenizerFactory {
  public static final IndoEuropeanTokenizerFactory INSTANCE = new IndoEuropeanTokenizerFactory();

  private IndoEuropeanTokenizerFactory() {
  }

  public List<int[]> tokenSpans(char[] cs, int start, int end) {
    List<int[]> spans = new ArrayList<int[]>();
    int i = start;
    while (i < end) {
      char c = cs[i];
      if (Character.isWhitespace(c)) {
        i++;
      } else if (Character.isLetterOrDigit(c)) {
        int j = i + 1;
        while (j < end && Character.isLetterOrDigit(cs[j])) j++;
        spans.add(new int[] { i, j });
        i = j;
      } else {
        spans.add(new int[] { i, i + 1 });
        i++;
      }
    }
    return spans;
  }
}
