/*
 * Microphone button with four visual states: unavailable, available, recording and processing.
 * Each state method first clears the other states' effects through stopRender or stopProcess, then
 * sets the button image. While recording, a Handler-posted runnable re-reads the shared
 * PrivatePreference.mRecordingVoiceVolumn every 100 ms and picks one of four volume images. The
 * processing state spins an indicator until another state clears it. An optional filled circle
 * from the XML attributes is drawn behind the children, and onDestroy removes any posted
 * callbacks.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.preference.PrivatePreference;

/**
 * The microphone button. It shows whether the talk service is ready, the recording volume while
 * recording (polled from PrivatePreference.mRecordingVoiceVolumn) and a spinner while the result
 * is awaited.
 */
public class MicrophoneControl extends FrameLayout {
	/**
	 * Milliseconds between volume polls while recording.
	 */
	private static final int RENDER_INTERVAL = 100;
	private static final int[] VOLUME_LEVELS = { R.drawable.mic_circle_1, R.drawable.mic_circle_2,
			R.drawable.mic_circle_3, R.drawable.mic_circle_4 };

	private ImageButton mBtnMic;
	private ImageView mSoundRender;
	private ImageView mRecognize;
	private ImageView mRecognizeBg;
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCircleRadius;
	private boolean mRendering = false;
	/**
	 * Created on the constructing thread, so the render runnable runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	private Runnable mRenderRunnable = new Runnable() {

		@Override
		public void run() {
			// Checked again on each run, so a runnable already queued when stopRender ran does not
			// post itself again.
			if (mRendering) {
				// The volume is clamped to 0..100 and mapped to an index by volume × 4 / 101. That
				// gives 0 for 0..25, 1 for 26..50, 2 for 51..75 and 3 for 76..100. Dividing by 101
				// rather than 100 keeps a volume of 100 at index 3 instead of an out-of-range 4.
				int volume = Math.max(0, Math.min(100, PrivatePreference.mRecordingVoiceVolumn));
				mSoundRender.setImageResource(VOLUME_LEVELS[volume * VOLUME_LEVELS.length / 101]);
				mHandler.postDelayed(this, RENDER_INTERVAL);
			}
		}
	};

	public MicrophoneControl(Context context) {
		this(context, null);
	}

	public MicrophoneControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		// circle_radius defaults to 0, which turns off the circle drawing; circle_color defaults
		// to transparent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MicrophoneControl);
		mCircleRadius = a.getDimension(R.styleable.MicrophoneControl_circle_radius, 0);
		mCirclePaint.setColor(a.getColor(R.styleable.MicrophoneControl_circle_color, Color.TRANSPARENT));
		a.recycle();
		// A ViewGroup skips onDraw by default, so without this call the circle would never be
		// drawn.
		setWillNotDraw(false);

		LayoutInflater.from(context).inflate(R.layout.mic_control, this, true);
		mBtnMic = (ImageButton) findViewById(R.id.btnMic);
		mSoundRender = (ImageView) findViewById(R.id.micSoundRender);
		mRecognize = (ImageView) findViewById(R.id.imageViewRecognize);
		mRecognizeBg = (ImageView) findViewById(R.id.imageViewRecognizeBg);
		// Starts unavailable, which also hides the volume image and the spinner.
		onUnaviable();
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Click listeners are passed to the inner button rather than this frame, so taps on the
		// button reach them.
		mBtnMic.setOnClickListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mBtnMic.setEnabled(enabled);
	}

	/**
	 * The talk service is not ready yet.
	 */
	public void onUnaviable() {
		stopRender();
		stopProcess();
		mBtnMic.setImageResource(R.drawable.mic_enabled);
	}

	/**
	 * Ready for a talk.
	 */
	public void onAviable() {
		stopRender();
		stopProcess();
		mBtnMic.setImageResource(R.drawable.mic);
	}

	/**
	 * Recording: the volume is shown until the next state.
	 */
	public void onRender() {
		stopProcess();
		mBtnMic.setImageResource(R.drawable.mic);
		mSoundRender.setVisibility(View.VISIBLE);
		// Prevents posting the runnable twice, which would poll at double the rate.
		if (!mRendering) {
			mRendering = true;
			mHandler.post(mRenderRunnable);
		}
	}

	/**
	 * Waiting for the recognition result.
	 */
	public void onProcess() {
		stopRender();
		mRecognizeBg.setVisibility(View.VISIBLE);
		mRecognize.setVisibility(View.VISIBLE);
		// One full turn around the image centre every second, repeated until stopProcess clears
		// the animation.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		mRecognize.startAnimation(rotate);
	}

	public void onDestroy() {
		stopRender();
		stopProcess();
		// Clears anything else still queued on this handler, so nothing runs after teardown.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void stopRender() {
		mRendering = false;
		mHandler.removeCallbacks(mRenderRunnable);
		// INVISIBLE rather than GONE keeps the image's space in the layout.
		mSoundRender.setVisibility(View.INVISIBLE);
	}

	private void stopProcess() {
		mRecognize.clearAnimation();
		mRecognize.setVisibility(View.GONE);
		mRecognizeBg.setVisibility(View.GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// onDraw runs before the children are drawn, so the circle sits behind the button images.
		if (mCircleRadius > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCircleRadius, mCirclePaint);
		}
	}
}
