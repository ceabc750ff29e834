/*
 * Lays its children side by side, each as wide as the view, and shows one at a time by scrolling
 * to mCurScreen times that width. Drags move the content with the finger. On release, the fling
 * velocity or the nearer page picks the target. snapToScreen then starts a Scroller animation that
 * computeScroll advances on each frame, and the listener hears the chosen page at once.
 */
package cn.gardario.ishuoshuo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The first-run guide pager: its children are pages laid side by side, one screen wide each; a
 * horizontal swipe moves to the next or previous page and tells OnViewChangeListener the page
 * shown.
 */
public class ViewPager extends ViewGroup {
	/**
	 * In pixels per second. A fling faster than this goes one page in its direction, however far
	 * the drag got.
	 */
	private static final int SNAP_VELOCITY = 600;

	public interface OnViewChangeListener {
		public void OnViewChange(int viewIndex);
	}

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private int mCurScreen = 0;
	private OnViewChangeListener mOnViewChangeListener;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child receives the parent's own specs, so with exact specs every page is the
			// size of the view.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// GONE children take no slot, so a page number counts only visible children.
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
		// Keeps the current page in view after a size change.
		scrollTo(mCurScreen * width, 0);
	}

	/**
	 * Scrolls to the page and reports it.
	 */
	public void snapToScreen(int whichScreen) {
		// The target is clamped to the children, and with no children it becomes 0. The duration
		// in milliseconds equals the distance in pixels, so a 480 px move takes 480 ms.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			// The listener is told when the target is chosen, before the animation ends.
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, scrolling toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity is a swipe to the right, which goes to the previous page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				int width = Math.max(getWidth(), 1);
				// Rounds to the page covering most of the view: width 480 and scroll 700 give (700
				// + 240) / 480 = 1; the width is kept at least 1 to avoid division by zero.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
