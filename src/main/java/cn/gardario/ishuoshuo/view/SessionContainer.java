/*
 * Scroll view that holds the conversation in one vertical LinearLayout. Question bubbles, answer
 * bubbles and other session views are added at the bottom with a fade-in and an auto-scroll. A
 * single answer bubble, the newest or the one last tapped, shows the current TTS status. The
 * onTTS… methods set that status and redraw the bubble, while taps on its icon pick a change code
 * for ITTSStatusListener. ISessionView children are released when removed: clearTemporaryViews
 * handles temporary ones, and removeAllSessionViews handles all of them.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.R;

import java.util.HashSet;

/**
 * The conversation: question and answer bubbles and the views of the sessions, in a vertical
 * scroll. The last answer bubble shows the TTS status; tapping its icon reports a status change
 * to the listener: 1 turn TTS off (long press), 2 stop, 3 speak the bubble's text, 4 turn TTS on.
 */
public class SessionContainer extends ScrollView {
	public static final String TAG = "SessionContainer";

	private static final int TTS_STATUS_CHANGE_UNENABLE = 1;
	private static final int TTS_STATUS_CHANGE_STOP = 2;
	private static final int TTS_STATUS_CHANGE_PLAY = 3;
	private static final int TTS_STATUS_CHANGE_ENABLE = 4;

	/**
	 * States shown on the current answer bubble. They are separate from the change codes above,
	 * which go to the listener.
	 */
	private static final int TTS_STATUS_STOPED = 0;
	private static final int TTS_STATUS_BUFFERING = 1;
	private static final int TTS_STATUS_PLAYING = 2;
	private static final int TTS_STATUS_UNENABLED = 3;

	public interface ITTSStatusListener {
		public void onStatusChanged(int status, String obj);
	}

	/**
	 * Hash codes of views that are shown at once, without the fade-in.
	 */
	private static HashSet<Integer> mViewsAddNow = new HashSet<Integer>();

	private LinearLayout mContainer;
	private LayoutInflater mInflater;
	private ITTSStatusListener mTTSListener;
	private View mTTSAnswerView = null;
	/**
	 * Shown only on the bubble in mTTSAnswerView; other bubbles show stopped or off.
	 */
	private int mTTSStatus = TTS_STATUS_STOPED;
	private boolean mScrollingEnabled = true;
	/**
	 * Makes the next add scroll even when its scroll flag is false; scrollToBottom clears it.
	 */
	private boolean mNeedFullScroll = false;

	public SessionContainer(Context context) {
		this(context, null);
	}

	public SessionContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Static, so a hash code registered anywhere skips the fade for the next view with that hash
	 * added to any container.
	 */
	public static void addViewNow(int hashCode) {
		mViewsAddNow.add(hashCode);
	}

	public void setTTSListener(ITTSStatusListener listener) {
		mTTSListener = listener;
	}

	public void addSessionView(View view) {
		addSessionView(view, true);
	}

	/**
	 * Adds a view at the end; with scroll set the conversation scrolls down to it.
	 */
	public void addSessionView(View view, boolean scroll) {
		if (view == null) {
			return;
		}
		// Detaches the view from any earlier parent first, because addView throws for a view that
		// still has a parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		mContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// remove returns true only once per registration, so the fade is skipped for one add and
		// the entry is used up.
		if (!mViewsAddNow.remove(view.hashCode())) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(300);
			view.startAnimation(animation);
		}
		if (scroll || mNeedFullScroll) {
			scrollToBottom();
		}
	}

	public void addAnswerView(String answer) {
		final View view = mInflater.inflate(R.layout.session_answer_view, mContainer, false);
		final TextView textView = (TextView) view.findViewById(R.id.textViewSessionAnswer);
		textView.setText(answer);
		ImageView status = (ImageView) view.findViewById(R.id.imageViewTTSStatus);
		status.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If TTS is off, the tap turns it on. A tap on the bubble that is already
				// buffering or playing stops it. Otherwise this bubble becomes the TTS bubble and
				// its text is played. For example, with A playing, a tap on B makes A show stopped
				// and sends code 3 with B's text.
				int change;
				if (mTTSStatus == TTS_STATUS_UNENABLED) {
					change = TTS_STATUS_CHANGE_ENABLE;
				} else if (mTTSAnswerView == view && mTTSStatus != TTS_STATUS_STOPED) {
					change = TTS_STATUS_CHANGE_STOP;
				} else {
					setTTSAnswerView(view);
					change = TTS_STATUS_CHANGE_PLAY;
				}
				LogUtil.d(TAG, "onStatusChanged:" + change);
				if (mTTSListener != null) {
					mTTSListener.onStatusChanged(change, textView.getText().toString());
				}
			}
		});
		status.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press turns TTS off unless it is already off. It is always consumed, so
				// no click follows.
				if (mTTSStatus != TTS_STATUS_UNENABLED && mTTSListener != null) {
					mTTSListener.onStatusChanged(TTS_STATUS_CHANGE_UNENABLE, textView.getText().toString());
				}
				return true;
			}
		});
		// The new answer becomes the TTS bubble, which sets the previous bubble to stopped or off.
		setTTSAnswerView(view);
		addSessionView(view);
	}

	public void addQustionView(String question) {
		TextView view = (TextView) mInflater.inflate(R.layout.session_question_view, mContainer, false);
		view.setText(question);
		addSessionView(view);
	}

	public void onTTSPlay() {
		setTTSStatus(TTS_STATUS_PLAYING);
	}

	public void onTTSBuffer() {
		setTTSStatus(TTS_STATUS_BUFFERING);
	}

	public void onTTSStop() {
		setTTSStatus(TTS_STATUS_STOPED);
	}

	public void onTTSUnenabled() {
		setTTSStatus(TTS_STATUS_UNENABLED);
	}

	/**
	 * Removes the temporary session views and releases them.
	 */
	public void clearTemporaryViews() {
		// Walks backwards so that removing a child does not shift the indexes still to be visited.
		for (int i = mContainer.getChildCount() - 1; i >= 0; i--) {
			View child = mContainer.getChildAt(i);
			if (child instanceof ISessionView && ((ISessionView) child).isTemporary()) {
				((ISessionView) child).release();
				mContainer.removeViewAt(i);
			}
		}
	}

	public void removeAllSessionViews() {
		// Every ISessionView is released before all children are removed; plain bubbles are only
		// removed.
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			if (child instanceof ISessionView) {
				((ISessionView) child).release();
			}
		}
		mContainer.removeAllViews();
		// Cleared so that later status updates do not touch a removed bubble.
		mTTSAnswerView = null;
	}

	public void needFullScrollNextTime() {
		mNeedFullScroll = true;
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, touches are neither intercepted nor handled here, so they still
		// reach the children.
		return mScrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollingEnabled && super.onTouchEvent(ev);
	}

	private void scrollToBottom() {
		mNeedFullScroll = false;
		// Posted so the scroll runs after the newly added child has been laid out.
		post(new Runnable() {

			@Override
			public void run() {
				fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private void setTTSAnswerView(View view) {
		if (mTTSAnswerView != null && mTTSAnswerView != view) {
			// The old bubble keeps the off icon if TTS is off and otherwise shows stopped, since
			// playing or buffering now belongs to the new bubble.
			showTTSStatus(mTTSAnswerView, mTTSStatus == TTS_STATUS_UNENABLED ? TTS_STATUS_UNENABLED : TTS_STATUS_STOPED);
		}
		mTTSAnswerView = view;
		showTTSStatus(view, mTTSStatus);
	}

	private void setTTSStatus(int status) {
		mTTSStatus = status;
		if (mTTSAnswerView != null) {
			showTTSStatus(mTTSAnswerView, status);
		}
	}

	private void showTTSStatus(View answerView, int status) {
		ImageView statusView = (ImageView) answerView.findViewById(R.id.imageViewTTSStatus);
		ImageView bufferingView = (ImageView) answerView.findViewById(R.id.imageViewBuffering);
		switch (status) {
		case TTS_STATUS_BUFFERING:
			statusView.setVisibility(View.GONE);
			bufferingView.setVisibility(View.VISIBLE);
			bufferingView.setImageResource(R.drawable.tts_status_buffering);
			break;
		case TTS_STATUS_PLAYING:
			statusView.setVisibility(View.VISIBLE);
			bufferingView.setVisibility(View.GONE);
			statusView.setImageResource(R.drawable.tts_status_playing);
			break;
		case TTS_STATUS_UNENABLED:
			statusView.setVisibility(View.VISIBLE);
			bufferingView.setVisibility(View.GONE);
			statusView.setImageResource(R.drawable.ic_talk_off);
			break;
		default:
			statusView.setVisibility(View.VISIBLE);
			bufferingView.setVisibility(View.GONE);
			statusView.setImageResource(R.drawable.ic_talk_stoped);
			break;
		}
		// Starts the frame animation of either image whose drawable is an AnimationDrawable; other
		// drawables are left as they are.
		startAnimation(statusView.getDrawable());
		startAnimation(bufferingView.getDrawable());
	}

	private void startAnimation(Drawable drawable) {
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}
}
