/*
 * Reads and writes the user's settings in the default SharedPreferences, with one key constant per
 * setting. The generic get and put methods take any key, while the named getters fix each
 * setting's key and its default for when it was never written. Every put commits at once.
 * SettingsActivity writes the same keys through its checkboxes, so a value set on that screen is
 * what these getters return.
 */
package cn.gardario.ishuoshuo.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the app's default SharedPreferences; SettingsActivity edits them
 * under the same keys.
 */
public class UserPreference {
	/**
	 * These strings are what is stored on the device; renaming one leaves saved values under the
	 * old name unread.
	 */
	public static final String KEY_ENABLE_TTS = "Key_Enable_TTS";
	/**
	 * Holds an int; SettingsActivity writes it with putInt.
	 */
	public static final String KEY_TTS_ENGINE = "Key_TTS_Engine";
	public static final String KEY_ENABLE_MEDIA_BUTTON = "KEY_Enable_Media_Button";
	public static final String KEY_AUTO_START_MIC_IN_LOOP = "Key_Auto_Start_Mic_In_Loop";
	public static final String KEY_ENABLE_CLEAN_VIEW = "Key_Enable_Clean_View_When_Session_Begin";
	public static final String KEY_SMS_SPEECH = "Key_Sms_Speech";
	public static final String KEY_SMS_SPEECH_CONTACT = "Key_Sms_Speech_Contact";
	public static final String KEY_SMS_SPEECH_CONTENT = "Key_Sms_Speech_Content";
	public static final String KEY_ORIENTATION_CHANGE = "Key_Orientation_Change";
	public static final String KEY_BLUETOOTH_MODE = "Key_Bluetooth_Mode";
	public static final String KEY_MUSIC_PLAY_ACTION = "Key_Music_Play_Background";
	public static final String KEY_PHONE_STATE = "Key_Phone_State";
	public static final String KEY_SPEECHING_SMS = "Key_Speeching_Sms";
	public static final String KEY_TODAY_DATE = "Key_Today_Date";

	private SharedPreferences mPreferences;

	/**
	 * Any Context reaches the same default file, so instances made in different components share
	 * values.
	 */
	public UserPreference(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously on the calling thread and returns after the write; each put
		// is its own edit.
		mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		// The key must hold an int; if another type is stored under it, SharedPreferences throws
		// ClassCastException.
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	/**
	 * Whether new SMS are popped up and read aloud (SmsNewReceiveService).
	 */
	public boolean getSMSSpeech() {
		// Defaults to true, the same default the matching SettingsActivity checkbox uses.
		return getBoolean(KEY_SMS_SPEECH, true);
	}

	public boolean getSmsSpeechContact() {
		return getBoolean(KEY_SMS_SPEECH_CONTACT, true);
	}

	public boolean getSmsSpeechContent() {
		return getBoolean(KEY_SMS_SPEECH_CONTENT, true);
	}

	/**
	 * Whether turning the phone face down stops the SMS being read.
	 */
	public boolean getOrientationChangeValue() {
		return getBoolean(KEY_ORIENTATION_CHANGE, true);
	}

	public boolean getBluetoothMode() {
		return getBoolean(KEY_BLUETOOTH_MODE, false);
	}

	public void setBluetoothMode(boolean mode) {
		putBoolean(KEY_BLUETOOTH_MODE, mode);
	}

	/**
	 * Whether music goes on playing while the app is in the background.
	 */
	public boolean getMusicPlayAction() {
		return getBoolean(KEY_MUSIC_PLAY_ACTION, false);
	}

	public boolean getPhoneState() {
		return getBoolean(KEY_PHONE_STATE, false);
	}

	public boolean getSpeechingSms() {
		return getBoolean(KEY_SPEECHING_SMS, false);
	}

	/**
	 * Stored in preferences, so the value outlives this object and is seen by every UserPreference
	 * instance.
	 */
	public void setSpeechingSms(boolean speeching) {
		putBoolean(KEY_SPEECHING_SMS, speeching);
	}

	/**
	 * The day (yyMMdd) of the last update check that found no update; "" before the first.
	 */
	public String getTodayDate() {
		return getString(KEY_TODAY_DATE, "");
	}

	public void setTodayDate(String date) {
		putString(KEY_TODAY_DATE, date);
	}

	public boolean getEnableCleanViewWhenSessionBegin() {
		return getBoolean(KEY_ENABLE_CLEAN_VIEW, false);
	}

	public boolean getAutoStartMicInLoop() {
		return getBoolean(KEY_AUTO_START_MIC_IN_LOOP, false);
	}
}
