package cn.gardario.ishuoshuo.widget.adapter;

import android.content.Context;

/**
 * Wheel items for the elements of an array, shown with toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	private T mItems[];
	
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		mItems = items;
	}
	
	@Override
	protected CharSequence getItemText(int index) {
		return mItems[index].toString();
	}
	
	@Override
	public int getItemsCount() {
		return mItems.length;
	}
}
