package cn.gardario.ishuoshuo;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import cn.gardario.ishuoshuo.media.MusicPlaybackService;
import cn.gardario.ishuoshuo.service.talk.TalkService;
import cn.gardario.asr.mix.pro.USCMixRecognizer;
import cn.gardario.standin.StandinSettings;

/** The host's part shared by the tests and the start command: what Android does around the app. */
public class AppHarness {

	/** Starts the app as Android would: settings at the stand-ins, TalkService bound, MainActivity shown. */
	public static MainActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		useStandins(app);
		bindTalkService(app);
		serveMusicService(app);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(1500);
		return activity;
	}

	/** Types a line into editTextMessage and sends it with bottonSend, then lets the app answer. */
	public static void type(Activity activity, String line) {
		((EditText) activity.findViewById(R.id.editTextMessage)).setText(line);
		activity.findViewById(R.id.bottonSend).performClick();
		settle(1500);
	}

	/** The texts the session container shows. */
	public static List<String> screen(Activity activity) {
		return texts(activity.findViewById(R.id.sessionContainer));
	}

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

	/**
	 * Android's part of music playback: binding MusicPlaybackService hands over its binder, and the
	 * device's MediaPlayer plays any source it is given (a three-minute track, prepared after 200 ms).
	 */
	public static void serveMusicService(Application app) {
		MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
		Intent intent = new Intent(app, MusicPlaybackService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, MusicPlaybackService.class), service.onBind(intent));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 200));
	}

	/** The device's location: what its GPS reports from now on. */
	public static void setFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(manager).simulateLocation(fix);
	}

	/** The words the speaker says next, heard through the speech stand-ins. */
	public static void say(String words) {
		USCMixRecognizer.say(words);
	}

	private static TextToSpeech sInitedTts = null;

	/**
	 * Runs the main looper in step with real time (background work posts back to it) until what the
	 * windows show and what TTS spoke have not changed for quietMs.
	 */
	public static void settle(long quietMs) {
		long deadline = System.currentTimeMillis() + 20000;
		long quietSince = System.currentTimeMillis();
		String last = null;
		while (System.currentTimeMillis() < deadline) {
			// the system's TTS service reports that the engine is ready
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts != null && tts != sInitedTts && shadowOf(tts).getOnInitListener() != null) {
				sInitedTts = tts;
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			StringBuilder state = new StringBuilder();
			for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
				state.append(texts(root));
			}
			state.append(tts == null ? 0 : shadowOf(tts).getSpokenTextList().size());
			if (!state.toString().equals(last)) {
				last = state.toString();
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
