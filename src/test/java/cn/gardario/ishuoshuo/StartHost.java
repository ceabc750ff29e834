package cn.gardario.ishuoshuo;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The start command's host: the phone around the app, under Robolectric. It starts the app as the
 * launcher does (MainActivity, which binds TalkService), runs the main looper in real time and reads
 * standard input on its own thread. A plain line is typed into editTextMessage and sent with
 * bottonSend; "/tap NAME" clicks the newest shown view whose R.id name is NAME, "/tap =TEXT" the shown
 * view with that text (or the row or parent that takes its click); "/mic TEXT" says TEXT and presses
 * the microphone; "/fix LAT,LNG" gives a location fix; "/contact NAME NUMBER[,NUMBER...]",
 * "/sms NUMBER TEXT" and "/app LABEL PACKAGE" add a contact, an incoming SMS and a launcher app;
 * "/back", "/menu", "/headset [TEXT]", "/net on|off", "/alarm" and "/wait MS" are the keys, the network,
 * the next alarm and time passing. Arguments KEY=VALUE are settings stored before the app starts.
 * What the app starts is started: its own activities and services are created, other apps' intents
 * are printed. What the front activity, its dialogs and popups show, toasts, speech, intents and sent
 * SMS are printed as they change. No logic of the app lives here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class StartHost {

	private static final PrintStream OUT = System.out;
	/** How long the screen is unchanged before it is printed, and before a line counts as answered. */
	private static final long STEADY_MS = 300;
	private static final long SETTLED_MS = 1500;

	public static void main(String[] args) {
		System.setProperty("start.settings", String.join("\n", args));
		for (Failure failure : new JUnitCore().run(Request.method(StartHost.class, "run")).getFailures()) {
			OUT.println("host error: " + failure.getTrace());
		}
		System.exit(0);
	}

	private Application mApp;
	private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
	/** The windows that were there before each activity came: the ones it did not add. */
	private final Map<Activity, List<View>> mUnder = new HashMap<>();
	private final Map<String, List<String>> mShown = new HashMap<>();
	private final List<TextToSpeech> mTts = new ArrayList<>();
	private final Map<TextToSpeech, Integer> mSpoken = new HashMap<>();
	private int mGiven = 0;
	private int mToasts = 0;
	private int mStartId = 0;
	private NetworkInfo mNetwork;
	private long mClock;
	private String mSeen = "";
	private String mMoved = "";
	private long mSeenSince;
	private long mChanged;

	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		android.content.SharedPreferences.Editor settings = android.preference.PreferenceManager
				.getDefaultSharedPreferences(mApp).edit();
		for (String setting : System.getProperty("start.settings", "").split("\n")) {
			if (setting.indexOf('=') > 0) {
				String key = setting.substring(0, setting.indexOf('='));
				String value = setting.substring(setting.indexOf('=') + 1);
				if (value.matches("-?\\d{1,9}")) {
					settings.putInt(key, Integer.parseInt(value));
				} else if (value.equals("true") || value.equals("false")) {
					settings.putBoolean(key, Boolean.parseBoolean(value));
				} else {
					settings.putString(key, value);
				}
			}
		}
		settings.commit();
		AppHarness.start();
		mActivities.add(AppHarness.main);
		mUnder.put(AppHarness.main.get(), new ArrayList<View>());
		mNetwork = ((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		mClock = System.currentTimeMillis();

		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		final String end = new String("end");
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					lines.put(line);
				}
			} catch (Exception e) {
				OUT.println("host error: " + e);
			}
			lines.add(end);
		}, "stdin");
		reader.setDaemon(true);
		reader.start();
		settle();
		for (String line; (line = lines.poll()) != end && !mActivities.isEmpty();) {
			if (line == null) {
				step();
				continue;
			}
			OUT.println("> " + line);
			command(line.trim());
			// contacts and apps the phone gets are taken in by the app's own re-sync, after the last of them
			if (isSetup(line) && !isSetup(lines.peek())) {
				waitForResync();
			}
			settle();
		}
	}

	private static boolean isSetup(String line) {
		return line != null && (line.startsWith("/contact ") || line.startsWith("/app "));
	}

	private void command(String line) throws Exception {
		String[] words = line.split("\\s+", 3);
		String rest = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1).trim() : "";
		Activity front = front();
		if (!line.startsWith("/")) {
			if (front.findViewById(R.id.editTextMessage) == null) {
				OUT.println("no view editTextMessage");
			} else {
				((EditText) front.findViewById(R.id.editTextMessage)).setText(line);
				front.findViewById(R.id.bottonSend).performClick();
			}
		} else if (words[0].equals("/tap")) {
			View view = rest.startsWith("=") ? find(0, rest.substring(1)) : find(id(rest), null);
			if (view == null) {
				OUT.println("no view " + rest);
			} else {
				click(view);
			}
		} else if (words[0].equals("/mic")) {
			AppHarness.say(rest);
			if (find(R.id.btnMic, null) == null) {
				OUT.println("no view btnMic");
			} else {
				find(R.id.btnMic, null).performClick();
			}
		} else if (words[0].equals("/fix")) {
			String[] latLng = rest.split("[,\\s]+");
			AppHarness.setFix(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
		} else if (words[0].equals("/contact") && words.length == 3) {
			AppHarness.addContact(words[1], words[2].split(","));
		} else if (words[0].equals("/sms") && words.length == 3) {
			AppHarness.addSms(words[1], words[2]);
		} else if (words[0].equals("/app") && words.length == 3) {
			install(words[1], words[2]);
		} else if (words[0].equals("/back") || words[0].equals("/menu")) {
			// a key goes to the focused window: a dialog or popup over the front activity, or the activity
			int code = words[0].equals("/back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
			View window = windows().get(0);
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (words[0].equals("/headset")) {
			AppHarness.say(rest);
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
				button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
				mApp.sendOrderedBroadcast(button, null);
				// one press after the other: each is delivered before the next is sent
				shadowOf(Looper.getMainLooper()).idle();
			}
		} else if (words[0].equals("/net")) {
			ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(manager).setActiveNetworkInfo(rest.equals("off") ? null : mNetwork);
			mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (words[0].equals("/alarm")) {
			ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
			if (alarms.peekNextScheduledAlarm() == null) {
				OUT.println("no alarm");
			} else {
				alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			}
		} else if (words[0].equals("/wait")) {
			long until = System.currentTimeMillis() + Long.parseLong(rest);
			while (System.currentTimeMillis() < until) {
				step();
			}
		} else {
			OUT.println("unknown command " + line);
		}
	}

	/** Installs a launcher app and tells the apps, as the package installer does. */
	private void install(String label, String packageName) {
		ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
		ActivityInfo activity = shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.applicationInfo.nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(component, launcher);
		mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	/** Runs the phone until the app announces that its data are ready again (at most 20 s). */
	private void waitForResync() {
		int before = broadcasts(cn.gardario.ishuoshuo.service.talk.TalkService.TALK_EVENT_ON_INITDONE);
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline
				&& broadcasts(cn.gardario.ishuoshuo.service.talk.TalkService.TALK_EVENT_ON_INITDONE) == before) {
			step();
		}
	}

	private int broadcasts(String action) {
		int count = 0;
		for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
			count += action.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	/** Runs the phone until what is shown, spoken and heard has not changed for SETTLED_MS (at most 20 s). */
	private void settle() {
		long deadline = System.currentTimeMillis() + 20000;
		mChanged = System.currentTimeMillis();
		while (System.currentTimeMillis() < deadline && !mActivities.isEmpty()
				&& System.currentTimeMillis() - mChanged < SETTLED_MS) {
			step();
		}
		print(true);
	}

	/** One step of the phone: time passes, the app's requests are served, what changed is printed. */
	private void step() {
		long now = System.currentTimeMillis();
		AppHarness.initTts();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - mClock)));
		mClock = now;
		serve();
		print(false);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Android's part: the activities and services the app starts, the SMS it sends. */
	private void serve() {
		Intent intent;
		while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
			open(intent);
		}
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			if (component != null && component.getPackageName().equals(mApp.getPackageName())) {
				Service service = AppHarness.services.get(component.getClassName());
				if (service == null) {
					service = Robolectric.buildService(serviceClass(component), intent).create().get();
					AppHarness.services.put(component.getClassName(), service);
				}
				service.onStartCommand(intent, 0, ++mStartId);
			}
		}
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			if (mActivities.get(i).get().isFinishing()) {
				boolean wasFront = i == mActivities.size() - 1;
				close(i);
				if (wasFront && !mActivities.isEmpty()) {
					mActivities.get(mActivities.size() - 1).resume();
					shown(front());
				} else if (mActivities.isEmpty()) {
					OUT.println("[activity] none");
				}
			}
		}
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		if (sms.getLastSentTextMessageParams() != null) {
			ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
			sms.clearLastSentTextMessageParams();
			sent(sent.getDestinationAddress(), sent.getText(), Arrays.asList(sent.getSentIntent()));
		}
		if (sms.getLastSentMultipartTextMessageParams() != null) {
			ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
			sms.clearLastSentMultipartTextMessageParams();
			sent(sent.getDestinationAddress(), String.join("", sent.getParts()), sent.getSentIntents());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(ComponentName component) {
		try {
			return (Class<? extends Service>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The network takes the SMS and reports it sent. */
	private void sent(String number, String text, List<PendingIntent> reports) {
		OUT.println("[sms] " + number + " " + text);
		mChanged = System.currentTimeMillis();
		for (PendingIntent report : reports) {
			if (report != null) {
				try {
					report.send(mApp, Activity.RESULT_OK, null);
				} catch (PendingIntent.CanceledException e) {
					OUT.println("host error: " + e);
				}
			}
		}
	}

	/** An activity the app starts: its own are created and shown, another app's intent is printed. */
	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		android.content.pm.ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !info.activityInfo.packageName.equals(mApp.getPackageName())) {
			StringBuilder text = new StringBuilder("[intent] ").append(intent.getAction());
			if (intent.getDataString() != null) {
				text.append(' ').append(intent.getDataString());
			}
			if (intent.getComponent() != null) {
				text.append(' ').append(intent.getComponent().flattenToShortString());
			}
			OUT.println(text);
			mChanged = System.currentTimeMillis();
			return;
		}
		ActivityController<? extends Activity> front = mActivities.get(mActivities.size() - 1);
		if (info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = 0; i < mActivities.size(); i++) {
				if (mActivities.get(i).get().getClass().getName().equals(info.activityInfo.name)) {
					// the task is brought forward: what is above it is finished
					for (int j = mActivities.size() - 1; j > i; j--) {
						close(j);
					}
					ActivityController<? extends Activity> task = mActivities.get(i);
					if (task == front) {
						task.pause();
					}
					task.newIntent(intent).resume();
					shown(task.get());
					return;
				}
			}
		}
		try {
			front.pause();
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			List<View> under = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
			mActivities.add(Robolectric.buildActivity(type, intent).setup());
			mUnder.put(front(), under);
			shown(front());
		} catch (ClassNotFoundException e) {
			OUT.println("host error: " + e);
		}
	}

	/** Ends an activity; the windows it left open go with it, as Android closes leaked windows. */
	private void close(int index) {
		ActivityController<? extends Activity> controller = mActivities.get(index);
		if (index == mActivities.size() - 1) {
			controller.pause();
		}
		List<View> added = new ArrayList<>(index == mActivities.size() - 1 ? WindowManagerGlobal.getInstance()
				.getWindowViews() : mUnder.get(mActivities.get(index + 1).get()));
		added.removeAll(mUnder.remove(controller.get()));
		controller.stop().destroy();
		for (View window : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
			if (added.contains(window)) {
				WindowManagerGlobal.getInstance().removeView(window, true);
			}
		}
		mActivities.remove(index);
	}

	private void shown(Activity activity) {
		OUT.println("[activity] " + activity.getClass().getSimpleName());
		mShown.clear();
		mChanged = System.currentTimeMillis();
	}

	private Activity front() {
		return mActivities.get(mActivities.size() - 1).get();
	}

	/** The front activity's windows (its own, its dialogs and popups), the topmost first. */
	private List<View> windows() {
		List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
		windows.removeAll(mUnder.get(front()));
		java.util.Collections.reverse(windows);
		return windows;
	}

	private int id(String name) {
		return mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
	}

	/** The newest shown view with this id (or, with id 0, this text), the topmost window first. */
	private View find(int id, String text) {
		if (id == 0 && text == null) {
			return null;
		}
		for (View window : windows()) {
			View found = last(window, id, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View last(View view, int id, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		View found = null;
		if (id != 0 ? view.getId() == id : view instanceof TextView
				&& text.equals(((TextView) view).getText().toString().trim())) {
			found = view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = last(group.getChildAt(i), id, text);
				found = child != null ? child : found;
			}
		}
		return found;
	}

	/** Clicks the view, or the list row or parent that takes its click. */
	private static void click(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView && !v.isClickable()) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable() || v == view && view.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		view.performClick();
	}

	/** The shown views that hold a text, by identity. */
	private static void views(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			out.append(',').append(System.identityHashCode(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/**
	 * Prints what changed: toasts, speech and the phone's events at once; what the front activity,
	 * its dialogs and popups show once it has held still for STEADY_MS (or now, when settled).
	 */
	private void print(boolean settled) {
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++) {
			Object text = ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text");
			OUT.println("[toast] " + text);
			mChanged = System.currentTimeMillis();
		}
		TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (last != null && !mTts.contains(last)) {
			mTts.add(last);
		}
		for (TextToSpeech tts : mTts) {
			List<String> spoken = shadowOf(tts).getSpokenTextList();
			for (int i = mSpoken.getOrDefault(tts, 0); i < spoken.size(); i++) {
				OUT.println("[spoken] " + spoken.get(i));
				mChanged = System.currentTimeMillis();
			}
			mSpoken.put(tts, spoken.size());
		}
		// engine 1: the com.ht.tts stand-in logs each text it is given to synthesize
		List<ShadowLog.LogItem> given = ShadowLog.getLogsForTag("SVTTS");
		for (; mGiven < given.size(); mGiven++) {
			OUT.println("[spoken] " + given.get(mGiven).msg);
			mChanged = System.currentTimeMillis();
		}
		if (mActivities.isEmpty()) {
			return;
		}
		Map<String, List<String>> shown = new HashMap<>();
		StringBuilder moved = new StringBuilder().append(AppHarness.heard());
		Activity front = front();
		if (front instanceof MainActivity) {
			shown.put("[screen]", AppHarness.texts(front.findViewById(R.id.sessionContainer)));
			List<String> status = AppHarness.texts(front.findViewById(R.id.linearLayoutNetWorkStatus));
			status.addAll(AppHarness.texts(front.findViewById(R.id.linearLayoutStatusContainer)));
			shown.put("[status]", status);
		} else {
			shown.put("[screen]", AppHarness.texts(front.getWindow().getDecorView()));
		}
		for (View window : windows()) {
			views(window, moved);
			if (window != front.getWindow().getDecorView()) {
				String tag = window.getClass().getName().contains("PopupWindow") ? "[popup]" : "[dialog]";
				shown.computeIfAbsent(tag, k -> new ArrayList<>()).addAll(AppHarness.texts(window));
			}
		}
		String seen = shown.toString();
		long now = System.currentTimeMillis();
		if (!seen.equals(mSeen)) {
			mSeen = seen;
			mSeenSince = now;
		}
		// a view that only changes its text (a countdown, a progress time) does not keep a line busy
		if (!moved.toString().equals(mMoved)) {
			mMoved = moved.toString();
			mChanged = now;
		}
		if (!settled && now - mSeenSince < STEADY_MS) {
			return;
		}
		for (String tag : new String[] { "[screen]", "[status]", "[dialog]", "[popup]" }) {
			List<String> before = mShown.getOrDefault(tag, new ArrayList<>());
			List<String> after = shown.getOrDefault(tag, new ArrayList<>());
			int same = 0;
			while (same < before.size() && same < after.size() && before.get(same).equals(after.get(same))) {
				same++;
			}
			for (String text : after.subList(same, after.size())) {
				OUT.println(tag + " " + text);
			}
			mShown.put(tag, after);
		}
	}
}
