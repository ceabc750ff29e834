/*
 * Dialog that shows a title and a text body in a sliding panel. The constructor makes both a touch
 * outside and a tap on the panel close it. show plays the slide-in after the window appears, and
 * dismiss starts the slide-out before the dialog closes.
 */
package cn.gardario.ishuoshuo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

/**
 * Shows the examples of one function: its head as the title and the examples as the content.
 * It slides in, and a tap anywhere closes it.
 */
public class FunctionShowDialog extends Dialog {
	private View mLayout;
	private TextView mTextViewTitle;
	private TextView mTextViewContent;

	public FunctionShowDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.function_show_dialog_content_view);
		setCanceledOnTouchOutside(true);
		mLayout = findViewById(R.id.lyFunctionShow);
		mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mTextViewContent = (TextView) findViewById(R.id.textViewContent);
		// A tap on the panel itself also closes the dialog, not only a touch outside it.
		mLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTitle(String title) {
		mTextViewTitle.setText(title);
	}

	public void setContent(String content) {
		mTextViewContent.setText(content);
	}

	@Override
	public void show() {
		super.show();
		mLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.function_translate_in));
	}

	@Override
	public void dismiss() {
		mLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.function_translate_out));
		super.dismiss();
	}
}
