package cn.gardario.vui.fuzzymatch;

import java.util.List;

/**
 * Splits text into tokens, given as {start, end} offsets; matches must cover whole tokens.
 */
public interface TokenizerFactory {
  public List<int[]> tokenSpans(char[] cs, int start, int end);
}
