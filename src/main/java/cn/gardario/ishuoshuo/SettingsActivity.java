/*
 * Builds the settings screen in code and binds each item to a UserPreference key. The checkboxes
 * are persistent, so the preference framework writes their booleans to the same default
 * SharedPreferences that UserPreference reads. The TTS engine list is the exception: it stores its
 * int through UserPreference instead. Feedback opens the UMeng feedback screen, and onResume and
 * onPause report the screen's lifetime to UMeng.
 */
package cn.gardario.ishuoshuo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import cn.gardario.ishuoshuo.preference.UMengPreference;
import cn.gardario.ishuoshuo.preference.UserPreference;

/**
 * Edits the UserPreference settings. The screen is built in code; each item writes the key that
 * UserPreference reads.
 */
public class SettingsActivity extends PreferenceActivity {
	public static final String TAG = "SettingsActivity";

	private UserPreference mUserPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the screen is built, because createTTSEngineList reads the stored engine
		// from it.
		mUserPreference = new UserPreference(this);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);

		PreferenceCategory tts = addCategory(screen, R.string.PreferenceSettingTTS);
		// The last argument is the state shown while the key has never been written. Where
		// UserPreference has a getter for the key, this default equals the getter's default
		// (KEY_SMS_SPEECH true, KEY_BLUETOOTH_MODE false). Keep them equal, or an unset key shows
		// one state here while the app acts on the other.
		tts.addPreference(createCheckBox(UserPreference.KEY_ENABLE_TTS, R.string.PreferenceSettingTTS,
				R.string.PreferenceOpenTTS, R.string.PreferenceCloseTTS, true));
		tts.addPreference(createTTSEngineList());

		PreferenceCategory common = addCategory(screen, R.string.PreferenceSettingCommon);
		common.addPreference(createCheckBox(UserPreference.KEY_AUTO_START_MIC_IN_LOOP, R.string.PreferenceSettingAutoOpenMic,
				R.string.PreferenceAutoOpenMic, R.string.PreferenceClickOpenMic, false));
		common.addPreference(createCheckBox(UserPreference.KEY_ENABLE_MEDIA_BUTTON, R.string.headset_mode,
				R.string.headset_mode_on, R.string.headset_mode_off, false));
		common.addPreference(createCheckBox(UserPreference.KEY_BLUETOOTH_MODE, R.string.bluetooth_mode,
				R.string.bluetooth_mode_on, R.string.bluetooth_mode_off, false));
		common.addPreference(createCheckBox(UserPreference.KEY_MUSIC_PLAY_ACTION, R.string.music_play_background,
				R.string.music_play_background_on, R.string.music_play_background_off, false));
		// The title and summaries are literal text, so this item goes through the CharSequence
		// overload rather than string resources.
		common.addPreference(createCheckBox(UserPreference.KEY_ENABLE_CLEAN_VIEW, "新对话清屏",
				"开始新的对话时清除之前的内容", "保留之前的对话内容", false));

		PreferenceCategory speech = addCategory(screen, R.string.speech_category_title);
		speech.addPreference(createCheckBox(UserPreference.KEY_SMS_SPEECH, R.string.speech_sms_title,
				R.string.speech_sms_summary_on, R.string.speech_sms_summary_off, true));
		speech.addPreference(createCheckBox(UserPreference.KEY_SMS_SPEECH_CONTACT, R.string.speech_sms_contact_title,
				R.string.speech_sms_contact_summary_on, R.string.speech_sms_contact_summary_off, true));
		speech.addPreference(createCheckBox(UserPreference.KEY_SMS_SPEECH_CONTENT, R.string.speech_sms_content_title,
				R.string.speech_sms_content_summary_on, R.string.speech_sms_content_summary_off, true));
		speech.addPreference(createCheckBox(UserPreference.KEY_ORIENTATION_CHANGE, R.string.speech_orientation_stop_title,
				R.string.speech_orientation_summary_on, R.string.speech_orientation_summary_off, true));

		// A plain Preference with no key stores no value; it only reacts to clicks.
		Preference feedback = new Preference(this);
		feedback.setTitle(R.string.preference_feedback);
		feedback.setSummary(R.string.preference_feedback_tip);
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference p) {
				UMengPreference.openUmengFeedbackSDK(SettingsActivity.this);
				// True marks the click as handled.
				return true;
			}
		});
		addCategory(screen, R.string.other_setting).addPreference(feedback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with UMengPreference.onPause in onPause, so each resume of this screen is matched
		// by one pause call.
		UMengPreference.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengPreference.onPause(this);
	}

	private PreferenceCategory addCategory(PreferenceScreen screen, int titleId) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(titleId);
		// The category joins the screen before any item is added to it. That way each item added
		// later is attached to the screen's PreferenceManager and can read and write its key.
		screen.addPreference(category);
		return category;
	}

	private CheckBoxPreference createCheckBox(String key, int titleId, int summaryOnId, int summaryOffId, boolean defValue) {
		// Resolves the three resource ids to text, then builds the item through the CharSequence
		// overload.
		return createCheckBox(key, getText(titleId), getText(summaryOnId), getText(summaryOffId), defValue);
	}

	private CheckBoxPreference createCheckBox(String key, CharSequence title, CharSequence summaryOn, CharSequence summaryOff,
			boolean defValue) {
		CheckBoxPreference preference = new CheckBoxPreference(this);
		// The key makes the checkbox persistent under the UserPreference name; a different string
		// would store a value the app never reads.
		preference.setKey(key);
		preference.setTitle(title);
		preference.setSummaryOn(summaryOn);
		preference.setSummaryOff(summaryOff);
		preference.setDefaultValue(defValue);
		return preference;
	}

	/**
	 * The engine is stored as an int (0 online, 1 offline), which a ListPreference cannot keep,
	 * so the choice is written by hand.
	 */
	private ListPreference createTTSEngineList() {
		final ListPreference preference = new ListPreference(this);
		// Not persistent, so the ListPreference never writes its String value under
		// KEY_TTS_ENGINE, where UserPreference keeps an int.
		preference.setPersistent(false);
		preference.setTitle(R.string.tts_engine_choose);
		preference.setDialogTitle(R.string.tts_engine_choose);
		preference.setEntries(R.array.tts_engine);
		preference.setEntryValues(R.array.tts_items_choose_array);
		// The stored int (0 when unset) becomes its decimal text so it can be matched against the
		// entry values. If no entry value equals it, getEntry returns null and the summary is
		// blank.
		preference.setValue(String.valueOf(mUserPreference.getInt(UserPreference.KEY_TTS_ENGINE, 0)));
		preference.setSummary(preference.getEntry());
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference p, Object newValue) {
				// parseInt expects each entry value to be the decimal text of the int to store;
				// for example, "1" stores 1.
				mUserPreference.putInt(UserPreference.KEY_TTS_ENGINE, Integer.parseInt((String) newValue));
				preference.setValue((String) newValue);
				preference.setSummary(preference.getEntry());
				// False tells the ListPreference not to apply the change itself, since the value
				// and summary were already set by hand above.
				return false;
			}
		});
		return preference;
	}
}
