package cn.gardario.ishuoshuo;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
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

	/** The TalkService the last start created. */
	public static TalkService talkService = null;
	/** The MainActivity the last start launched. */
	public static ActivityController<MainActivity> main = null;
	/** The services the last start created, by class name. */
	public static final Map<String, Service> services = new HashMap<String, Service>();

	/**
	 * Starts the app as the launcher does: settings at the stand-ins, the phone's stores in place,
	 * MainActivity shown first; it binds TalkService, which Android then creates.
	 */
	public static MainActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		useStandins(app);
		useMicrophone();
		usePhone(app);
		services.clear();
		serveMusicService(app);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		talkService = bindTalkService(app);
		settle(1500);
		return main.get();
	}

	/** The phone around the app: its contacts and SMS stores, and the media volume at a middle level. */
	public static void usePhone(Application app) {
		ContentResolver resolver = app.getContentResolver();
		if (resolver.acquireContentProviderClient(ContactsContract.AUTHORITY) == null) {
			Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		}
		if (resolver.acquireContentProviderClient("sms") == null) {
			Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		}
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
	}

	/** Adds a contact with its numbers to the phone's contacts. */
	public static void addContact(String name, String... numbers) {
		Application app = RuntimeEnvironment.getApplication();
		usePhone(app);
		ContentResolver resolver = app.getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		long id = Long.parseLong(resolver.insert(Contacts.CONTENT_URI, contact).getLastPathSegment());
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.NUMBER, number);
			resolver.insert(Phone.CONTENT_URI, phone);
		}
	}

	/** An SMS that arrives: stored in the inbox, unread, as the phone stores it. */
	public static Uri addSms(String address, String body) {
		Application app = RuntimeEnvironment.getApplication();
		usePhone(app);
		ContentValues sms = new ContentValues();
		sms.put("address", address);
		sms.put("body", body);
		sms.put("date", System.currentTimeMillis());
		return app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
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
		TalkService service = Robolectric.buildService(TalkService.class).create().get();
		services.put(TalkService.class.getName(), service);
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
		services.put(MusicPlaybackService.class.getName(), service);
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

	/**
	 * The words the speaker says next: the microphone's next recording hears a voice as long as
	 * the words, and the speech stand-ins take the words as what was said.
	 */
	public static void say(String words) {
		USCMixRecognizer.say(words);
		synchronized (AppHarness.class) {
			sVoice = voice(words.replaceAll("[\\s\\p{P}]", "").length());
		}
		useMicrophone();
	}

	private static byte[] sVoice = null;
	private static volatile long sHeard = 0;
	private static final Map<AudioRecord, Microphone> sMicrophones = Collections
			.synchronizedMap(new WeakHashMap<AudioRecord, Microphone>());

	/**
	 * The device's microphone: each recording hears what was said before it started, then silence.
	 * While a recording that someone spoke into goes on, settle waits for it.
	 */
	public static void useMicrophone() {
		ShadowAudioRecord.setSourceProvider(record -> sMicrophones.computeIfAbsent(record, r -> {
			synchronized (AppHarness.class) {
				Microphone microphone = new Microphone(sVoice);
				sVoice = null;
				return microphone;
			}
		}));
	}

	/** 16 kHz mono 16-bit PCM: a voiced sound of 250 ms per syllable. */
	private static byte[] voice(int syllables) {
		int samples = syllables * 4000;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			double t = i / 16000.0;
			double envelope = Math.sin(Math.PI * (i % 4000) / 4000.0);
			double wave = Math.sin(2 * Math.PI * 150 * t) + 0.5 * Math.sin(2 * Math.PI * 300 * t)
					+ 0.3 * Math.sin(2 * Math.PI * 450 * t);
			int s = (int) (6000 * envelope * wave);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	/** Hands out its sound in real time, as a microphone does (32 000 bytes a second). */
	private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final byte[] sound;
		private final boolean spoken;
		private long position = 0;
		private long startTime = 0;

		Microphone(byte[] sound) {
			this.spoken = sound != null;
			this.sound = spoken ? sound : new byte[0];
		}

		@Override
		public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			long wait = (position + size) / 32 - (System.currentTimeMillis() - startTime);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					return 0;
				}
			}
			for (int i = 0; i < size; i++) {
				data[offset + i] = position + i < sound.length ? sound[(int) (position + i)] : 0;
			}
			position += size;
			if (spoken) {
				sHeard += size;
			}
			return size;
		}
	}

	private static TextToSpeech sInitedTts = null;

	/** The system's TTS service reports that the app's newest engine is ready; returns that engine. */
	public static TextToSpeech initTts() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts != null && tts != sInitedTts && shadowOf(tts).getOnInitListener() != null) {
			sInitedTts = tts;
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		return tts;
	}

	/** How much voice the microphone has heard so far. */
	public static long heard() {
		return sHeard;
	}

	/**
	 * Runs the main looper in step with real time (background work posts back to it) until what the
	 * windows show, what TTS spoke and what the microphone heard have not changed for quietMs.
	 */
	public static void settle(long quietMs) {
		long deadline = System.currentTimeMillis() + 20000;
		long quietSince = System.currentTimeMillis();
		String last = null;
		while (System.currentTimeMillis() < deadline) {
			TextToSpeech tts = initTts();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			StringBuilder state = new StringBuilder();
			for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
				state.append(texts(root));
			}
			state.append(tts == null ? 0 : shadowOf(tts).getSpokenTextList().size()).append(sHeard);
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
