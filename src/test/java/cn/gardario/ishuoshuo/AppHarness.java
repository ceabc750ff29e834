package cn.gardario.ishuoshuo;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.gardario.ishuoshuo.service.talk.TalkService;
import cn.gardario.asr.mix.pro.USCMixRecognizer;
import cn.gardario.standin.StandinSettings;

/** The host's part shared by the tests and the start command: what Android does around the app. */
public class AppHarness {

	/** Points the app's settings at the stand-in servers on 127.0.0.1. */
	public static void useStandins(Application app) throws Exception {
		StandinSettings.apply(app);
	}

	/** Creates TalkService and hands its binder to the connections bound to it, as Android does. */
	public static TalkService bindTalkService(Application app) {
		ServiceController<TalkService> controller = Robolectric.buildService(TalkService.class).create();
		TalkService service = controller.get();
		Intent intent = new Intent(app, TalkService.class);
		IBinder binder = service.onBind(intent);
		ComponentName name = new ComponentName(app, TalkService.class);
		for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
			connection.onServiceConnected(name, binder);
		}
		settle(2000);
		return service;
	}

	/** The words the speaker says next, heard through the speech stand-ins. */
	public static void say(String words) {
		USCMixRecognizer.say(words);
	}

	private static TextToSpeech sInitedTts = null;

	/** Runs the main looper until nothing has changed for a while (background work posts back to it). */
	public static void settle(long quietMs) {
		long deadline = System.currentTimeMillis() + 20000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < deadline) {
			// the system's TTS service reports that the engine is ready
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts != null && tts != sInitedTts && shadowOf(tts).getOnInitListener() != null) {
				sInitedTts = tts;
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (busy) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > quietMs) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The texts a view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
