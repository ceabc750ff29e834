/*
 * A two-button confirm dialog with settable title, content and button labels. The constructor
 * fixes the layout, stretches the window to full width and wires both buttons to one click
 * handler. That handler routes to the OnDialogListener given through setDialogListener.
 */
package cn.gardario.ishuoshuo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

public class CustomDialog extends Dialog {

	public static final String TAG = "CustomDialog";

	private Button mBtnNegative, mBtnPositive;
	private TextView mTextViewTitle, mTextViewContent;

	private OnDialogListener mDialogListener;

	public CustomDialog(Context context) {
		this(context, 0);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);

		// A back press can close it without calling either listener method.
		setCancelable(true);
		setContentView(R.layout.dialog_custom_content_view);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		findViews();
		setListener();
	}

	private void findViews() {
		mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mTextViewContent = (TextView) findViewById(R.id.textViewContent);

		mBtnNegative = (Button) findViewById(R.id.btnNegative);
		mBtnPositive = (Button) findViewById(R.id.btnPositive);
	}

	private void setListener() {
		mBtnNegative.setOnClickListener(mOnClickListener);
		mBtnPositive.setOnClickListener(mOnClickListener);
	}

	private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no listener set, neither button does anything, not even dismiss; with one, the
			// matching callback runs first and the dialog then closes.
			if (mDialogListener != null) {
				switch (v.getId()) {
				case R.id.btnPositive:
					mDialogListener.onOK();
					break;

				case R.id.btnNegative:
					mDialogListener.onCancel();
					break;
				}
				dismiss();
			}
		}
	};

	public void setPositiveButtonText(String text) {
		mBtnPositive.setText(text);
	}

	public void setPositiveButtonText(int textRes) {
		mBtnPositive.setText(textRes);
	}

	public void setNegativeButtonText(String text) {
		mBtnNegative.setText(text);
	}

	public void setNegativeButtonText(int textRes) {
		mBtnNegative.setText(textRes);
	}

	/**
	 * An overload, not an override: String arguments land in the layout's title view, while a
	 * CharSequence passed to Dialog.setTitle takes the framework path instead.
	 */
	public void setTitle(String title) {
		mTextViewTitle.setText(title);
	}

	@Override
	public void setTitle(int titleRes) {
		mTextViewTitle.setText(titleRes);
	}

	public void setContent(String content) {
		mTextViewContent.setText(content);
	}

	public void setContent(int contentRes) {
		mTextViewContent.setText(contentRes);
	}

	public void setDialogListener(OnDialogListener l) {
		this.mDialogListener = l;
	}

	public OnDialogListener getDialogListener() {
		return mDialogListener;
	}
}
