/*
 * Shows a popup for one newly received SMS, passed in as the "sms" Parcelable extra, and can read
 * it aloud through the application's TTS. onCreate runs init, which swaps in this popup's TTS
 * listener and may register an accelerometer listener, and then initViews. onStart fills the
 * views, looks up a contact name for the number and may start speech. onStop marks the message
 * read, cancels speech, restores the previous TTS listener and closes the popup. The buttons close
 * the popup, toggle speech, call, delete or reply.
 */
package cn.gardario.ishuoshuo.service.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.common.NumberFormat;
import cn.gardario.ishuoshuo.MainActivity;
import cn.gardario.ishuoshuo.MainApplication;
import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.preference.UserPreference;
import cn.gardario.tts.offline.basic.TTSPlayerListener;
import cn.gardario.vui.assistant.IDataControl;
import cn.gardario.vui.modes.ContactInfo;

import java.util.List;

public class SmsNewPopDialog extends Activity {

	public static final String TAG = "DialogActivity";

	private TextView mBody;
	private TextView mTime;
	private TextView mNameView;
	private ImageView mClose;
	private ImageView mTts;
	private ImageView mCall;
	private ImageView mDelete;
	private Button mReply;
	private MainApplication mApplication;
	private String mSmsContent;
	private String mName;
	private String mPhoneNumber;
	private SmsItem mSmsItem;
	private Intent mIntent;
	private AnimationDrawable mAnimationDrawable;
	private UserPreference mPreferenceAction;
	private String mSmsUri;
	private AudioManager mAudioManager;
	private int mPhoneRingerMode;
	private Sensor mSensor;
	private SensorManager mSensorManager;
	private MsgSlienceSensorListener mSensorListener;
	private String mReadNumber;
	private TTSPlayerListener mAppTTSListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_new_receive_dialog);
		mIntent = getIntent();

		// Without the extra the popup finishes here, so init and initViews never run and no
		// listener is swapped or registered.
		Parcelable parcelable = getIntent().getParcelableExtra("sms");
		if (parcelable != null) {
			mSmsItem = (SmsItem) parcelable;
		} else {
			finish();
			return;
		}

		// init must run first because initViews reads mPreferenceAction, which init creates.
		init();
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();

		// When the "sms_not_speech" extra is true the views are still filled, but nothing is read
		// aloud automatically.
		boolean no_speech = mIntent.getBooleanExtra("sms_not_speech", false);

		mSmsUri = mSmsItem.getSmsUri();
		mSmsContent = mSmsItem.getMessage();
		mBody.setText(mSmsContent);
		long time = mSmsItem.getTime();
		mTime.setText(DateFormat.format("MM月dd日 kk:mm", time).toString());
		// Both the display name and the dialled number start as the raw sender number; only mName
		// is replaced if a contact is found.
		mName = mPhoneNumber = mSmsItem.getNumber();

		IDataControl mDataControl = mApplication.getDataControl();
		ContactInfo info = mDataControl.searchContactsByNumber(mPhoneNumber);
		String mContactName = null;
		if (info != null) {
			mContactName = info.getDisplayName();
		}

		// mReadNumber is what TTS speaks: the contact name if there is one, otherwise the number
		// converted by NumberFormat.translateNumberToText.
		if (!TextUtils.isEmpty(mContactName)) {
			mName = mContactName;
			mReadNumber = mContactName;
		} else
			mReadNumber = NumberFormat.translateNumberToText(mPhoneNumber);
		
		mNameView.setText(mName);

		if (!no_speech)
			speechSmsText();

	}

	/**
	 * With both speech preferences on, sender and content go into one utterance; otherwise each
	 * enabled part is queued separately, content first; with neither on, nothing is spoken.
	 */
	private void speechSmsText() {
		if (mPreferenceAction.getSmsSpeechContact()
				& mPreferenceAction.getSmsSpeechContent()) {
			mApplication.playTTS("来自" + mReadNumber + "的新短信，内容是: "
					+ mSmsContent);
		} else {
			if (mPreferenceAction.getSmsSpeechContent())
				mApplication.playTTS("现在帮您阅读新短信内容 " + mSmsContent);
			if (mPreferenceAction.getSmsSpeechContact())
				mApplication.playTTS("有来自于" + mReadNumber + "的新短信.");
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Sets read=1 on the row whose _id matches this message, so it is no longer unread once
		// the popup leaves the screen.
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getContentResolver().update(SmsNewObserver.SMS.CONTENT_URI, values, " _id = ?",
				new String[] { "" + mSmsItem.getId() });
		stopTTS();
		// Hands TTS callbacks back to the main screen, unless it has set its own meanwhile.
		if (mApplication.getTTSPlayerListener() == mTTSListener)
			mApplication.setTTSPlayerListener(mAppTTSListener);
		// Finishing in onStop means the popup never survives going to the background; showing it
		// again needs a new launch with a new extra.
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPlayEnd may already have dropped the sensor listener, hence the null check.
		if (mSensorListener != null) {
			mSensorManager.unregisterListener(mSensorListener);
			mSensorListener = null;
		}
	}

	private void initViews() {
		mBody = (TextView) findViewById(R.id.sms_body);
		mTime = (TextView) findViewById(R.id.sms_date);
		mNameView = (TextView) findViewById(R.id.sms_name);
		mClose = (ImageView) findViewById(R.id.sms_close);
		mTts = (ImageView) findViewById(R.id.sms_tts);
		mCall = (ImageView) findViewById(R.id.sms_call);
		mDelete = (ImageView) findViewById(R.id.sms_delete);
		mReply = (Button) findViewById(R.id.sms_reply);

		// All five buttons share the same dispatch by view id in ViewOnClickListener.
		mClose.setOnClickListener(new ViewOnClickListener());
		mTts.setOnClickListener(new ViewOnClickListener());
		mCall.setOnClickListener(new ViewOnClickListener());
		mDelete.setOnClickListener(new ViewOnClickListener());
		mReply.setOnClickListener(new ViewOnClickListener());

		// The speaker icon shows the mute image only when both speech preferences are off.
		if (!mPreferenceAction.getSmsSpeechContact()
				&& !mPreferenceAction.getSmsSpeechContent()) {
			mTts.setImageResource(R.drawable.sms_tts_mute);
		} else {
			mTts.setImageResource(R.drawable.sms_tts);
		}

	}

	private void init() {
		mApplication = (MainApplication) getApplication();
		// The current application listener is saved so onStop can put it back; this popup's
		// listener then receives playback events to drive the speaker animation.
		mAppTTSListener = mApplication.getTTSPlayerListener();
		mApplication.setTTSPlayerListener(mTTSListener);
		mPreferenceAction = new UserPreference(this);
		mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		mPhoneRingerMode = mAudioManager.getRingerMode();
		// The face-down sensor is used only when the orientation-change preference is on; the
		// first accelerometer in the sensor list is taken.
		if (mPreferenceAction.getOrientationChangeValue()) {
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensorListener = new MsgSlienceSensorListener();
			List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getType() == Sensor.TYPE_ACCELEROMETER) {
					mSensor = list.get(i);
					break;
				}
			}
			mSensorManager.registerListener(mSensorListener, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sms_close:
				finish();
				break;
			// Acts as a toggle: a running animation means speech is playing, so it is stopped and
			// cancelled; otherwise the animation starts and the message is read again.
			case R.id.sms_tts:
				if (mPreferenceAction.getSmsSpeechContact()
						|| mPreferenceAction.getSmsSpeechContent()) {
					if (mAnimationDrawable != null
							&& mAnimationDrawable.isRunning()) {
						mAnimationDrawable.stop();
						mTts.setImageResource(R.drawable.sms_tts);
						stopTTS();
					} else {
						mTts.setImageResource(R.drawable.tts_animation);
						mAnimationDrawable = ((AnimationDrawable) mTts
								.getDrawable());
						mAnimationDrawable.start();

						speechSmsText();
					}
				} else {
					Toast.makeText(mApplication,
							"您当前并未开启短信播报功能，请到设置中打开短信播报功能",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.sms_call:
				// ACTION_CALL dials immediately instead of opening the dialer, which Android
				// allows only with the CALL_PHONE permission; the popup then closes.
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mPhoneNumber));
				startActivity(callIntent);
				finish();
				break;
			case R.id.sms_delete:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SmsNewPopDialog.this);
				builder.setMessage(R.string.delete_sms_notice)
						.setTitle(R.string.delete_sms_notice_title)
						.setPositiveButton(R.string.delete_sms_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										// The delete broadcast is sent before the row at mSmsUri
										// is removed through the content resolver.
										Intent intent = new Intent(
												"cn.gardario.ishuoshuo.service.sms.deleteSms");
										sendBroadcast(intent);

										getContentResolver().delete(
												Uri.parse(mSmsUri), null, null);
										finish();
									}

								})
						.setNegativeButton(R.string.delete_sms_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}

								});
				Dialog dlg = builder.create();
				dlg.show();
				break;
			case R.id.sms_reply:
				Intent newIntent = new Intent(SmsNewPopDialog.this,
						MainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK starts MainActivity in its own task; the "replySms" extra
				// is a two-element array of number, then display name.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String[] smsData = new String[] { mPhoneNumber, mName };
				newIntent.putExtra("replySms", smsData);
				startActivity(newIntent);
				finish();
				break;
			}
		}
	}

	/**
	 * Created when the field is initialised, before onCreate, so init can install it as the
	 * application's listener.
	 */
	private TTSPlayerListener mTTSListener = new TTSPlayerListener() {

		@Override
		public void onBuffer() {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onPlayBegin() {
			// Swapping in the animation drawable and starting it makes the speaker icon animate
			// during any playback reported while this listener is installed.
			mTts.setImageResource(R.drawable.tts_animation);
			mAnimationDrawable = ((AnimationDrawable) mTts.getDrawable());
			mAnimationDrawable.start();
		}

		@Override
		public void onPlayEnd() {
			// The face-down listener is dropped after the first playback ends (or when the popup
			// closes), so turning the phone over only stops that first reading.
			if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
				mTts.setImageResource(R.drawable.sms_tts);
			}
			if (mSensorListener != null) {
				mSensorManager.unregisterListener(mSensorListener);
				mSensorListener = null;
			}
			// Clears the stored flag that an SMS is being spoken.
			mPreferenceAction.setSpeechingSms(false);
		}

	};

	/**
	 * Speech is cancelled only when at least one SMS speech preference is on.
	 */
	private void stopTTS() {
		if (mPreferenceAction.getSmsSpeechContent()
				|| mPreferenceAction.getSmsSpeechContact()) {
			mApplication.cancelTTS();
		}
	}

	public class MsgSlienceSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			// Index 1 is the Y axis and index 2 the Z axis, in m/s²; a phone lying flat face down
			// reads Z near -9.8, below the -3 threshold, so speech stops if Y is also negative.
			float acceleromererY = values[1];
			float acceleromererZ = values[2];
			// Phone turned face down: stop reading the message aloud
			if (acceleromererZ < -3) {
				// The preference is rechecked on each event, so turning it off while the popup is
				// open stops this from taking effect.
				if (acceleromererY < 0
						&& mPreferenceAction.getOrientationChangeValue())
					stopTTS();
			}
		}
	}

}
