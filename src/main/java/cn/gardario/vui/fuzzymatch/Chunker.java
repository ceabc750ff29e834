/*
 * Contract for turning text, or a range of a char array, into a Chunking.
 */
package cn.gardario.vui.fuzzymatch;

public interface Chunker {
  public Chunking chunk(CharSequence cs);
  public Chunking chunk(char[] cs, int start, int end);
}
