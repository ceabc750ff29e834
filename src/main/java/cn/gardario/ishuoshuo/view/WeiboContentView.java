/*
 * Builds a short post from a text field with a remaining-character counter, an optional attached
 * picture, a service label with a bound or unbound icon, and send and cancel buttons. Text is not
 * typed in place: a click on the field opens a TextEditerDialog seeded with the current text, and
 * its result is written back through setMessage. All clicks go through one shared listener that
 * switches on view id and forwards the action to an IWeiboContentViewListener if one is set. The
 * host does the work for those actions and pushes results back through setMessage, setWeiboImage
 * and setWeiboStatus. release cancels the dialog.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.preference.SessionPreference;

public class WeiboContentView extends FrameLayout implements ISessionView {

    public final static String TAG = "WeiboComponent";

    // view
    private TextView mTextViewWeibo;
    private TextView mTextViewWeiboContentLength;
    private ImageView mImageViewWeiboStatus;
    private Button mBtnClearWeiboContent;

    private EditText mEditTextWeiboInput;
    private Button mBtnWeiboTakePhoto;
    private Button mBtnWeiboSelectPicture;

    private ImageView mImageViewWeiboImage;
    private Button mBtnRemoveWeiboImage;
    private Button mBtnOk;
    private Button mBtnCancel;

    /**
     * Created on the first click on the text field and reused after that, so its editor listener
     * is registered once; release cancels it and drops the reference.
     */
    private TextEditerDialog mTextEditerDialog;

    // constructor
    public WeiboContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.weibo_content_view, null);
        addView(view);

        findViews();
        setListener();

        // Starts with the picture and its remove button hidden until a bitmap is supplied.
        setWeiboImage(null);
    }

    public WeiboContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiboContentView(Context context) {
        this(context, null);
    }

    private void findViews() {
        mTextViewWeibo = (TextView) findViewById(R.id.textViewWeibo);
        mImageViewWeiboStatus = (ImageView) findViewById(R.id.imageViewWeiboStatus);
        mTextViewWeiboContentLength = (TextView) findViewById(R.id.textViewWeiboContentLength);
        mBtnClearWeiboContent = (Button) findViewById(R.id.btnClearWeiboContent);

        mEditTextWeiboInput = (EditText) findViewById(R.id.editTextWeiboInput);

        mBtnWeiboTakePhoto = (Button) findViewById(R.id.btnWeiboTakePhoto);
        mBtnWeiboSelectPicture = (Button) findViewById(R.id.btnWeiboSelectPicture);
        mImageViewWeiboImage = (ImageView) findViewById(R.id.imageViewWeiboContentImage);
        mBtnRemoveWeiboImage = (Button) findViewById(R.id.btnRemoveWeiboImage);

        mBtnOk = (Button) findViewById(R.id.btnSendWeibo);
        mBtnCancel = (Button) findViewById(R.id.btnCancelWeibo);
    }

    /**
     * Shared by the text field and every button. Each case checks mListener for null, so before a
     * listener is set a click only makes its local change, if it has one.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.editTextWeiboInput:
                if (mTextEditerDialog == null) {
                    mTextEditerDialog = new TextEditerDialog(getContext(), R.style.TextEditorDialog);
                    mTextEditerDialog.setTextEditorListener(new TextEditerDialog.ITextEditorListener() {

                        @Override
                        public void onResult(String text) {
                            // The edited text goes into the field first, so the counter is current
                            // before the host is told.
                            setMessage(text);

                            if (mListener != null) {
                                mListener.onEndEdit(text);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (mListener != null) {
                                // On cancel the host still gets the end-of-edit call, with the
                                // unchanged current text.
                                mListener.onEndEdit(getMessage());
                            }
                        }
                    });
                }

                // The dialog is reseeded each time it opens, because the field may have changed
                // through setMessage while the dialog was hidden.
                mTextEditerDialog.setText(getMessage());
                mTextEditerDialog.show();
                // Fired after the dialog is shown. Either dialog callback then answers it with
                // onEndEdit.
                if (mListener != null) {
                    mListener.onBeginEdit();
                }

                break;

            case R.id.btnWeiboTakePhoto:
                if (mListener != null) {
                    mListener.onImageOperation(SessionPreference.OPERATION_WEIBO_IMAGE_ADD_FROM_CAMERA);
                }
                break;

            case R.id.btnWeiboSelectPicture:
                if (mListener != null) {
                    mListener.onImageOperation(SessionPreference.OPERATION_WEIBO_IMAGE_ADD_FROM_ALBUM);
                }
                break;

            case R.id.btnRemoveWeiboImage:
                // The picture is hidden here, before the host is told of the removal.
                setWeiboImage(null);
                if (mListener != null) {
                    mListener.onImageOperation(SessionPreference.OPERATION_WEIBO_IMAGE_REMOVE);
                }
                break;

            case R.id.btnClearWeiboContent:
                // Nothing is cleared here; the field changes only if setMessage is called.
                if (mListener != null) {
                    mListener.onClearMessage();
                }
                break;

            case R.id.btnCancelWeibo:
                if (mListener != null) {
                    mListener.onCancel();
                }
                break;

            case R.id.btnSendWeibo:
                if (mListener != null) {
                    mListener.onOk();
                }
                break;

            default:
                break;
            }
        }
    };

    private void setListener() {
        mEditTextWeiboInput.setOnClickListener(mOnClickListener);
        mBtnClearWeiboContent.setOnClickListener(mOnClickListener);

        mBtnWeiboTakePhoto.setOnClickListener(mOnClickListener);
        mBtnWeiboSelectPicture.setOnClickListener(mOnClickListener);
        mBtnRemoveWeiboImage.setOnClickListener(mOnClickListener);

        mBtnCancel.setOnClickListener(mOnClickListener);
        mBtnOk.setOnClickListener(mOnClickListener);
    }

    /**
     * Sets the text, moves the cursor after it and shows how many of 140 characters remain. For
     * example, 150 characters show -10 in blue, and 140 show 0 in grey.
     */
    public void setMessage(String msg) {
        mEditTextWeiboInput.setText(msg);

        // The length is read back from the field, not from msg; a null msg becomes empty text in a
        // TextView, so it counts as 0 and shows 140.
        int length = mEditTextWeiboInput.getText().length();
        mEditTextWeiboInput.setSelection(length);

        int count = 140 - length;
        if (count < 0) {
            mTextViewWeiboContentLength.setTextColor(getResources().getColor(R.color.blue));
        } else {
            mTextViewWeiboContentLength.setTextColor(getResources().getColor(R.color.grey));
        }

        mTextViewWeiboContentLength.setText(String.valueOf(140 - length));
    }

    public String getMessage() {
        return mEditTextWeiboInput.getText().toString();
    }

    /**
     * A null bitmap hides the picture and its remove button; a non-null one shows both.
     */
    public void setWeiboImage(Bitmap bitmap) {
        if (bitmap != null) {
            mImageViewWeiboImage.setImageBitmap(bitmap);

            mImageViewWeiboImage.setVisibility(View.VISIBLE);
            mBtnRemoveWeiboImage.setVisibility(View.VISIBLE);
        } else {
            mImageViewWeiboImage.setBackgroundResource(0);

            mImageViewWeiboImage.setVisibility(View.GONE);
            mBtnRemoveWeiboImage.setVisibility(View.GONE);
        }
    }

    public IWeiboContentViewListener getListener() {
        return mListener;
    }

    public void setListener(IWeiboContentViewListener mListener) {
        this.mListener = mListener;
    }

    /**
     * A VALUE_WEIBO_CLIENT_ID_ type picks the service shown. Any other type leaves the label and
     * icon as they were.
     */
    public void setWeiboStatus(int type, boolean bind) {
        switch (type) {
        case SessionPreference.VALUE_WEIBO_CLIENT_ID_SINA:
            // bind chooses between this service's bound and unbound icons.
            mImageViewWeiboStatus.setImageResource(bind ? R.drawable.ic_weibo_sina_binded
                    : R.drawable.ic_weibo_sina_unbind);
            mTextViewWeibo.setText(R.string.sina_weibo);
            break;

        case SessionPreference.VALUE_WEIBO_CLIENT_ID_TENCENT:
            mTextViewWeibo.setText(R.string.tecent_weibo);
            mImageViewWeiboStatus.setImageResource(bind ? R.drawable.ic_weibo_tecent_binded
                    : R.drawable.ic_weibo_tecent_unbind);
            break;

        case SessionPreference.VALUE_WEIBO_CLIENT_ID_RENREN:
            mTextViewWeibo.setText(R.string.renren_weibo);
            mImageViewWeiboStatus.setImageResource(bind ? R.drawable.ic_weibo_renren_binded
                    : R.drawable.ic_weibo_renren_unbind);
            break;

        default:
            break;
        }
    }

    /**
     * Sends the text field a synthetic tap at (0,0), a down event then an up event stamped with
     * the current uptime. It then asks for focus and returns whether focus was granted.
     */
    public boolean becomeFirstRespond() {
        mEditTextWeiboInput.setFocusable(true);
        mEditTextWeiboInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        mEditTextWeiboInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        return mEditTextWeiboInput.requestFocus();
    }

    // WeiboContentViewListener

    private IWeiboContentViewListener mListener;

    /**
     * Callbacks this view raises, each only while a listener is set. onImageOperation gets one of
     * the SessionPreference OPERATION_WEIBO_IMAGE_ constants: add from camera, add from album, or
     * remove.
     */
    public interface IWeiboContentViewListener {

        public void onBeginEdit();

        public void onEndEdit(String text);

        public void onClearMessage();

        public void onImageOperation(int action);

        public void onOk();

        public void onCancel();
    }

    @Override
    public boolean isTemporary() {
        return true;
    }

    @Override
    public void release() {
        mOnClickListener = null;

        // Cancels the editor dialog only if it was ever created, then drops it so a later click
        // would build a new one.
        if (mTextEditerDialog != null) {
            mTextEditerDialog.cancel();
            mTextEditerDialog = null;
        }
    }
}
