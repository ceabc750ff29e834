/*
 * Builds a non-scrolling vertical list from a list of maps. Each map gets a row inflated from the
 * bind resource and filled by the ViewBinder, with an optional divider image between rows. Every
 * setData rebuilds all children and shows the first (mPageIndex + 1) × PAGE_SIZE rows. If more
 * rows remain, a centred label advances the page and rebuilds. The bind resource, binder and
 * divider are read only while rebuilding, so they must be set before setData.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import java.util.List;
import java.util.Map;

/**
 * A vertical list without scrolling of its own, for lists inside the session scroll: one row of
 * the bind resource per map, bound by the ViewBinder, with dividers between rows. Rows are shown
 * a page at a time; a "more" footer shows the next page.
 */
public class ELinearLayout extends LinearLayout {
	private static final int PAGE_SIZE = 10;

	public interface ViewBinder {
		public void bindViewData(int position, View view, Map<String, ?> data);
	}

	private int mBindResource = 0;
	private int mDividerResource = 0;
	private int mDividerHorizontalMargin = 0;
	/**
	 * Zero-based count of extra pages revealed by the more label. It is kept across setData calls
	 * until resetPageIndex.
	 */
	private int mPageIndex = 0;
	private List<? extends Map<String, ?>> mData;
	private ViewBinder mViewBinder;
	private LayoutInflater mInflater;

	public ELinearLayout(Context context) {
		this(context, null);
	}

	public ELinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mInflater = LayoutInflater.from(context);
	}

	public void setBindResource(int resource) {
		mBindResource = resource;
	}

	public void setDividerDrawable(int resource) {
		mDividerResource = resource;
	}

	public void setDividerHorizontalMargin(int margin) {
		mDividerHorizontalMargin = margin;
	}

	public void setViewBinder(ViewBinder binder) {
		mViewBinder = binder;
	}

	public void resetPageIndex() {
		mPageIndex = 0;
	}

	public void setData(List<? extends Map<String, ?>> data) {
		mData = data;
		fillViews();
	}

	private void fillViews() {
		// Every rebuild starts empty, so rows, dividers and any old more label are all recreated.
		removeAllViews();
		if (mData == null) {
			return;
		}
		// With 25 items and page index 1, count = min(25, 20) = 20 rows. With page index 2 it is
		// 25, and the more label is not added.
		int count = Math.min(mData.size(), (mPageIndex + 1) * PAGE_SIZE);
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				addDivider();
			}
			// Passing this as parent with attachToRoot false lets the row's layout params from its
			// XML apply before addView.
			View row = mInflater.inflate(mBindResource, this, false);
			if (mViewBinder != null) {
				mViewBinder.bindViewData(i, row, mData.get(i));
			}
			addView(row);
		}
		// The extra divider and the more label are added only while some rows are still hidden.
		if (count < mData.size()) {
			addDivider();
			TextView more = new TextView(getContext());
			more.setText(R.string.more);
			more.setGravity(Gravity.CENTER);
			more.setPadding(0, 16, 0, 16);
			more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPageIndex++;
					fillViews();
				}
			});
			addView(more, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void addDivider() {
		// Zero means no divider resource is set, so rows sit directly next to each other.
		if (mDividerResource == 0) {
			return;
		}
		ImageView divider = new ImageView(getContext());
		divider.setImageResource(mDividerResource);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = mDividerHorizontalMargin;
		lp.rightMargin = mDividerHorizontalMargin;
		addView(divider, lp);
	}
}
