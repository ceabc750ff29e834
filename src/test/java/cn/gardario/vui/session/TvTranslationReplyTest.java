/*
 * Builds a SessionCenter over session.mg and feeds it TV, translation and yellow-page replies that
 * lack a code, a result or numbers, or that carry quotes. It checks the type and answer of each
 * output by index. Each putProtocal must therefore emit exactly one output: one missing or extra
 * output shifts every later index.
 */
package cn.gardario.vui.session;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.gardario.vui.session.logic.ISessionListener;

/** TV, translation and yellow-page replies the server sends without some of their parts, or with quotes in the header. */
@RunWith(RobolectricTestRunner.class)
public class TvTranslationReplyTest {

	@Test
	public void repliesWithoutCodeOrResultAreStillAnswered() throws Exception {
		// Outputs in emission order, parsed as JSON. Invalid JSON fails the test at once.
		final List<JSONObject> outputs = new ArrayList<JSONObject>();
		SessionCenter center = new SessionCenter(new ISessionListener() {
			@Override
			public void outputProtocal(String protocol) {
				try {
					outputs.add(new JSONObject(protocol));
				} catch (Exception e) {
					throw new AssertionError(protocol, e);
				}
			}
		});
		center.init(RuntimeEnvironment.getApplication().getAssets().open("session.mg"));

		// With no code field the type falls back to TALK_SHOW, and the header becomes the answer.
		center.putProtocal("[{\"domain\":\"TV\",\"data\":{\"header\":\"暂无节目信息\"}}]", true);
		assertEquals("TALK_SHOW", outputs.get(0).getString("type"));
		assertEquals("暂无节目信息", outputs.get(0).getJSONObject("data").getString("answer"));

		// When a code is present it becomes the output type, and the header is still the answer.
		center.putProtocal("[{\"domain\":\"TV\",\"code\":\"PROG_SEARCH_RESULT\",\"data\":{\"header\":\"没有找到\"}}]", true);
		assertEquals("PROG_SEARCH_RESULT", outputs.get(1).getString("type"));
		assertEquals("没有找到", outputs.get(1).getJSONObject("data").getString("answer"));

		center.putProtocal("[{\"domain\":\"TRANSLATION\",\"general\":{\"text\":\"抱歉，我还不会翻译\"}}]", true);
		assertEquals("TRANSLATION_SHOW", outputs.get(2).getString("type"));
		assertEquals("抱歉，我还不会翻译", outputs.get(2).getJSONObject("data").getString("answer"));

		// The Java literal \\\" puts \" into the JSON. The answer must come back with plain
		// quotes, so the header cannot be broken by being placed into the output protocol.
		center.putProtocal("[{\"domain\":\"TV\",\"data\":{\"header\":\"暂无\\\"新闻联播\\\"的节目\"}}]", true);
		assertEquals("暂无\"新闻联播\"的节目", outputs.get(3).getJSONObject("data").getString("answer"));

		// yellow pages with no match, or a match without numbers
		center.putProtocal("[{\"domain\":\"YELLOWPAGE\",\"semantic\":{\"intent\":{}}}]", true);
		// An empty intent gives the generic not-found text.
		assertEquals("没有找到你要的号码", outputs.get(4).getJSONObject("data").getString("answer"));
		center.putProtocal("[{\"domain\":\"YELLOWPAGE\",\"semantic\":{\"intent\":{\"contacts\":[{\"name\":\"示例银行\"}]}}}]", true);
		// A contact with a name but no numbers puts that name into the answer, here 示例银行.
		assertEquals("没有找到示例银行的号码", outputs.get(5).getJSONObject("data").getString("answer"));
	}
}
