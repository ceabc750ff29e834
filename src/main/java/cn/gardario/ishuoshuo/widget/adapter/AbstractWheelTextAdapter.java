/*
 * Supplies wheel items as single-line, centred TextViews. getItem shows the subclass's getItemText
 * and getEmptyItem shows empty text. Both go through getTextView, which reuses a TextView
 * convertView or creates one and applies the current colour, pixel size and padding. Subclasses
 * supply getItemsCount and getItemText. Registered data-set observers are only stored in a list
 * here.
 */
package cn.gardario.ishuoshuo.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the text wheel adapters: each item is a centred TextView showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	
	private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
	private static final int DEFAULT_TEXT_SIZE = 24;
	/**
	 * Top and bottom padding in pixels on each item, so it adds to the item height the wheel
	 * measures.
	 */
	private static final int ITEM_PADDING = 8;
	
	protected Context mContext;
	private int mTextColor = DEFAULT_TEXT_COLOR;
	/** In pixels. */
	private int mTextSize = DEFAULT_TEXT_SIZE;
	
	private List<DataSetObserver> mDataSetObservers = new LinkedList<DataSetObserver>();
	
	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
	}
	
	protected abstract CharSequence getItemText(int index);
	
	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}
	
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}
	
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText(getItemText(index));
		return textView;
	}
	
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}
	
	private TextView getTextView(View convertView) {
		// Styling is applied on every call, so a reused view also takes colour or size changes
		// made since it was created.
		TextView textView = convertView instanceof TextView ? (TextView)convertView : new TextView(mContext);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(mTextColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		textView.setPadding(0, ITEM_PADDING, 0, ITEM_PADDING);
		textView.setLines(1);
		return textView;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservers.add(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservers.remove(observer);
	}
}
