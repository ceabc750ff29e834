/*
 * Drives the app through AppHarness and checks what reaches the speech engine. For engine 0 it
 * reads the system TextToSpeech shadow's spoken list. For engine 1, set through KEY_TTS_ENGINE, it
 * reads the SVTTS log and counts the bytes written to AudioTrack. The icon helper finds a view in
 * the newest answer row, and iconState turns that view into a drawable resource name. until
 * advances the main looper until that name changes to a wanted one, so the tests can follow the
 * playing and stopped states as they happen.
 */
package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import cn.gardario.ishuoshuo.preference.UserPreference;

/** Speaking the answers: MainApplication.playTTS with either engine, the date rewrite, TTS off, the answer's TTS icon. */
@RunWith(RobolectricTestRunner.class)
public class TtsTest {

	/** What the stand-in server answers to 今天几号, as it reaches the engine. */
	private static final String SPOKEN_DATE = "今天是[零一二三四五六七八九]{4}年\\d\\d月\\d\\d日星期.。";

	@Test
	public void systemEngineSpeaksTheRewrittenAnswerAndNothingWhenTtsIsOff() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "今天几号");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		// Only the last spoken text is checked, because earlier entries belong to other answers.
		// The pattern requires the year in digit words, while month and day stay as two digits
		// each.
		assertTrue(spoken.toString(), spoken.get(spoken.size() - 1).matches(SPOKEN_DATE));
		// Once speaking ends, the icon rests on ic_talk_stoped, the state the later taps toggle
		// from.
		assertEquals("ic_talk_stoped", iconState(activity));

		// long press on the icon: TTS off; the next answer is shown, not spoken, and the icon says off
		icon(activity, R.id.imageViewTTSStatus).performLongClick();
		AppHarness.type(activity, "你好");
		assertTrue(AppHarness.screen(activity).contains("你好，我是你的语音助手，有什么可以帮你？"));
		// The spoken list must be unchanged and the same engine instance must still be the latest.
		// So with TTS off, the answer is neither spoken nor given a new engine.
		assertEquals(spoken, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
		assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("ic_talk_off", iconState(activity));

		// a tap turns it on again
		icon(activity, R.id.imageViewTTSStatus).performClick();
		assertEquals("ic_talk_stoped", iconState(activity));
		// The tap must also persist the setting. The default of false means the assertion fails if
		// the key was never written.
		assertTrue(new UserPreference(activity).getBoolean(UserPreference.KEY_ENABLE_TTS, false));
	}

	@Test
	public void offlineEngineSpeaksTheRewrittenAnswerAndATapCancelsIt() throws Exception {
		// Committed before AppHarness.start so the engine choice is already stored when the app
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(UserPreference.KEY_TTS_ENGINE, 1).commit();
		MainActivity activity = AppHarness.start();
		final long[] bytes = {0};
		// Adds up every byte written to any AudioTrack. The one-element array gives the lambda a
		// total it can change.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes[0] += data.length);
		((EditText) activity.findViewById(R.id.editTextMessage)).setText("今天几号");
		activity.findViewById(R.id.bottonSend).performClick();
		// until records each icon change after the send. The last two recorded states must be
		// playing, then stopped.
		List<String> states = until(activity, "ic_talk_stoped");
		assertEquals("[tts_status_playing, ic_talk_stoped]", states.subList(states.size() - 2, states.size()).toString());
		List<ShadowLog.LogItem> given = ShadowLog.getLogsForTag("SVTTS");
		// The text given to the offline engine is read from the last log line tagged SVTTS.
		assertTrue(given.get(given.size() - 1).msg, given.get(given.size() - 1).msg.matches(SPOKEN_DATE));
		long played = bytes[0];
		assertTrue(played > 0);

		// a tap on the icon speaks the answer again, a second one cancels it
		icon(activity, R.id.imageViewTTSStatus).performClick();
		until(activity, "tts_status_playing");
		// This second tap comes while the answer is playing and cancels it. The only state seen
		// after it is stopped.
		icon(activity, R.id.imageViewTTSStatus).performClick();
		assertEquals("[ic_talk_stoped]", until(activity, "ic_talk_stoped").toString());
		AppHarness.settle(200);
		long after = bytes[0];
		AppHarness.settle(1000);
		// The byte total is read after a 200 ms settle and again a second later. Equal values show
		// that no audio is written after the cancel.
		assertEquals(after, bytes[0]);
	}

	@Test
	public void datesAreSpokenWithTheirYearInWords() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// Each date has its year turned into digit words plus 年. Month and day keep their digits,
		// and the surrounding text, including 共4天, stays as it is.
		app.playTTS("出发2013-12-30，返回2014-01-02，共4天");
		AppHarness.settle(100);
		assertEquals("出发二零一三年12月30日，返回二零一四年01月02日，共4天",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	/** The states the last answer's TTS icon shows until it has changed and shows state (at most 30 s). */
	private static List<String> until(Activity activity, String state) throws InterruptedException {
		List<String> states = new ArrayList<String>();
		// A state is recorded only when it differs from the one before it. Repeated polls of an
		// unchanged icon therefore add nothing.
		String first = iconState(activity);
		// The deadline is 30 s in nanoseconds. On timeout, the states seen so far are returned and
		// the caller's assertions fail.
		long deadline = System.nanoTime() + 30000000000L;
		while (System.nanoTime() < deadline) {
			// Advances the paused main looper by 50 ms so posted UI updates run. The sleep at the
			// end of the loop gives background threads time to move.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			String now = iconState(activity);
			if (!now.equals(states.isEmpty() ? first : states.get(states.size() - 1))) {
				states.add(now);
			}
			// The wait ends only after at least one change. A wanted state that is already showing
			// at the start does not end it.
			if (!states.isEmpty() && now.equals(state)) {
				break;
			}
			Thread.sleep(10);
		}
		return states;
	}

	private static String iconState(Activity activity) {
		// A visible buffering view takes precedence over the status drawable.
		if (icon(activity, R.id.imageViewBuffering).getVisibility() == View.VISIBLE) {
			return "tts_status_buffering";
		}
		ImageView icon = icon(activity, R.id.imageViewTTSStatus);
		// Maps the drawable back to the resource it was created from, for example ic_talk_off.
		return activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** The view id of the last answer in the session container. */
	private static ImageView icon(Activity activity, int id) {
		// The container's first child holds the message rows. Walking them from the end returns
		// the view from the newest row that has this id, or null if no row has it.
		ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sessionContainer)).getChildAt(0);
		for (int i = list.getChildCount() - 1; i >= 0; i--) {
			View view = list.getChildAt(i).findViewById(id);
			if (view != null) {
				return (ImageView) view;
			}
		}
		return null;
	}
}
