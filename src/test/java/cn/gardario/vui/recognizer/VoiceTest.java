package cn.gardario.vui.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.media.AudioRecord;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import cn.gardario.ishuoshuo.AppHarness;
import cn.gardario.ishuoshuo.MainActivity;
import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.preference.PrivatePreference;
import cn.gardario.preference.RecognizerPreference;

/**
 * A spoken request through the microphone with each recognizer_type: the recording (volume, VAD),
 * the engine, the answer on screen; silence, stop and cancel; the WAV file in recording_folder.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	private MainActivity mActivity;

	/** Stores the settings (key, value, ...) and starts the app. */
	private void start(String... settings) throws Exception {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < settings.length; i += 2) {
			editor.putString(settings[i], settings[i + 1]);
		}
		editor.commit();
		mActivity = AppHarness.start();
	}

	/** The recognizer settings live in static fields; the next test starts as a fresh process would. */
	@After
	public void resetRecognizerSettings() {
		RecognizerPreference.RECOGNIZER_TYPE = RecognizerPreference.RECOGNIZER_TYPE_MIX;
		RecognizerPreference.RECORDING_FOLDER = "";
		RecognizerPreference.VAD_TIMEOUT_BEFORE_TALK = 3000;
	}

	/** Says the words, presses the microphone and lets the app answer (the VAD ends the recording). */
	private List<String> speak(String words) {
		AppHarness.say(words);
		mic();
		AppHarness.settle(1500);
		return AppHarness.screen(mActivity);
	}

	private void mic() {
		mActivity.findViewById(R.id.btnMic).performClick();
	}

	private boolean shown(int id) {
		return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void runFor(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void mixEngineFallsBackOnline_andRecordsWav() throws Exception {
		File folder = Files.createTempDirectory("recording").toFile();
		start("recognizer_type", "RECOGNIZER_TYPE_MIX", "recording_folder", folder.getPath());
		// not in the offline grammar: the online result answers
		List<String> screen = speak("今天北京天气怎么样");
		assertTrue(screen.toString(), screen.contains("北京今天多云，-5℃到5℃，北风3级"));

		File[] files = folder.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".wav"));
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		try (RandomAccessFile in = new RandomAccessFile(files[0], "r")) {
			in.readFully(header.array());
		}
		long length = files[0].length();
		assertEquals("RIFF", new String(header.array(), 0, 4, "US-ASCII"));
		assertEquals(length - 8, header.getInt(4));
		assertEquals("WAVEfmt ", new String(header.array(), 8, 8, "US-ASCII"));
		assertEquals(1, header.getShort(22));
		assertEquals(16000, header.getInt(24));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(header.array(), 36, 4, "US-ASCII"));
		assertEquals(length - 44, header.getInt(40));
		// the whole recording: the 2.25 s voice and the tail of silence the VAD waited for
		assertTrue(String.valueOf(length), length > 32000 * 3);
	}

	@Test
	public void uscEngineSendsTheAudioToTheSpeechServer() throws Exception {
		start("recognizer_type", "RECOGNIZER_TYPE_USC");
		List<String> screen = speak("你好");
		assertTrue(screen.toString(), screen.contains("你好"));
		// the semantic server's answer, not the offline grammar's
		assertTrue(screen.toString(), screen.contains("你好，我是你的语音助手，有什么可以帮你？"));
	}

	@Test
	public void fixEngineMatchesTheCompiledGrammar() throws Exception {
		AppHarness.addContact("李四", "13816000001");
		start("recognizer_type", "RECOGNIZER_TYPE_FIX");

		// not in the grammar: the offline no-result answer
		List<String> screen = speak("今天北京天气怎么样");
		assertEquals("对不起，我不明白你说的意思，如果有网络的话，我会表现的比现在更好哦！", screen.get(screen.size() - 1));
		screen = speak("请打电话给李四");
		assertTrue(screen.toString(), screen.contains("请打电话给李四"));
		assertTrue(screen.toString(), screen.contains("13816000001"));
	}

	@Test
	public void silenceEndsAtTheVadTimeoutWithNoSpeech() throws Exception {
		start("recognizer_type", "RECOGNIZER_TYPE_USC", "vad_timeout_before_talk", "1000");
		// nobody taps: the VAD ends the recording
		List<String> screen = speak("");
		assertEquals("您说的太少了，请再说一遍", screen.get(screen.size() - 1));
		assertFalse(shown(R.id.imageViewRecognize));
	}

	@Test
	public void microphoneListensShowsVolumeStopsAndCancels() throws Exception {
		start("recognizer_type", "RECOGNIZER_TYPE_MIX");
		PrivatePreference.mRecordingVoiceVolumn = 0;
		AppHarness.say("你好");
		mic();
		for (int i = 0; i < 100 && PrivatePreference.mRecordingVoiceVolumn == 0; i++) {
			runFor(20);
		}
		assertTrue(shown(R.id.micSoundRender));
		assertTrue(PrivatePreference.mRecordingVoiceVolumn > 0);
		// stopped by hand before the VAD would end it
		mic();
		assertTrue(shown(R.id.imageViewRecognize));
		AppHarness.settle(1500);
		List<String> screen = AppHarness.screen(mActivity);
		assertEquals("你好，有什么可以帮您？", screen.get(screen.size() - 1));

		// a tap while waiting cancels: no answer comes
		mic();
		runFor(300);
		mic();
		mic();
		assertEquals("您取消了录音，请点击麦克风重新录音", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(R.id.micSoundRender) || shown(R.id.imageViewRecognize));
		AppHarness.settle(1500);
		assertEquals(screen, AppHarness.screen(mActivity));
	}

	/** A microphone the app may not open: the recorder's constructor throws, as without the record permission. */
	@Implements(AudioRecord.class)
	public static class RefusedMicrophone {
		@Implementation
		protected void __constructor__(int source, int rate, int channels, int format, int size) {
			throw new SecurityException("no RECORD_AUDIO");
		}
	}

	@Test
	@Config(shadows = RefusedMicrophone.class)
	public void microphoneThatCannotBeOpenedEndsTheTalk() throws Exception {
		start("recognizer_type", "RECOGNIZER_TYPE_USC");
		// the recording fails: the talk ends with the error, the microphone no longer listens
		List<String> screen = speak("你好");
		assertEquals("服务器识别异常", screen.get(screen.size() - 1));
		assertFalse(shown(R.id.micSoundRender));
	}
}
