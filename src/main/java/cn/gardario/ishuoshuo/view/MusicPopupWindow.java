/*
 * Popup window that shows the current track, a playback progress bar, and prev, play-pause and
 * next buttons. Button taps go to MusicPopWindowCallback. The on… methods receive player events
 * and only update the widgets. The PlayList and the current index together decide whether prev and
 * next are enabled. They are recomputed after a list update, a track change and release.
 * MusicPopupWindowListener is told when the window is shown as a drop-down and when it is
 * dismissed.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.media.PlayList;
import cn.gardario.ishuoshuo.media.Track;

/**
 * Drop-down music controller under the header: the current song, its progress and prev / play-pause
 * / next buttons, which it hands to MusicPopWindowCallback. MainActivity feeds it the
 * MusicPlaybackService events.
 */
public class MusicPopupWindow extends PopupWindow {
	public static final String TAG = "MusicPopupWindow";

	public interface MusicPopupWindowListener {
		public void onShow();

		public void onDismiss();
	}

	public interface MusicPopWindowCallback {
		public void prev();

		public void play();

		public void next();

		public void setCurrentPlayedIndex(int pos);
	}

	private MusicPopupWindowListener mListener;
	private MusicPopWindowCallback mCallback;
	private ImageButton mBtnPrev;
	private ImageButton mBtnPlayPause;
	private ImageButton mBtnNext;
	private ProgressBar mProgressBar;
	private TextView mTextViewSong;
	private TextView mTextViewArtist;
	private PlayList mPlayList;
	/**
	 * -1 means no track yet. Prev then stays disabled, and next checks track 0.
	 */
	private int mCurrentIndex = -1;

	public MusicPopupWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.music_pop_window, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable, so the popup does not take input focus from the window beneath it.
		setFocusable(false);
		setAnimationStyle(R.style.PopupAnimation);

		mBtnPrev = (ImageButton) view.findViewById(R.id.btnMusicPrev);
		mBtnPlayPause = (ImageButton) view.findViewById(R.id.btnMusicPlayPause);
		mBtnNext = (ImageButton) view.findViewById(R.id.btnMusicNext);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBarMusic);
		mTextViewSong = (TextView) view.findViewById(R.id.textViewSong);
		mTextViewArtist = (TextView) view.findViewById(R.id.textViewArtist);

		mBtnPrev.setOnClickListener(mOnClickListener);
		mBtnPlayPause.setOnClickListener(mOnClickListener);
		mBtnNext.setOnClickListener(mOnClickListener);

		// Registered through super, so a later setOnDismissListener call on this window would
		// replace this listener notification.
		super.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
		// Calling release here sets the empty starting state: progress max 100, the play icon, and
		// both skip buttons disabled.
		release();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a callback, taps do nothing.
			if (mCallback == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btnMusicPrev:
				mCallback.prev();
				break;
			case R.id.btnMusicPlayPause:
				// One callback serves both play and pause. The icon changes only when
				// onMusicPlayed or onMusicPaused arrives later.
				mCallback.play();
				break;
			case R.id.btnMusicNext:
				mCallback.next();
				break;
			}
		}
	};

	public void setListener(MusicPopupWindowListener listener) {
		mListener = listener;
	}

	public void setMusicPopWindowCallback(MusicPopWindowCallback callback) {
		mCallback = callback;
	}

	@Override
	public void showAsDropDown(View anchor) {
		// onShow is reported only for this drop-down form; other show methods do not call it.
		super.showAsDropDown(anchor);
		if (mListener != null) {
			mListener.onShow();
		}
	}

	public void updateMusicList(PlayList playList) {
		mPlayList = playList;
		updateButtons();
	}

	public void onMusicBuff() {
		// Disabled while buffering; onMusicPlayed enables it again.
		mBtnPlayPause.setEnabled(false);
	}

	public void onMusicPlayed() {
		mBtnPlayPause.setEnabled(true);
		mBtnPlayPause.setImageResource(R.drawable.btn_music_pause_bg);
	}

	public void onMusicPaused() {
		mBtnPlayPause.setImageResource(R.drawable.btn_music_play_bg);
	}

	public void onUpdateTrackChanged(int index, Track track) {
		mCurrentIndex = index;
		mTextViewSong.setText(track.getTitle());
		mTextViewArtist.setText(track.getArtist());
		// Both bars restart at zero for the new track.
		mProgressBar.setProgress(0);
		mProgressBar.setSecondaryProgress(0);
		updateButtons();
	}

	public void onUpdateTrackStreamError(int errorCode) {
		// The error code is not shown. The artist line gets a fixed message, and play-pause stays
		// disabled until onMusicPlayed.
		mTextViewArtist.setText(mTextViewArtist.getContext().getString(R.string.music_url_empty));
		onMusicPaused();
		mBtnPlayPause.setEnabled(false);
	}

	/**
	 * @param percent how much of the stream is loaded, 0-100
	 */
	public void onUpdateTrackBuffering(int percent) {
		mProgressBar.setSecondaryProgress(percent);
	}

	public void onUpdateTrackProgress(int time, int duration) {
		if (duration > 0) {
			// Long arithmetic keeps the product from overflowing int. Time 90000 of duration
			// 240000 gives 100 × 90000 / 240000 = 37. A zero or negative duration leaves the bar
			// unchanged.
			mProgressBar.setProgress((int) (100L * time / duration));
		}
	}

	/**
	 * Forgets the play list and shows the window empty.
	 */
	public void release() {
		mPlayList = null;
		mCurrentIndex = -1;
		mTextViewSong.setText("");
		mTextViewArtist.setText("");
		// A max of 100 matches the percent values set by the update methods.
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressBar.setSecondaryProgress(0);
		onMusicPaused();
		updateButtons();
	}

	private void updateButtons() {
		boolean hasList = mPlayList != null;
		mBtnPrev.setEnabled(hasList && mCurrentIndex > 0);
		// Next is enabled only when getTrack returns a track for the following index; with index
		// -1 that is track 0.
		mBtnNext.setEnabled(hasList && mPlayList.getTrack(mCurrentIndex + 1) != null);
	}
}
