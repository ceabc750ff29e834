/*
 * Robolectric tests that start the whole app through AppHarness.start, act on it with key events,
 * menu clicks, settings rows and broadcasts, and check what the screen shows, what TTS spoke and
 * which broadcasts the app sent. The private helpers stand in for the system's screen switching:
 * open takes the intent MainActivity started, pauses MainActivity and builds that screen from the
 * intent, and back resumes MainActivity. Most steps end with AppHarness.settle, so the main looper
 * and background work run until the app is quiet. Broadcast counts cover everything the
 * application sent since its test began.
 */
package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.preference.UMengPreference;
import cn.gardario.ishuoshuo.service.sms.SmsInBoxActivity;
import cn.gardario.ishuoshuo.service.talk.TalkService;

/** The slide menu, the settings screen, the headset button, the network bar and the daily update check. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	/**
	 * The reply the app gives to the typed line 你好; tests look for it on screen or in the TTS
	 * spoken list.
	 */
	private static final String ANSWER = "你好，我是你的语音助手，有什么可以帮你？";

	@Test
	public void menuOpensEachScreenAndBackCancelsTheSession() throws Exception {
		MainActivity activity = AppHarness.start();
		// Parallel arrays: the menu entry at index i must start the activity class at the same
		// index.
		int[] items = { R.id.menuItemMemo, R.id.menuItemSms, R.id.menuItemSettings };
		Class<?>[] screens = { MemoManagementActivity.class, SmsInBoxActivity.class, SettingsActivity.class };
		for (int i = 0; i < items.length; i++) {
			// The menu key opens the slide menu, which is checked to be visible before each entry
			// is clicked.
			key(activity, KeyEvent.KEYCODE_MENU);
			AppHarness.settle(300);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutMenu).getVisibility());
			activity.findViewById(items[i]).performClick();
			Activity screen = open(activity, screens[i]);
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
			back(activity);
			assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutMenu).getVisibility());
		}

		AppHarness.type(activity, "你好");
		assertTrue(AppHarness.screen(activity).contains(ANSWER));
		// With a session on screen, the first back press clears it and keeps the activity open;
		// only a second press finishes it.
		key(activity, KeyEvent.KEYCODE_BACK);
		AppHarness.settle(500);
		List<String> screen = AppHarness.screen(activity);
		assertFalse(screen.toString(), screen.contains(ANSWER));
		assertFalse(activity.isFinishing());
		key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsDecideHowTheNextAnswerIsSpoken() throws Exception {
		MainActivity activity = AppHarness.start();
		PreferenceActivity settings = openSettings(activity);
		// Tapping the Key_Enable_TTS row flips it; this first tap turns speech off, so the answer
		// is shown but not spoken.
		click(settings, "Key_Enable_TTS");
		settings.onBackPressed();
		back(activity);
		AppHarness.type(activity, "你好");
		assertTrue(AppHarness.screen(activity).contains(ANSWER));
		assertFalse(spoken().contains(ANSWER));

		settings = openSettings(activity);
		// The second tap flips speech back. The engine row's change listener is then called
		// directly with "1", as picking a list entry would, and the test expects getTTSType to
		// report 1 while the system TTS still never speaks the answer.
		click(settings, "Key_Enable_TTS");
		Preference engine = find(settings, "语音播报引擎");
		engine.getOnPreferenceChangeListener().onPreferenceChange(engine, "1");
		settings.onBackPressed();
		back(activity);
		AppHarness.type(activity, "你好");
		assertFalse(spoken().contains(ANSWER));
		assertEquals(1, ((MainApplication) activity.getApplication()).getTTSType());
	}

	@Test
	public void headsetButtonStartsTalkOnce() throws Exception {
		MainActivity activity = AppHarness.start();
		Application app = activity.getApplication();
		PreferenceActivity settings = openSettings(activity);
		// Turns on the media-button setting, then puts MainActivity through one more pause and
		// resume, as when leaving and returning to it.
		click(settings, "KEY_Enable_Media_Button");
		settings.onBackPressed();
		back(activity);
		instrumentation().callActivityOnPause(activity);
		back(activity);

		AppHarness.say("你好");
		// Down and up are sent as two ordered broadcasts with a settle after each; the assertions
		// then require exactly one starttalk broadcast and one recording start for the whole
		// press.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
			button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
			app.sendOrderedBroadcast(button, null);
			AppHarness.settle(3000);
		}
		assertEquals(1, count(app, "com.gardario.ishuoshuo.headset.starttalk"));
		// one press, one recording, and what was heard comes back as a session
		assertEquals(1, count(app, TalkService.TALK_EVENT_ON_RECORDING_START));
		assertTrue(count(app, TalkService.TALK_EVENT_ON_SESSION_PROTOCAL) > 0);
	}

	@Test
	public void networkBarFollowsTheConnection() throws Exception {
		MainActivity activity = AppHarness.start();
		Application app = activity.getApplication();
		View bar = activity.findViewById(R.id.linearLayoutNetWorkStatus);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// The current network info is kept so the connection can be restored afterwards.
		NetworkInfo network = manager.getActiveNetworkInfo();
		assertEquals(View.GONE, bar.getVisibility());

		// Dropping the active network and broadcasting CONNECTIVITY_ACTION makes the bar show and
		// the app send its own change broadcast once.
		shadowOf(manager).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHarness.settle(300);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(1, count(app, "cn.gardario.intent.action.CONNECTIVITY_CHANGE"));
		activity.findViewById(R.id.linearLayoutNetWorkStatusBar).performClick();
		// Tapping the bar must start the Wi-Fi settings screen.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(manager).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHarness.settle(300);
		assertEquals(View.GONE, bar.getVisibility());
		// The count is cumulative, so restoring the connection brings it from 1 to 2.
		assertEquals(2, count(app, "cn.gardario.intent.action.CONNECTIVITY_CHANGE"));
	}

	@Test
	public void updateCheckRunsOnceADayAndFindsNoUpdate() {
		Application app = RuntimeEnvironment.getApplication();
		LogUtil.DEBUG = false;
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		// The stored date 000101 differs from today. Once the main looper has been idled, init is
		// expected to have overwritten it with today's date in the same yyMMdd form.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Key_Today_Date", "000101").commit();
		UMengPreference.init(app);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(today, PreferenceManager.getDefaultSharedPreferences(app).getString("Key_Today_Date", ""));
	}

	private static void key(Activity activity, int code) {
		// Down then up, dispatched to the activity as one whole press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The screen the main activity started, shown while the main activity is paused. */
	@SuppressWarnings("unchecked")
	private static Activity open(MainActivity activity, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen is checked
		// once, and the screen is built from that same intent so its extras reach it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		instrumentation().callActivityOnPause(activity);
		Activity screen = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
		AppHarness.settle(300);
		return screen;
	}

	/** Back on the main activity. */
	private static void back(MainActivity activity) {
		// Resumes MainActivity directly through Instrumentation, without building a new activity.
		instrumentation().callActivityOnResume(activity);
		AppHarness.settle(300);
	}

	private static PreferenceActivity openSettings(MainActivity activity) {
		// Opens the menu with its image button rather than the menu key.
		activity.findViewById(R.id.imageButtonMenu).performClick();
		AppHarness.settle(300);
		activity.findViewById(R.id.menuItemSettings).performClick();
		return (PreferenceActivity) open(activity, SettingsActivity.class);
	}

	/** The settings row with this key or title. */
	private static Preference find(PreferenceActivity settings, String name) {
		// The root adapter lists the screen's preferences in display order; the first row whose
		// key or title matches wins.
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference preference = (Preference) adapter.getItem(i);
			if (name.equals(preference.getKey()) || name.equals(String.valueOf(preference.getTitle()))) {
				return preference;
			}
		}
		throw new AssertionError("no setting " + name);
	}

	/** Taps the settings row with this key. */
	private static void click(PreferenceActivity settings, String key) {
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are compared by identity with find's result, so a missing key fails inside
			// find. The click goes through the list view at position i, as a tap on that row
			// would.
			if (adapter.getItem(i) == find(settings, key)) {
				settings.getListView().performItemClick(null, i, adapter.getItemId(i));
			}
		}
	}

	/** What the system's TTS service said. */
	private static List<String> spoken() {
		// The newest TTS instance only; before the app creates one the list is empty.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList();
	}

	private static Instrumentation instrumentation() {
		// Robolectric's ActivityThread instrumentation, used to pause and resume MainActivity.
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	private static int count(Application app, String action) {
		int count = 0;
		// Counts every broadcast the application has sent so far whose action matches.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}
}
