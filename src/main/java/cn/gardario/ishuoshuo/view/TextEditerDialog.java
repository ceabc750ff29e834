/*
 * Dialog holding a multi-line EditText placed above the inflated layout's own buttons. OK
 * dismisses and passes the text to onResult. The cancel button, the back key and any other cancel
 * call go through the overridden cancel, which reports onCancel only if the dialog was showing.
 * setText fills the field and places the cursor at the end.
 */
package cn.gardario.ishuoshuo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gardario.ishuoshuo.R;

/**
 * Edits a text in a dialog of its own: OK hands the text back, cancel or back drops the edit.
 */
public class TextEditerDialog extends Dialog {

	public interface ITextEditorListener {
		public void onResult(String text);

		public void onCancel();
	}

	private EditText mEditText;
	private ITextEditorListener mListener;

	public TextEditerDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_text_editor, null);
		mEditText = new EditText(context);
		// At least four lines tall, even when empty.
		mEditText.setMinLines(4);
		// Index 0 puts the editor before the layout's buttons.
		root.addView(mEditText, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		// Asks for the soft keyboard to be shown when the dialog takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		root.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss rather than cancel, so OK never also triggers onCancel.
				dismiss();
				if (mListener != null) {
					mListener.onResult(mEditText.getText().toString());
				}
			}
		});
		root.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Cancel button, back key or release: only an open editor reports onCancel.
	 */
	@Override
	public void cancel() {
		// Read before super.cancel closes the dialog, because isShowing is false afterwards.
		boolean showing = isShowing();
		super.cancel();
		if (showing && mListener != null) {
			mListener.onCancel();
		}
	}

	public void setTextEditorListener(ITextEditorListener listener) {
		mListener = listener;
	}

	public void setText(String text) {
		mEditText.setText(text);
		// Puts the cursor at the end of the text, so typing appends to it.
		mEditText.setSelection(mEditText.getText().length());
	}
}
