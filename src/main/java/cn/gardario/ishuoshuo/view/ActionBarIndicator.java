/*
 * Builds a row of tab items, one per title, and keeps a marker on the item for the current page.
 * Clicking an item asks the linked ViewPager to switch pages. setCurrentItem, called from outside,
 * moves the marker. mPosition records which item holds the marker, and the click handler reads it
 * to ignore clicks on that item.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

public class ActionBarIndicator extends LinearLayout {

	public static final String TAG = "ActionBarContainer";

	private ViewPager mViewPager;
	/**
	 * Index of the item that holds the marker; it starts at 0.
	 */
	private int mPosition;

	public ActionBarIndicator(Context context) {
		super(context);
	}

	public ActionBarIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	public void initIndicator(String[] title) {
		for (int i = 0; i < title.length; i++) {
			View indicatorItem = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.indicator_item, this, false);
			indicatorItem.setTag(i);

			TextView textViewItemTitle = (TextView) indicatorItem.findViewById(R.id.textViewIndicatorTitle);
			textViewItemTitle.setText(title[i]);

			// The final tag is the index this item takes among the children, replacing the one set
			// above; the click listener reads it back as the page number.
			indicatorItem.setTag(getChildCount());
			indicatorItem.setOnClickListener(mOnClickListener);
			addView(indicatorItem);
		}
	}

	public void setCurrentItem(int position) {
		// Positions outside 0 to childCount-1 are ignored, which also covers an empty indicator.
		if (position < 0 || position > getChildCount() - 1) {
			return;
		}

		// A position equal to mPosition changes nothing, so a first call with 0 leaves the markers
		// as inflated.
		if (mPosition != position) {
			mPosition = position;
			View item;
			for (int i = 0; i < getChildCount(); i++) {
				item = getChildAt(i);
				item.findViewById(R.id.viewIndicatorStatus).setVisibility(View.INVISIBLE);
			}
			item = getChildAt(position);
			item.findViewById(R.id.viewIndicatorStatus).setVisibility(View.VISIBLE);
		}
	}

	private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// A click does nothing with no ViewPager or on the current tab. Otherwise the page
			// switch is animated; the page change then moves the marker through setCurrentItem.
			if (mViewPager != null && mPosition != position) {
				mViewPager.setCurrentItem(position, true);
			}
		}
	};
}
