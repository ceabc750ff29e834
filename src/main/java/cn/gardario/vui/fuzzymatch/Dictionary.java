/*
 * A set of dictionary entries that can also be looked up by phrase or by category, as a list or an
 * iterator.
 */
package cn.gardario.vui.fuzzymatch;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public interface Dictionary<C> extends Set<DictionaryEntry<C>> {
  public void addEntry(DictionaryEntry<C> entry);
  
  public List<DictionaryEntry<C>> phraseEntryList(String phrase);
  public Iterator<DictionaryEntry<C>> phraseEntryIt(String phrase);
  public List<DictionaryEntry<C>> categoryEntryList(C category);
  public Iterator<DictionaryEntry<C>> categoryEntryIt(C category);

  /**
   * Returns every entry as a list, unlike the phrase and category lookups, which filter.
   */
  public List<DictionaryEntry<C>> entryList();
  
  public int size();
}
