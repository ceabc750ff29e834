/*
 * A modal progress dialog for a download, with a title, a bar and percent label, a length label
 * and a cancel button. The caller pushes progress and length as they arrive. The cancel button
 * reports through OnDialogListener.onCancel and closes the dialog.
 */
package cn.gardario.ishuoshuo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

public class DownloadDialog extends Dialog {

	public static final String TAG = "DownloadDialog";

	private Button mBtnCancel;
	private TextView mTextViewTitle, mTextViewProgressPercent, mTextViewLength;
	private ProgressBar mProgressBar;

	private OnDialogListener mListener;

	public DownloadDialog(Context context) {
		this(context, 0);
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);

		// A back press leaves it open; the cancel button closes it.
		setCancelable(false);
		setContentView(R.layout.dialog_download_content_view);

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		findViews();
		setListener();
	}

	private void findViews() {
		mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mTextViewProgressPercent = (TextView) findViewById(R.id.textViewProgressPercent);
		mTextViewLength = (TextView) findViewById(R.id.textViewLength);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBarDownloaded);
		mBtnCancel = (Button) findViewById(R.id.btnCancelDownload);
	}

	private void setListener() {
		mBtnCancel.setOnClickListener(mOnClickListener);
	}

	private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancelDownload:
				// Unlike the confirm dialog, this one closes whether or not a listener is set.
				if (mListener != null) {
					mListener.onCancel();
				}
				dismiss();
				break;
			}
		}
	};

	public void setDialogListener(OnDialogListener l) {
		mListener = l;
	}

	public void setCancelButtonText(String text) {
		mBtnCancel.setText(text);
	}

	public void setCancelButtonText(int textRes) {
		mBtnCancel.setText(textRes);
	}

	public void setTitle(String title) {
		mTextViewTitle.setText(title);
	}

	@Override
	public void setTitle(int titleRes) {
		mTextViewTitle.setText(titleRes);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		// Integer percent of the bar's max, rounded down: progress 37 with a max of 200 gives 3700
		// / 200 = 18%.
		mTextViewProgressPercent.setText(progress * 100 / mProgressBar.getMax() + "%");
	}

	/**
	 * The text is shown exactly as passed; any formatting is left to the caller.
	 */
	public void setLength(String length) {
		mTextViewLength.setText(length);
	}
}
