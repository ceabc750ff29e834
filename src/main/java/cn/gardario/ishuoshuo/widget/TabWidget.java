package cn.gardario.ishuoshuo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tab indicators. The framework's TabWidget keeps its selection listener hidden, so this
 * one reports clicks itself: each child added becomes a tab and a click on it calls
 * OnTabSelectionChanged with its index.
 */
public class TabWidget extends LinearLayout {

	public interface OnTabSelectionChanged {
		void onTabSelectionChanged(int tabIndex, boolean clicked);
	}

	private OnTabSelectionChanged mSelectionChangedListener;
	private boolean mDrawBottomStrips = true;
	private int mSelectedTab = -1;
	private Paint mStripPaint = new Paint();

	public TabWidget(Context context) {
		this(context, null);
	}

	public TabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mStripPaint.setColor(0xFF3399CC);
	}

	public void setTabSelectionListener(OnTabSelectionChanged listener) {
		mSelectionChangedListener = listener;
	}

	public void setDrawBottomStrips(boolean drawBottomStrips) {
		mDrawBottomStrips = drawBottomStrips;
		invalidate();
	}

	public void setDividerDrawable(int resId) {
		setDividerDrawable(getResources().getDrawable(resId, null));
		setShowDividers(SHOW_DIVIDER_MIDDLE);
	}

	public int getTabCount() {
		return getChildCount();
	}

	/**
	 * Marks the tab at index as selected and every other tab as not selected.
	 */
	public void focusCurrentTab(int index) {
		mSelectedTab = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		invalidate();
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).width = 0;
			((LinearLayout.LayoutParams) params).weight = 1.0f;
		}
		super.addView(child, index, params);
		child.setFocusable(true);
		child.setClickable(true);
		child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectionChangedListener != null) {
					mSelectionChangedListener.onTabSelectionChanged(indexOfChild(v), true);
				}
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDrawBottomStrips && mSelectedTab >= 0 && mSelectedTab < getChildCount()) {
			View tab = getChildAt(mSelectedTab);
			canvas.drawRect(tab.getLeft(), getHeight() - 4, tab.getRight(), getHeight(), mStripPaint);
		}
	}
}
