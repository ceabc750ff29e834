/*
 * Looks up Chinese words by pinyin using weighted edit distance. The constructor starts a
 * background task that strips each word to its CJK characters, encodes every pinyin reading with
 * PinyinEncoder, records the word's code count and files the entry into one of ten tries by that
 * count. A query is encoded the same way and chunked against every non-empty trie, with looser
 * limits for tries of longer words. Each hit's distance is lowered for extra codes, turned into a
 * confidence, sorted and cut at a score level. Loading and chunk share the matcher's lock.
 */
package cn.gardario.vui.pinyin;

import android.os.AsyncTask;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.fuzzymatch.ApproxDictionaryChunker;
import cn.gardario.vui.fuzzymatch.Chunk;
import cn.gardario.vui.fuzzymatch.Chunking;
import cn.gardario.vui.fuzzymatch.DictionaryEntry;
import cn.gardario.vui.fuzzymatch.IndoEuropeanTokenizerFactory;
import cn.gardario.vui.fuzzymatch.TokenizerFactory;
import cn.gardario.vui.fuzzymatch.TrieDictionary;
import cn.gardario.vui.util.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PinyinMatcher {
    public static final String TAG = "PinyinMatcher";
    private static final boolean DEBUG_PRINT_LOG = false;
    /**
     * Weights passed to PinyinEditDistance; NORMAL_CHAR_WEIGHT minus SUB_CHAR_WEIGHT, -0.875, is
     * also the per-code adjustment for a match longer than the query.
     */
    private static final double SUB_CHAR_WEIGHT = -0.125;
    private static final double LATIN_CHAR_WEIGHT = -0.5;
    private static final double NORMAL_CHAR_WEIGHT = -1.0;
    private static final double FUZZY_PAIR_WEIGHT = -0.25;
    /**
     * Public and writable, but the three derived fields below are fixed from 2.5 at construction;
     * later changes reach only the cutoff and conversion in findWordsFuzzyMatched and the limits
     * in configChunker.
     */
    public double DISTANCE_THRESHOLD = 2.5;
    /**
     * With 2.5 these give 0.3, 0.4 and 0.7; 0.7 is the starting cutoff in findWordsFuzzyMatched.
     */
    private final double MAX_FUZZY_DEDUCT = 0.75 / DISTANCE_THRESHOLD;
    private final double CHAR_DIST_DEDUCT = 1.0 / DISTANCE_THRESHOLD;
    public final double HIGH_CONFIDENCE = 1 - MAX_FUZZY_DEDUCT;

    private static final double CONFIDENCE_RATIO = 1.0;
    private static final int DICT_MAX = 9;

    private final TrieDictionary<String> _dict;
    private final TokenizerFactory _tf;
    private final PinyinEditDistance _ped;

    /**
     * Slots 0 to 8 hold words with exactly that many codes, slot 9 those with 9 or more; a slot is
     * created by getDictionary on first use and is null until then.
     */
    private TrieDictionary<String>[] _dictMap;
    /**
     * Code count per stripped word; with several readings the last one loaded wins.
     */
    private final ConcurrentHashMap<String, Integer> _hashPinyinCount;

    private Collection<String> mWords;

    @SuppressWarnings("unchecked")
    public PinyinMatcher(Collection<String> words) {
        _dict = new TrieDictionary<String>();
        _tf = IndoEuropeanTokenizerFactory.INSTANCE;
        _ped = new PinyinEditDistance(FUZZY_PAIR_WEIGHT, NORMAL_CHAR_WEIGHT, SUB_CHAR_WEIGHT, LATIN_CHAR_WEIGHT);

        _dictMap = (TrieDictionary<String>[]) new TrieDictionary<?>[DICT_MAX + 1];
        _hashPinyinCount = new ConcurrentHashMap<String, Integer>();

        // Returns before loading ends, so a query made meanwhile sees only words already inserted.
        new AsyncDataPinYinTask(words).execute();
    }

    /**
     * 通过模糊匹配拼音查询字串query，
     */
    public List<StringMatchResult> findWordsFuzzyMatched(String query) {
        return findWordsFuzzyMatched(query, true, 5);
    }

    /**
     * @param query  用户查询的中文汉字字符串
     * @param highestLevelOnly 是否只输出最高等级的几个字符串，不在同一级别的字串不输出
     * @param maxResultNum 返回的字串集合中包含的字串的最多个数
     */
    public List<StringMatchResult> findWordsFuzzyMatched(String query, boolean highestLevelOnly,
                                                         int maxResultNum) {
        List<StringMatchResult> result = new ArrayList<StringMatchResult>();
        // Keeps only U+4E00 to U+9FA5, the same stripping the loader applies, so query and stored
        // names compare alike; a query with none of these returns an empty list.
        String queryWord = query.replaceAll("[^\u4e00-\u9fa5]", "");
        if(queryWord == null || queryWord.equals("")){
            return result;
        }
        List<String> pinyinList = HyPinYinHelper.getInstance().computePinYinArray(queryWord);
        for(String str : pinyinList){
            System.out.println("....:"+str);
        }
        List<StringMatchResult> termScorelist = new ArrayList<StringMatchResult>();

        log("query's pinyin list: " + pinyinList + " of " + queryWord);

        // configChunker sets a slot's trie and limit on this chunker before each chunk call, so
        // searches run on loaded slots.
        ApproxDictionaryChunker chunker = new ApproxDictionaryChunker(_dict, _tf, _ped, DISTANCE_THRESHOLD);
        String match;
        double score;
        for (String pinyin : pinyinList) {
            pinyin = PinyinEncoder.encodePinyin(pinyin);
            log("before chunking pinyin: " + pinyin);
            Set<Chunk> chunkSet = chunk(chunker, pinyin);
            log("after chunking");
            int lenQuery = pinyinCountOf(pinyin);
            for (Chunk chunk : chunkSet) {
                match = chunk.type();
                score = chunk.score();
                log(match + " @ " + score);

                // match is the word key the loader used for _hashPinyinCount.
                int len = _hashPinyinCount.get(match);
                if (lenQuery < len) {// if user query is a substring of pinyin of match
                    // Example: a 4-code query, a 6-code word at distance 2.0 becomes 2.0 - 1.75 =
                    // 0.25.
                    score += (len - lenQuery) * (NORMAL_CHAR_WEIGHT - SUB_CHAR_WEIGHT);
                    log("after sub-string adjust: " + score);
                }

                if (score < DISTANCE_THRESHOLD) {
                    // 0.25 becomes 1 - 0.25/2.5 = 0.9; a distance below zero gives a score above
                    // 1.
                    score = 1.0 - 1.0 * score / DISTANCE_THRESHOLD;
                    termScorelist.add(new StringMatchResult(match, score));
                }
            }
        }

        // Highest score first; Collections.sort is stable, so ties keep their order.
        Collections.sort(termScorelist, new Comparator<StringMatchResult>() {
            @Override
            public int compare(StringMatchResult lhs, StringMatchResult rhs) {
                return (lhs.score > rhs.score) ? -1
                        : ((lhs.score < rhs.score) ? 1 : 0);
            }
        });

        // In highest-level mode the cutoff drops by 0.4 until the top score reaches it: a top of
        // 0.5 gives 0.3; otherwise it stays 0.7.
        double threshold = 1 - MAX_FUZZY_DEDUCT;
        // FIXME 根据实际测试结果调整HIH_CONFIDENCE等数值
        if (highestLevelOnly && termScorelist.size() > 0) {
            double highValue = termScorelist.get(0).score;
            while (highValue < threshold) {
                threshold -= CHAR_DIST_DEDUCT;
            }

        }
        // The list is sorted, so the first score under the cutoff ends the scan; a word found
        // again through another reading or slot is skipped, keeping its best score.
        for (StringMatchResult termScore : termScorelist) {
            if (isContained(result, termScore.term)) {
                continue;
            }
            if ((termScore.score >= threshold)) {
                result.add(termScore);
                if(result.size() >= maxResultNum){
                    return result;
                }
            } else
                break;
        }

        return result;
    }

    /**
     * 判断中文汉字字段term是否已经包含在结果列表result中
     */
    private boolean isContained(List<StringMatchResult> result, String term) {
        boolean result_boolean = false;
        for(StringMatchResult matchResult:result) {
            if(matchResult.term.equalsIgnoreCase(term)){
                result_boolean = true;
                break;
            }
        }
        return result_boolean;
    }

    /**
     * Counts chars in PinyinEncoder's encoded range, which covers initial and vowel codes alike,
     * so "zhang san" gives 4; unencoded characters are not counted.
     */
    public int pinyinCountOf(String pinyin) {
        int count = 0;
        for (int i = 0; i < pinyin.length(); ++i) {
            if (PinyinEncoder.isHanyuChar(pinyin.charAt(i))) {
                ++count;
            }
        }
        return count;
    }

    private TrieDictionary<String> getDictionary(int dictId, boolean autoCreate) {
        // Negative ids and ids of 9 or more go to slot 9; with autoCreate false an empty slot
        // yields null.
        if (dictId < 0 || dictId >= DICT_MAX) {
            dictId = DICT_MAX;
        }
        TrieDictionary<String> ret = _dictMap[dictId];
        if (ret == null && autoCreate) {
            ret = new TrieDictionary<String>();
            _dictMap[dictId] = ret;
        }
        return ret;
    }

    private boolean configChunker(ApproxDictionaryChunker chunker, int query, int index) {
        boolean ret = false;
        TrieDictionary<String> tdic = _dictMap[index];
        if (tdic != null) {
            // query is the encoded query's length in chars. Slots up to it use 2.5; each slot
            // beyond adds 0.25, so a 4-char query reaches 3.5 in slot 8, leaving room for the
            // shortening adjustment later. An empty slot returns false and is skipped.
            double maxDistance = (index <= query) ? DISTANCE_THRESHOLD :
                    ((DISTANCE_THRESHOLD - ((index - query) * NORMAL_CHAR_WEIGHT) * CONFIDENCE_RATIO / (4.0)));
            chunker.setMaxDistance(maxDistance);
            chunker.setDictionary(tdic);
            ret = true;
        }
        return ret;
    }

    /**
     * match input with words in dictionary
     * use approximated matching method
     */
    private synchronized Set<Chunk> chunk(ApproxDictionaryChunker chunker, String query) {
        // Insertion order keeps chunks grouped by slot, shortest words first. The loader adds to
        // the tries under the same lock.
        Set<Chunk> ret = new LinkedHashSet<Chunk>();
        int len = query.length();

        Chunking chunking;
        for (int i = 0; i <= DICT_MAX; i++) {
            if (configChunker(chunker, len, i)) {
                chunking = chunker.chunk(query);
                ret.addAll(chunking.chunkSet());
            }
        }

        return ret;
    }

    private static void log(String msg) {
    }

    private class AsyncDataPinYinTask extends AsyncTask<String, Integer, String> {
        public AsyncDataPinYinTask(Collection<String> words) {
            // Stores the words in the matcher's mWords, which doInBackground iterates; execute
            // passes no params and none are read.
            mWords = words;
        }

        @Override
        protected String doInBackground(String... params) {
            String pinyin, hanziWord;

            LogUtil.i(TAG, "start PinyinMatcher>>>>>startTime=" + MathUtil.getNowTime());
            for (String word : mWords) {
                hanziWord = word.replaceAll("[^\u4e00-\u9fa5]", "");
                if (hanziWord == null || hanziWord.equals("")) {
                    continue;
                }

                ArrayList<String> pylist = HyPinYinHelper.getInstance().computePinYinArray(hanziWord);
                for (String pylistItem : pylist) {
                    pinyin = PinyinEncoder.encodePinyin(pylistItem);
                    int count = pinyinCountOf(pinyin);
                    // Stored before the entry enters a trie, so any word a search can return
                    // already has a count.
                    _hashPinyinCount.put(hanziWord, count);

                    DictionaryEntry<String> entry = new DictionaryEntry<String>(pinyin, hanziWord);
                    // Same monitor chunk synchronizes on, so creating a slot or inserting into it
                    // never overlaps a search.
                    synchronized (PinyinMatcher.this) {
                        TrieDictionary<String> dict = getDictionary(count, true);
                        dict.addEntry(entry);
                    }
                }
            }
            LogUtil.i(TAG, "end PinyinMatcher>>>>>endTime=" + MathUtil.getNowTime());
            return null;
        }
    }
}
