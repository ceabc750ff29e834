/*
 * Indexes words by encoded pinyin and answers queries without edit distance. The constructor maps
 * each reading's exact encoding, and each fuzzy variant except the exact one, to the word. A query
 * that is itself a stored word scores 1.0 alone; otherwise each reading's encoding is looked up in
 * the exact map (1.0), then the fuzzy map (0.8). Each name is kept once, at the first score seen.
 */
package cn.gardario.vui.pinyin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimplePinyinMatcher {
	Set<String> dict = new HashSet<String>();
	Map<String, List<String>> exactPinyinMap = new HashMap<String, List<String>>();
	Map<String, List<String>> fuzzyPinyinMap = new HashMap<String, List<String>>();	
	
	public SimplePinyinMatcher(Collection<String> words) {
		for(String word : words) {
			dict.add(word);
			ArrayList<String> pinyinList = HyPinYinHelper.getInstance().computePinYinArray(word);
			for(String pinyin : pinyinList){
				String encode = PinyinEncoder.encodePinyin(pinyin);
				add2Map(exactPinyinMap, encode, word);

				// null when no syllable has a fuzzy partner; each syllable's list includes its own
				// exact code, hence the filter below.
				String fuzzy[] = PinyinEncoder.getFuzzyPinyins(pinyin);
				if(fuzzy == null) continue;
				for(String f : fuzzy) {
					if(!f.equals(encode)) add2Map(fuzzyPinyinMap, f, word);
				}
			}
		}
	}
	
	/**
	 * The same word may be listed twice under one key; queries drop repeats through names.
	 */
	private void add2Map(Map<String, List<String>> map, String pinyin, String word) {
		if(map.containsKey(pinyin)) {
			List<String> list = map.get(pinyin);
			list.add(word);
		}
		else {
			List<String> list = new ArrayList<String>();
			list.add(word);
			map.put(pinyin, list);
		}
	}

	public List<StringMatchResult> findWordsFuzzyMatched(String query) {
		List<StringMatchResult> rs = new ArrayList<StringMatchResult>();
		if(dict.contains(query)) {
			rs.add(new StringMatchResult(query, 1.0));
		}
		else {
			Set<String> names = new HashSet<String>();
			List<String> pinyinList = HyPinYinHelper.getInstance().computePinYinArray(query);			
			for(String pinyin : pinyinList){
				String encode = PinyinEncoder.encodePinyin(pinyin);			
				List<String> same = exactPinyinMap.get(encode);
				if(same != null) {
					for(String name : same) {
						if(!names.contains(name)) {
							names.add(name);
							rs.add(new StringMatchResult(name, 1.0));
						}
					}
				}
				
				// Looks up the query's exact encoding among stored words' fuzzy variants; a name
				// found fuzzily under one reading keeps 0.8 even if a later reading matches it
				// exactly.
				List<String> fuzzys = fuzzyPinyinMap.get(encode);
				if(fuzzys != null) {
					for(String name : fuzzys) {
						if(!names.contains(name)) {
							names.add(name);
							rs.add(new StringMatchResult(name, 0.8));
						}
					}
					
				}
			}			
		}
		
		return rs;
	}
}
