/*
 * Defines a scored span of text, from start() to end(), labelled with a type, along with two
 * orderings for sorting such spans.
 */
package cn.gardario.vui.fuzzymatch;

import java.util.Comparator;

public interface Chunk extends Scored {
  public int start();
  public int end();
  public String type();
  public double score();
  public boolean equals(Object that);
  public int hashCode();
  
  /**
   * Sorts by start, then by end, both ascending. Two chunks with the same span compare equal
   * whatever their type or score.
   */
  public static final Comparator<Chunk> TEXT_ORDER_COMPARATOR
  	= new Comparator<Chunk>() {
  	public int compare(Chunk c1, Chunk c2) {
  	  if (c1.start() < c2.start()) return -1;
  	  if (c1.start() > c2.start()) return 1;
  	  if (c1.end() < c2.end()) return -1;
  	  if (c1.end() > c2.end()) return 1;
  	  return 0;
  	}
  };

  /**
   * Among chunks with the same start, the longer one sorts first, so (0,5) comes before (0,3).
   * Full ties are then broken by higher score and then by type.
   */
  public static final Comparator<Chunk> LONGEST_MATCH_ORDER_COMPARATOR
	= new Comparator<Chunk>() {
	public int compare(Chunk c1, Chunk c2) {
	  if (c1.start() < c2.start()) return -1;
	  if (c1.start() > c2.start()) return 1;
	  // larger end is first
	  if (c1.end() < c2.end()) return 1;
	  if (c1.end() > c2.end()) return -1;
	  // equal end
	  if (c1.score() > c2.score()) return -1;
	  if (c1.score() < c2.score()) return 1;
	  return c1.type().compareTo(c2.type());
	}
  };
}
