package cn.gardario.vui.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

/** Pinyin fuzzy matching of a spoken name against contact names. */
@RunWith(RobolectricTestRunner.class)
public class PinyinMatcherTest {

	private static List<StringMatchResult> match(PinyinMatcher matcher, String query) throws Exception {
		List<StringMatchResult> result = matcher.findWordsFuzzyMatched(query);
		for (int i = 0; i < 200 && result.isEmpty(); i++) {
			// the tries fill in the background
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			result = matcher.findWordsFuzzyMatched(query);
		}
		return result;
	}

	@Test
	public void similarSoundingNameFindsTheContact() throws Exception {
		PinyinMatcher matcher = new PinyinMatcher(Arrays.asList("张三", "李四", "王小明"));
		List<StringMatchResult> result = match(matcher, "张山");
		assertEquals("张三", result.get(0).term);
		assertTrue(result.get(0).score > 0.8);

		result = match(matcher, "李思");
		assertEquals("李四", result.get(0).term);
		assertTrue(matcher.findWordsFuzzyMatched("赵钱孙").isEmpty());
		assertTrue(matcher.findWordsFuzzyMatched("abc").isEmpty());
	}
}
