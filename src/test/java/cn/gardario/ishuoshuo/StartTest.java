/*
 * Robolectric test of the first start, driven through AppHarness. The started MainActivity shows
 * the guide, and the disabled indicator marks the current page; three touch events swipe the pager
 * one page on. Clicking startBtn hides the guide and stores Key_Soft_Version, after which the
 * session shows WELCOME and the function cards, and the last TextToSpeech has spoken WELCOME.
 * Clicking the MUSIC card opens a FunctionShowDialog whose texts hold the card title and an
 * example request.
 */
package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import cn.gardario.ishuoshuo.view.FunctionShowDialog;

/** The first start: the guide pages, startBtn, then the main screen with the welcome answer and the function cards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final String WELCOME = "您好，我是您的语音助手。请点击下方的麦克风说出您的需求，或者点击下面的功能看看我能做什么。";

	@Test
	public void guideThenMainScreenWithCards() throws Exception {
		MainActivity activity = AppHarness.start();
		View guide = activity.findViewById(R.id.guide_view_layout);
		ViewGroup indicators = (ViewGroup) activity.findViewById(R.id.llayout);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertFalse(indicators.getChildAt(0).isEnabled());

		// a quick swipe to the left shows the next page and moves the indicator
		View pager = activity.findViewById(R.id.ScrollLayout);
		// All three events share down time t; x goes 400, 250, 100 over 40 ms, a 300-pixel move to
		// the left.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		// After the swipe the disabled indicator moves from the first to the second.
		assertTrue(indicators.getChildAt(0).isEnabled());
		assertFalse(indicators.getChildAt(1).isEnabled());

		activity.findViewById(R.id.startBtn).performClick();
		AppHarness.settle(1000);
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(activity).getString("Key_Soft_Version", ""));
		List<String> screen = AppHarness.screen(activity);
		// The screen texts are the failure message, so a failed check shows what was on screen.
		assertTrue(screen.toString(), screen.contains(WELCOME) && screen.contains("音乐") && screen.contains("天气"));
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains(WELCOME));

		// The card is found by its view tag inside sessionContainer, not by id.
		activity.findViewById(R.id.sessionContainer).findViewWithTag("MUSIC").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FunctionShowDialog && dialog.isShowing());
		List<String> examples = AppHarness.texts(dialog.getWindow().getDecorView());
		assertTrue(examples.toString(), examples.contains("音乐") && examples.toString().contains("播放一首青花瓷"));
	}
}
