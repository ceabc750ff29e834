package cn.gardario.ishuoshuo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.widget.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel showing the current item in the middle with its neighbours above and below.
 * Dragging turns it one item per item height; every change of the current item is reported to the
 * changing listeners.
 */
public class WheelView extends View {
	
	public static final String TAG = "WheelView";
	
	private static final int VISIBLE_ITEMS = 3;
	/** Items built on each side of the current one: the visible ones plus one that scrolls in. */
	private static final int ITEMS_AROUND = VISIBLE_ITEMS / 2 + 1;
	
	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mItemHeight = 0;
	private int mScrollingOffset = 0;
	private float mLastTouchY;
	
	private LinearLayout mItemsLayout;
	private Drawable mCenterDrawable;
	
	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
	
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
		
		@Override
		public void onInvalidated() {
			onChanged();
		}
	};
	
	public WheelView(Context context) {
		super(context);
		init(context);
	}
	
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		setBackgroundResource(R.drawable.wheel_bg);
		mCenterDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataObserver.onChanged();
	}
	
	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}
	
	/**
	 * Makes index the current item, clamped to the adapter's items, and tells the changing
	 * listeners when it differs from the previous one.
	 */
	public void setCurrentItem(int index) {
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, mViewAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, mCurrentItem);
			}
			invalidate();
		}
	}
	
	/**
	 * Fills the items layout with the current item and ITEMS_AROUND items on each side, empty where
	 * there is no item, and measures it at the given width.
	 */
	private void buildItems(int width) {
		mItemsLayout.removeAllViews();
		if (mViewAdapter == null) {
			return;
		}
		int count = mViewAdapter.getItemsCount();
		for (int i = mCurrentItem - ITEMS_AROUND; i <= mCurrentItem + ITEMS_AROUND; i++) {
			View item = (i >= 0 && i < count) ? mViewAdapter.getItem(i, null, mItemsLayout)
					: mViewAdapter.getEmptyItem(null, mItemsLayout);
			mItemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		mItemsLayout.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		buildItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.max(mItemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = resolveSize(Math.max(mItemHeight * VISIBLE_ITEMS, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		buildItems(getWidth());
		if (mItemHeight == 0) {
			return;
		}
		mItemsLayout.layout(0, 0, getWidth(), mItemsLayout.getMeasuredHeight());
		
		int centerTop = (getHeight() - mItemHeight) / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, centerTop - ITEMS_AROUND * mItemHeight + mScrollingOffset);
		mItemsLayout.draw(canvas);
		canvas.restore();
		
		mCenterDrawable.setBounds(0, centerTop, getWidth(), centerTop + mItemHeight);
		mCenterDrawable.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mViewAdapter == null || mItemHeight == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings the previous items into the middle.
			mScrollingOffset += (int)(event.getY() - mLastTouchY);
			mLastTouchY = event.getY();
			while (mScrollingOffset > mItemHeight / 2 && mCurrentItem > 0) {
				mScrollingOffset -= mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mScrollingOffset < -mItemHeight / 2 && mCurrentItem < mViewAdapter.getItemsCount() - 1) {
				mScrollingOffset += mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			mScrollingOffset = Math.max(-mItemHeight / 2, Math.min(mScrollingOffset, mItemHeight / 2));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollingOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
	
	/**
	 * Told of each change of a wheel's current item.
	 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}
}
