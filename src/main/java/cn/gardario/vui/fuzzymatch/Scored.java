/*
 * Anything carrying a double score, such as DictionaryEntry.
 */
package cn.gardario.vui.fuzzymatch;

public interface Scored {
  public double score();
}
