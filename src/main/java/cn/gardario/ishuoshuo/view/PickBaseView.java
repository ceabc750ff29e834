/*
 * Vertical pick list with an optional header on top, an inner container of item rows, and a cancel
 * button at the bottom sized by a dimension resource. Each added item is numbered and given a
 * click listener that reports its position to IPickListener, and cancel reports onPickCancel.
 * release drops the listener, so taps after that report nothing.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

/**
 * A list to pick one item from (persons, numbers, apps): an optional header, the item rows, each
 * numbered in its textViewIndex from 1, and a cancel button. A row tap reports its 0-based
 * position.
 */
public class PickBaseView extends LinearLayout implements ISessionView {

	public interface IPickListener {
		public void onPickCancel();

		public void onItemPicked(int position);
	}

	private LinearLayout mItemContainer;
	private Button mBtnCancel;
	private IPickListener mListener;

	public PickBaseView(Context context) {
		this(context, null);
	}

	public PickBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mItemContainer = new LinearLayout(context);
		mItemContainer.setOrientation(LinearLayout.VERTICAL);
		// Items go into this inner container, so their positions count only items, not the header
		// or the button.
		addView(mItemContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mBtnCancel = new Button(context);
		mBtnCancel.setId(R.id.btnCancel);
		mBtnCancel.setText(R.string.cancel);
		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPickCancel();
				}
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.pick_view_cancel_button_height));
		addView(mBtnCancel, lp);
	}

	public void setPickListener(IPickListener listener) {
		mListener = listener;
	}

	public void setHeader(View header) {
		// Inserted at index 0, above the container; calling setHeader twice stacks two headers.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addItem(View item) {
		// Taken before the add and held in a final local, so each row's listener keeps its own
		// position: the first row is 0.
		final int position = mItemContainer.getChildCount();
		TextView index = (TextView) item.findViewById(R.id.textViewIndex);
		// Rows without a textViewIndex are added without a number.
		if (index != null) {
			index.setText(String.valueOf(position + 1));
		}
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemPicked(position);
				}
			}
		});
		mItemContainer.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean isTemporary() {
		return true;
	}

	@Override
	public void release() {
		// Only the listener is dropped; the rows stay until the view is removed.
		mListener = null;
	}
}
