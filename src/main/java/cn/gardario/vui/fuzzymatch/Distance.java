/*
 * Generic contract for measuring the distance between two values as a double.
 */
package cn.gardario.vui.fuzzymatch;

public interface Distance<E> {
  public double distance(E o1, E o2);
}
