package cn.gardario.ishuoshuo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

/**
 * The start command's host: runs the app under Robolectric as Android would (Application, then
 * MainActivity, TalkService created and bound), then reads lines from standard input:
 * a plain line is typed into editTextMessage and sent with bottonSend; "/tap NAME" clicks the view
 * whose R.id name is NAME; "/mic TEXT" says TEXT and presses the microphone; "/fix LAT,LNG" gives the
 * device a location fix. Arguments KEY=VALUE are settings stored before the app starts (e.g.
 * recognizer_type=RECOGNIZER_TYPE_USC, recording_folder=/tmp/rec). After each line it
 * prints what the session container shows and what TTS spoke. No logic of the app lives here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

	private static final PrintStream OUT = System.out;

	public static void main(String[] args) {
		// arguments KEY=VALUE are the device's settings (e.g. vui_type=VUI_TYPE_SERVER), stored before the app starts
		System.setProperty("start.settings", String.join("\n", args));
		for (Failure failure : new JUnitCore().run(Request.method(StartHost.class, "run")).getFailures()) {
			OUT.println("host error: " + failure.getTrace());
		}
		System.exit(0);
	}

	private Activity mActivity;
	private int mSpoken = 0;
	private int mGiven = 0;
	private int mToasts = 0;

	@Test
	public void run() throws Exception {
		android.content.SharedPreferences.Editor settings = android.preference.PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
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
		mActivity = AppHarness.start();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			OUT.println("> " + line);
			if (line.startsWith("/tap ")) {
				View view = find(line.substring(5).trim());
				if (view == null) {
					OUT.println("no view " + line.substring(5).trim());
				} else {
					view.performClick();
				}
			} else if (line.startsWith("/fix ")) {
				String[] latLng = line.substring(5).trim().split("[,\\s]+");
				AppHarness.setFix(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
			} else if (line.equals("/mic") || line.startsWith("/mic ")) {
				AppHarness.say(line.substring(4).trim());
				find("btnMic").performClick();
			} else {
				AppHarness.type(mActivity, line);
			}
			if (line.startsWith("/")) {
				AppHarness.settle(1500);
			}
			show();
		}
	}

	private View find(String name) {
		int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
		if (id == 0) {
			return null;
		}
		// the topmost window first: dialogs and popups over the activity
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return mActivity.getWindow().getDecorView().findViewById(id);
	}

	private void show() {
		for (; mToasts < ShadowToast.shownToastCount(); mToasts++) {
			OUT.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			for (String text : AppHarness.texts(dialog.getWindow().getDecorView())) {
				OUT.println("[dialog] " + text);
			}
		}
		for (String text : AppHarness.texts(find("sessionContainer"))) {
			OUT.println("[screen] " + text);
		}
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		List<String> spoken = tts == null ? null : org.robolectric.Shadows.shadowOf(tts).getSpokenTextList();
		if (spoken != null) {
			for (; mSpoken < spoken.size(); mSpoken++) {
				OUT.println("[spoken] " + spoken.get(mSpoken));
			}
		}
		// engine 1: the com.ht.tts stand-in logs each text it is given to synthesize
		List<ShadowLog.LogItem> given = ShadowLog.getLogsForTag("SVTTS");
		for (; mGiven < given.size(); mGiven++) {
			OUT.println("[spoken] " + given.get(mGiven).msg);
		}
	}
}
