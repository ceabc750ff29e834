/*
 * Builds a PinyinMatcher over four names and reads fuzzy match scores. match first waits until the
 * known name 李四 is found, then maps each matched term to its score for the query. The tests
 * compare those scores with TimeoutPreference.FUZZYMATCHSCORE and with one another. The last test
 * calls SimplePinyinMatcher directly.
 */
package cn.gardario.vui.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;
import cn.gardario.preference.TimeoutPreference;

/** Contact names found by how they sound; ContactDataModel keeps matches scoring above TimeoutPreference.FUZZYMATCHSCORE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NameSoundMatchTest {

	private static Map<String, Double> match(String query) throws InterruptedException {
		PinyinMatcher matcher = new PinyinMatcher(Arrays.asList("张三", "张珊", "李四", "刘德华"));
		List<StringMatchResult> results = matcher.findWordsFuzzyMatched("李四");
		// Retries up to 100 times, 20 ms apart, which is about 2 s. If results are still empty,
		// the query runs anyway and the assertions fail.
		for (int i = 0; i < 100 && results.isEmpty(); i++) {
			Thread.sleep(20); // the words are spelled on a background task
			results = matcher.findWordsFuzzyMatched("李四");
		}
		Map<String, Double> scores = new HashMap<String, Double>();
		for (StringMatchResult r : matcher.findWordsFuzzyMatched(query)) {
			scores.put(r.term, r.score);
		}
		return scores;
	}

	@Test
	public void sameSoundMatchesEveryNameThatSoundsSo() throws Exception {
		Map<String, Double> scores = match("张姗");
		// Both names that sound like 张姗 must match, and 李四 and 刘德华 must not.
		assertEquals(scores.toString(), 2, scores.size());
		assertTrue(scores.get("张三") > TimeoutPreference.FUZZYMATCHSCORE && scores.get("张珊") > TimeoutPreference.FUZZYMATCHSCORE);
	}

	@Test
	public void similarInitialMatchesBelowTheSameSound() throws Exception {
		Map<String, Double> scores = match("牛德华");
		assertEquals(scores.toString(), 1, scores.size());
		// 牛德华 differs from 刘德华 in its first initial. It must still pass the threshold but score
		// below 刘得华, which sounds the same as 刘德华.
		assertTrue(scores.get("刘德华") > TimeoutPreference.FUZZYMATCHSCORE && scores.get("刘德华") < match("刘得华").get("刘德华"));
	}

	@Test
	public void nameWithASpaceSoundsLikeTheNameWithout() {
		List<StringMatchResult> results = new SimplePinyinMatcher(Arrays.asList("张 三")).findWordsFuzzyMatched("张三");
		// Only the first result is checked.
		assertEquals("张 三", results.get(0).term);
	}
}
