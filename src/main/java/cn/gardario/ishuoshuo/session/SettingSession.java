/*
 * Carries out phone setting commands and reports the outcome as the spoken and shown answer.
 * putProtocol acts only when the reply has no answer text. doSetting then picks a branch by the
 * operands value (wifi, Bluetooth, media volume, screen brightness, or the mute and vibrate ringer
 * modes) and applies the operator. Any case a branch does not handle falls through to
 * openSettings, which opens the system settings screen and returns its own answer.
 */
package cn.gardario.ishuoshuo.session;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.SessionPreference;

import org.json.JSONObject;

/**
 * Phone settings by voice: data {operator, operands} with the SessionPreference VALUE_SETTING_*
 * values. Wifi, Bluetooth, volume, brightness and the ringer modes are changed here; any other
 * setting opens the system settings. A failed reply carries only an answer.
 */
public class SettingSession extends CommBaseSession {
	/**
	 * 255 split into five steps. It is also the floor for brightness, so "min" and any decrease
	 * never go below 51 (20%).
	 */
	private static final int BRIGHTNESS_STEP = 51;

	public SettingSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		// An empty answer means the command is to be carried out here. The resulting text is both
		// added to the view and then spoken.
		if (mAnswer.equals("")) {
			mAnswer = doSetting(getJsonValue(mDataObject, "operator"), getJsonValue(mDataObject, "operands"));
			addSessionAnswerText(mAnswer);
		}
		playTTS(mAnswer);
	}

	/**
	 * Returns the sentence to say for the given operator and operands. Every path ends in either a
	 * status sentence or openSettings.
	 */
	private String doSetting(String operator, String operands) {
		LogUtil.d(TAG, "doSetting " + operator + " " + operands);
		boolean open = SessionPreference.VALUE_SETTING_ACT_OPEN.equals(operator);
		boolean close = SessionPreference.VALUE_SETTING_ACT_CLOSE.equals(operator);
		boolean lookup = SessionPreference.VALUE_SETTING_ACT_LOOKUP.equals(operator);
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		// For wifi and Bluetooth, only open, close and lookup are handled. Any other operator
		// skips the inner branches and reaches openSettings at the end.
		if (SessionPreference.VALUE_SETTING_OBJ_WIFI.equals(operands)) {
			WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			// A single call covers both cases: setWifiEnabled(open) turns wifi on for open and off
			// for close.
			if (open || close) {
				wifiManager.setWifiEnabled(open);
				return "已为您" + (open ? "打开" : "关闭") + "WLAN";
			} else if (lookup) {
				return wifiManager.isWifiEnabled() ? "WLAN已打开" : "WLAN已关闭";
			}
		} else if (SessionPreference.VALUE_SETTING_OBJ_BLUETOOTH.equals(operands)) {
			// A device with no Bluetooth adapter gets this sentence for any operator, including
			// ones that would otherwise open settings.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				return "本机没有蓝牙";
			}
			if (open || close) {
				if (open) {
					adapter.enable();
				} else {
					adapter.disable();
				}
				return "已为您" + (open ? "打开" : "关闭") + "蓝牙";
			} else if (lookup) {
				return adapter.isEnabled() ? "蓝牙已打开" : "蓝牙已关闭";
			}
		} else if (SessionPreference.VALUE_SETTING_OBJ_VALUMN.equals(operands)) {
			// Only the media stream is changed and reported.
			int stream = AudioManager.STREAM_MUSIC;
			int max = audioManager.getStreamMaxVolume(stream);
			if (SessionPreference.VALUE_SETTING_ACT_MAX.equals(operator)) {
				audioManager.setStreamVolume(stream, max, AudioManager.FLAG_SHOW_UI);
			} else if (SessionPreference.VALUE_SETTING_ACT_MIN.equals(operator) || close) {
				// Close mutes, the same as min.
				audioManager.setStreamVolume(stream, 0, AudioManager.FLAG_SHOW_UI);
			} else if (SessionPreference.VALUE_SETTING_ACT_INCREASE.equals(operator)) {
				audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} else if (SessionPreference.VALUE_SETTING_ACT_DECREASE.equals(operator)) {
				audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			} else if (!lookup) {
				return openSettings();
			}
			// Read after the change, so the sentence reports the new level. For example, with max
			// 15 and one raise from 7 it says 8 of 15. Lookup reaches this line with nothing
			// changed.
			return "当前音量为" + audioManager.getStreamVolume(stream) + "，最大为" + max;
		} else if (SessionPreference.VALUE_SETTING_OBJ_LIGHT.equals(operands)) {
			// Falls back to 128 when the setting cannot be read.
			int brightness = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 128);
			if (SessionPreference.VALUE_SETTING_ACT_MAX.equals(operator)) {
				brightness = 255;
			} else if (SessionPreference.VALUE_SETTING_ACT_MIN.equals(operator)) {
				brightness = BRIGHTNESS_STEP;
			} else if (SessionPreference.VALUE_SETTING_ACT_INCREASE.equals(operator)) {
				// Raising from 128 gives 179, reported as 179*100/255 = 70% with integer division.
				// Repeated raises stop at 255.
				brightness = Math.min(255, brightness + BRIGHTNESS_STEP);
			} else if (SessionPreference.VALUE_SETTING_ACT_DECREASE.equals(operator)) {
				// Lowering from 80 gives max(51, 29) = 51, reported as 20%.
				brightness = Math.max(BRIGHTNESS_STEP, brightness - BRIGHTNESS_STEP);
			} else if (!lookup) {
				return openSettings();
			}
			// Written on every path that reaches here, including lookup, which writes back the
			// value just read.
			Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
			return "当前屏幕亮度为" + (brightness * 100 / 255) + "%";
		} else if (SessionPreference.VALUE_SETTING_OBJ_MODEL_MUTE.equals(operands)
				|| SessionPreference.VALUE_SETTING_OBJ_MODEL_VIBRA.equals(operands)) {
			// The vibrate operand takes the other side of each choice below.
			boolean mute = SessionPreference.VALUE_SETTING_OBJ_MODEL_MUTE.equals(operands);
			String name = mute ? "静音模式" : "振动模式";
			if (open || close) {
				// Close restores the normal ringer for both modes. Open picks silent for mute and
				// vibrate for vibra. Lookup is not handled here and falls through to openSettings.
				audioManager.setRingerMode(close ? AudioManager.RINGER_MODE_NORMAL
						: (mute ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_VIBRATE));
				return "已为您" + (open ? "打开" : "关闭") + name;
			}
		}
		// Reached by any operands not matched above and by any operator a branch did not handle.
		return openSettings();
	}

	private String openSettings() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		// A new task is needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return "正在为您打开设置";
	}
}
