/*
 * Pairs a character sequence with the set of chunks found in it.
 */
package cn.gardario.vui.fuzzymatch;

import java.util.Set;

public interface Chunking {
  public CharSequence charSequence();
  public Set<Chunk> chunkSet();
  public boolean equals(Object that);
  public int hashCode();
}
