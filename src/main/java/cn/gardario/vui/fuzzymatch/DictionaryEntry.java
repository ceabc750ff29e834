/*
 * Immutable value pairing a phrase with a category of type C and a score. The two-argument
 * constructor sets the score to 0.0. It is the element type that TrieDictionary stores and the
 * matcher reads.
 */
package cn.gardario.vui.fuzzymatch;

/**
 * A phrase with its category. Two entries are equal when phrase, category and score are.
 */
public class DictionaryEntry<C> implements Scored {
  private final String mPhrase;
  private final C mCategory;
  private final double mScore;

  public DictionaryEntry(String phrase, C category) {
    this(phrase, category, 0.0);
  }

  public DictionaryEntry(String phrase, C category, double score) {
    mPhrase = phrase;
    mCategory = category;
    mScore = score;
  }

  public String phrase() {
    return mPhrase;
  }

  public C category() {
    return mCategory;
  }

  public double score() {
    return mScore;
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof DictionaryEntry)) return false;
    DictionaryEntry<?> e = (DictionaryEntry<?>) that;
    return mPhrase.equals(e.mPhrase) && mCategory.equals(e.mCategory) && mScore == e.mScore;
  }

  @Override
  public int hashCode() {
    // Score is left out of the hash; entries equal under equals share phrase and category, so
    // their hashes agree.
    return 31 * mPhrase.hashCode() + mCategory.hashCode();
  }

  @Override
  public String toString() {
    return mPhrase + "|" + mCategory + "|" + mScore;
  }
}
