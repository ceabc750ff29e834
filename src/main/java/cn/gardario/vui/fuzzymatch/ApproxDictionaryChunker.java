/*
 * Compares each token from the tokenizer against every dictionary entry with the weighted edit
 * distance. Each entry within mMaxDistance becomes a chunk. Because candidates are single tokens,
 * a phrase spanning several tokens only matches if one token is close to it. Chunks are gathered
 * in a LinkedHashSet, which drops identical ones and keeps discovery order, then wrapped with the
 * text in a Chunking.
 */
package cn.gardario.vui.fuzzymatch;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds dictionary phrases within maxDistance of a token of the text. Each chunk spans the token,
 * its type is the entry's category and its score the edit distance.
 */
public class ApproxDictionaryChunker implements Chunker {
  private TrieDictionary<String> mDictionary;
  private final TokenizerFactory mTokenizerFactory;
  private final WeightedEditDistance mEditDistance;
  private double mMaxDistance;

  public ApproxDictionaryChunker(TrieDictionary<String> dictionary, TokenizerFactory tokenizerFactory,
      WeightedEditDistance editDistance, double maxDistance) {
    mDictionary = dictionary;
    mTokenizerFactory = tokenizerFactory;
    mEditDistance = editDistance;
    mMaxDistance = maxDistance;
  }

  public void setMaxDistance(double maxDistance) {
    mMaxDistance = maxDistance;
  }

  public void setDictionary(TrieDictionary<String> dictionary) {
    mDictionary = dictionary;
  }

  public Chunking chunk(CharSequence cs) {
    char[] chars = cs.toString().toCharArray();
    return chunk(chars, 0, chars.length);
  }

  /**
   * Cost is tokens times entries distance computations, each quadratic in the string lengths.
   * Offsets are made relative to start: with start 5 and a token spanning [7, 10), the chunk is
   * [2, 5) into text.
   */
  public Chunking chunk(char[] cs, int start, int end) {
    String text = new String(cs, start, end - start);
    Set<Chunk> chunks = new LinkedHashSet<Chunk>();
    for (int[] span : mTokenizerFactory.tokenSpans(cs, start, end)) {
      String token = new String(cs, span[0], span[1] - span[0]);
      // A fresh copy of the entries is taken for every token.
      for (DictionaryEntry<String> entry : mDictionary.entryList()) {
        double distance = mEditDistance.distance(token, entry.phrase());
        if (distance <= mMaxDistance) {
          // One token can give several chunks, one per entry in range; two entries with the same
          // category and distance give an equal chunk that is kept once.
          chunks.add(new SimpleChunk(span[0] - start, span[1] - start, entry.category(), distance));
        }
      }
    }
    return new SimpleChunking(text, chunks);
  }

  private static class SimpleChunk implements Chunk {
    private final int mStart;
    private final int mEnd;
    private final String mType;
    private final double mScore;

    SimpleChunk(int start, int end, String type, double score) {
      mStart = start;
      mEnd = end;
      mType = type;
      mScore = score;
    }

    public int start() {
      return mStart;
    }

    public int end() {
      return mEnd;
    }

    public String type() {
      return mType;
    }

    public double score() {
      return mScore;
    }

    @Override
    public boolean equals(Object that) {
      if (!(that instanceof Chunk)) return false;
      Chunk c = (Chunk) that;
      return mStart == c.start() && mEnd == c.end() && mType.equals(c.type()) && mScore == c.score();
    }

    /**
     * Score is left out of the hash; this stays consistent with equals, because equal chunks also
     * share the three hashed fields.
     */
    @Override
    public int hashCode() {
      return 31 * (31 * mStart + mEnd) + mType.hashCode();
    }
  }

  private static class SimpleChunking implements Chunking {
    private final CharSequence mText;
    private final Set<Chunk> mChunks;

    SimpleChunking(CharSequence text, Set<Chunk> chunks) {
      mText = text;
      mChunks = chunks;
    }

    public CharSequence charSequence() {
      return mText;
    }

    public Set<Chunk> chunkSet() {
      return mChunks;
    }

    @Override
    public boolean equals(Object that) {
      if (!(that instanceof Chunking)) return false;
      Chunking c = (Chunking) that;
      return mText.toString().equals(c.charSequence().toString()) && mChunks.equals(c.chunkSet());
    }

    @Override
    public int hashCode() {
      return 31 * mText.toString().hashCode() + mChunks.hashCode();
    }
  }
}
