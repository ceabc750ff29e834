/*
 * Shows the SMS being written: the recipient and an editable body with a live character count. The
 * first putProtocol builds the view and wires its buttons, and later calls for the same message
 * only call updateSession to refill it. mContent holds the body the core last knew. Clearing or
 * sending an edited body first reports the text through onHandInput, and the send then follows
 * with the OK protocol. Tapping the text box focuses it through editSession.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import org.json.JSONObject;

/**
 * The SMS being composed: recipient and an editable content with its length. Further input for
 * the same SMS updates this view in place. Send hands a hand edit to the core first, then "onOK".
 */
public class SmsInputShowSession extends InputShowBaseSession implements ISessionUpdate {
	private ContentView mSmsContentView = null;
	private EditText mEditTextSmsInput;
	private TextView mTextViewContentLength;
	/**
	 * Used to tell whether the box holds an unsent hand edit. It is reset to the core's text on
	 * each update.
	 */
	private String mContent = "";

	/**
	 * A single listener for the box and all three buttons, told apart by view id. Every tap stops
	 * speech first.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			cancelTTS();
			switch (v.getId()) {
			// The cleared text is reported at once so the core's copy is empty too.
			case R.id.btnClearSmsContent:
				mEditTextSmsInput.setText("");
				mContent = "";
				onHandInput(mContent);
				break;
			// The text is passed on only when it differs from mContent. The hand input then goes
			// out before the OK protocol, so the core sends the edited body.
			case R.id.btnSendSms:
				String text = mEditTextSmsInput.getText().toString();
				if (!text.equals(mContent)) {
					mContent = text;
					onHandInput(text);
				}
				onUiProtocal(mOkProtocal);
				break;
			case R.id.btnCancelSms:
				onUiProtocal(mCancelProtocal);
				break;
			// A tap on the box itself only gives it focus.
			case R.id.editTextSmsInput:
				editSession();
				break;
			default:
				break;
			}
		}
	};

	public SmsInputShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// The first call builds and wires the view; any later call reuses it and refills it in
		// place.
		if (mSmsContentView == null) {
			mSmsContentView = new ContentView(mContext, R.layout.sms_content_view);
			mEditTextSmsInput = (EditText) mSmsContentView.findViewById(R.id.editTextSmsInput);
			mTextViewContentLength = (TextView) mSmsContentView.findViewById(R.id.textViewSmsContentLength);
			mEditTextSmsInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs for typed text and for text set by updateSession, so the count always
					// matches the box.
					mTextViewContentLength.setText(String.valueOf(s.length()));
				}
			});
			mEditTextSmsInput.setOnClickListener(mOnClickListener);
			mSmsContentView.findViewById(R.id.btnClearSmsContent).setOnClickListener(mOnClickListener);
			mSmsContentView.findViewById(R.id.btnSendSms).setOnClickListener(mOnClickListener);
			mSmsContentView.findViewById(R.id.btnCancelSms).setOnClickListener(mOnClickListener);
			// Filled before the view is added, so it never appears empty.
			updateSession(mResultObject);
			addSessionView(mSmsContentView);
		} else {
			// A later reply for the same message refills the existing view without adding another.
			updateSession(mResultObject);
		}
	}

	@Override
	public void editSession() {
		mEditTextSmsInput.requestFocus();
	}

	@Override
	public void updateSession(JSONObject jsonObject) {
		// With no name, the number is shown in the name field.
		String name = getJsonValue(jsonObject, "name");
		String number = getJsonValue(jsonObject, "number");
		((TextView) mSmsContentView.findViewById(R.id.textViewContactName)).setText(name.equals("") ? number : name);
		// The number is shown alone, or followed by the attribution in parentheses taken from the
		// left_parentheses and right_parentheses strings.
		String attribution = getJsonValue(jsonObject, "numberAttribution");
		((TextView) mSmsContentView.findViewById(R.id.textViewPhoneNumber)).setText(attribution.equals("") ? number
				: number + mContext.getString(R.string.left_parentheses) + attribution
						+ mContext.getString(R.string.right_parentheses));
		// The core's content replaces anything typed by hand that was not yet sent.
		mContent = getJsonValue(jsonObject, "content");
		mEditTextSmsInput.setText(mContent);
		// The cursor goes to the end of the text so further typing appends to it.
		mEditTextSmsInput.setSelection(mContent.length());
	}
}
