/*
 * Keeps entries in a LinkedHashSet, which preserves insertion order and rejects duplicates, plus a
 * HashMap from each phrase to the entries that share it. addEntry updates both under one lock, so
 * both must change only through it. Reads return fresh lists copied under the same lock, so
 * callers can iterate while others add.
 */
package cn.gardario.vui.fuzzymatch;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Dictionary with set semantics, its entries indexed by phrase.
 */
public class TrieDictionary<C> extends AbstractSet<DictionaryEntry<C>> implements Dictionary<C> {
  private final LinkedHashSet<DictionaryEntry<C>> mEntries = new LinkedHashSet<DictionaryEntry<C>>();
  private final HashMap<String, List<DictionaryEntry<C>>> mPhraseIndex = new HashMap<String, List<DictionaryEntry<C>>>();

  public TrieDictionary() {
  }

  public synchronized void addEntry(DictionaryEntry<C> entry) {
    // A duplicate entry (same phrase, category and score) stops here, so the phrase index never
    // lists an entry twice.
    if (!mEntries.add(entry)) return;
    List<DictionaryEntry<C>> list = mPhraseIndex.get(entry.phrase());
    if (list == null) {
      list = new ArrayList<DictionaryEntry<C>>(1);
      mPhraseIndex.put(entry.phrase(), list);
    }
    list.add(entry);
  }

  @Override
  public boolean add(DictionaryEntry<C> entry) {
    // Reports whether the set grew, as Set.add requires, by comparing sizes around addEntry, which
    // returns nothing.
    int size = size();
    addEntry(entry);
    return size() > size;
  }

  public synchronized List<DictionaryEntry<C>> phraseEntryList(String phrase) {
    List<DictionaryEntry<C>> list = mPhraseIndex.get(phrase);
    return list == null ? new ArrayList<DictionaryEntry<C>>() : new ArrayList<DictionaryEntry<C>>(list);
  }

  public Iterator<DictionaryEntry<C>> phraseEntryIt(String phrase) {
    return phraseEntryList(phrase).iterator();
  }

  /**
   * Linear scan over all entries in insertion order, not an index lookup.
   */
  public synchronized List<DictionaryEntry<C>> categoryEntryList(C category) {
    List<DictionaryEntry<C>> list = new ArrayList<DictionaryEntry<C>>();
    for (DictionaryEntry<C> entry : mEntries) {
      if (entry.category().equals(category)) list.add(entry);
    }
    return list;
  }

  public Iterator<DictionaryEntry<C>> categoryEntryIt(C category) {
    return categoryEntryList(category).iterator();
  }

  /**
   * A copy, so the matcher may read while entries are still being added.
   */
  public synchronized List<DictionaryEntry<C>> entryList() {
    return new ArrayList<DictionaryEntry<C>>(mEntries);
  }

  @Override
  public Iterator<DictionaryEntry<C>> iterator() {
    return entryList().iterator();
  }

  @Override
  public synchronized int size() {
    return mEntries.size();
  }
}
