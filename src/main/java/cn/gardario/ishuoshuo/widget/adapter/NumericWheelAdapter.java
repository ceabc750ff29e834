package cn.gardario.ishuoshuo.widget.adapter;

import android.content.Context;

/**
 * Wheel items for the numbers minValue..maxValue, each shown with the given format (e.g. "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	
	private int mMinValue;
	private int mMaxValue;
	private String mFormat;
	
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}
	
	@Override
	protected CharSequence getItemText(int index) {
		int value = mMinValue + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}
	
	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}
}
