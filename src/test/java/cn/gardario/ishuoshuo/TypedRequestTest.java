/*
 * Types 你好 and checks that the request and the answer both appear on screen and that the answer is
 * among the texts given to the system speech engine. It then types an empty request. That must
 * raise the 输入的内容不能为空 toast and leave the screen list as it was.
 */
package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** A typed request end to end: editTextMessage, bottonSend, TalkService, the semantic server, the screen, TTS. */
@RunWith(RobolectricTestRunner.class)
public class TypedRequestTest {

	@Test
	public void typedRequestIsAnsweredOnScreenAndSpoken() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "你好");
		List<String> screen = AppHarness.screen(activity);
		String answer = "你好，我是你的语音助手，有什么可以帮你？";
		assertTrue(screen.toString(), screen.contains("你好"));
		assertTrue(screen.toString(), screen.contains(answer));
		assertTrue(Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains(answer));

		AppHarness.type(activity, "");
		assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());
		// Comparing the whole list shows that the empty input added no row.
		assertEquals(screen, AppHarness.screen(activity));
	}
}
