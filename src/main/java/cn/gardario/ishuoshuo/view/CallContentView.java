/*
 * Shows a call card with the contact's avatar, name, number and attribution, and reports the
 * user's choice through ICallContentViewListener. The constructor inflates the layout, wires OK
 * and cancel, and starts in confirm mode. setModeNomal hides OK and shows the progress bar.
 * startCountDownTimer brings OK back with a per-second countdown that ends in onOk. Both buttons
 * and release stop any running timer first, so a tap or a teardown cannot let a pending countdown
 * fire onOk later.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.oem.RomContact;

/**
 * The call card: contact, number and attribution. In confirm mode it asks with OK and cancel; in
 * normal mode the call is about to be made, and a countdown may dial it (onOk) unless cancelled.
 */
public class CallContentView extends FrameLayout implements ISessionView {
	public static final String TAG = "CallContentView";

	public interface ICallContentViewListener {
		public void onOk();

		public void onCancel();
	}

	private ImageView mImageViewAvatar;
	private TextView mTextViewName;
	private TextView mTextViewNumber;
	private TextView mTextViewAttribution;
	private ProgressBar mProgressBar;
	private Button mBtnOk;
	private Button mBtnCancel;
	private ICallContentViewListener mListener;
	/**
	 * The running countdown, or null when none runs. Only one exists at a time, because
	 * startCountDownTimer stops the previous one before creating a new one.
	 */
	private CountDownTimer mCountDownTimer;

	public CallContentView(Context context) {
		this(context, null);
	}

	public CallContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.call_content_view, this, true);
		mImageViewAvatar = (ImageView) findViewById(R.id.imageViewCallDialogContactAvatar);
		mTextViewName = (TextView) findViewById(R.id.callDialogName);
		mTextViewNumber = (TextView) findViewById(R.id.callDialogNumber);
		mTextViewAttribution = (TextView) findViewById(R.id.callDialogAttribution);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBarWaiting);
		mBtnOk = (Button) findViewById(R.id.btnCallOk);
		mBtnCancel = (Button) findViewById(R.id.btnCallCancel);

		mBtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping the timer first keeps the countdown from calling onOk a second time
				// after the user has already chosen.
				stopCountDownTimer();
				if (mListener != null) {
					mListener.onOk();
				}
			}
		});
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopCountDownTimer();
				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
		// Confirm mode is the starting state, so a new card shows OK and cancel with no spinner.
		setModeConfirm();
	}

	public void setListener(ICallContentViewListener listener) {
		mListener = listener;
	}

	public void setName(String name) {
		mTextViewName.setText(name);
	}

	public void setNumber(String number) {
		mTextViewNumber.setText(number);
	}

	public void setAttribution(String attribution) {
		mTextViewAttribution.setText(attribution);
		// A null or empty attribution hides the row, so it takes no space.
		mTextViewAttribution.setVisibility(attribution == null || attribution.equals("") ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the contact photo of the photo id, or the default avatar.
	 */
	public void setAvatar(int photoId) {
		Drawable drawable = RomContact.loadContactDrawable(getContext(), photoId);
		if (drawable != null) {
			mImageViewAvatar.setImageDrawable(drawable);
		} else {
			mImageViewAvatar.setImageResource(R.drawable.ic_contact_avatar_large);
		}
	}

	/**
	 * Asks the user: OK calls, cancel drops the call.
	 */
	public void setModeConfirm() {
		mProgressBar.setVisibility(View.GONE);
		// Restores the plain OK label, which a countdown may have overwritten with its seconds.
		mBtnOk.setText(R.string.call_ok);
		mBtnOk.setVisibility(View.VISIBLE);
		mBtnCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * The call is on its way: only cancel is offered.
	 */
	public void setModeNomal() {
		mProgressBar.setVisibility(View.VISIBLE);
		mBtnOk.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts down the seconds on the OK button and then calls onOk.
	 */
	public void startCountDownTimer(int millis) {
		// Cancels any earlier countdown so that two timers never both call onOk.
		stopCountDownTimer();
		// OK is shown again even in normal mode, so the user can dial before the countdown ends.
		mBtnOk.setVisibility(View.VISIBLE);
		mCountDownTimer = new CountDownTimer(millis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				Context context = getContext();
				// Rounds the remaining time up to whole seconds. With 2500 ms left, (2500 + 999) /
				// 1000 = 3, so the label reads 3 rather than 2.
				mBtnOk.setText(context.getString(R.string.call_ok) + context.getString(R.string.left_parentheses)
						+ ((millisUntilFinished + 999) / 1000) + context.getString(R.string.right_parentheses));
			}

			@Override
			public void onFinish() {
				// The field is cleared before notifying, so a later stopCountDownTimer finds
				// nothing to cancel.
				mCountDownTimer = null;
				mBtnOk.setText(R.string.call_ok);
				if (mListener != null) {
					mListener.onOk();
				}
			}
		};
		mCountDownTimer.start();
	}

	/**
	 * Does nothing when no countdown is running.
	 */
	private void stopCountDownTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	public boolean isTemporary() {
		return true;
	}

	@Override
	public void release() {
		// Stops the countdown so that a card removed from the session cannot dial afterwards.
		stopCountDownTimer();
	}
}
