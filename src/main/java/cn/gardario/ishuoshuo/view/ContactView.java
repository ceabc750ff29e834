/*
 * Shows one contact as a card: name, avatar, two action buttons and a list of phone-number rows
 * that an ELinearLayout builds from map data. Callers build it with the resource constructor and
 * pass the contact through setContactInfo. They pass the rows through setPhoneNumberData and
 * setViewBinder, and one click listener that serves both buttons. To the session-view contract it
 * reports itself as temporary and has nothing to release.
 */
package cn.gardario.ishuoshuo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.model.ContactInfo;
import cn.gardario.ishuoshuo.oem.RomContact;

import java.util.List;
import java.util.Map;

public class ContactView extends FrameLayout implements ISessionView {

	public static final String TAG = "ContactView";
	public static final String HASH_MAP_KEY = "hash_map_key";

	private TextView mTextViewContactName;
	private ImageView mImgAvatar;
	private Button mBtnContactForward, mBtnContactEdit;
	private ELinearLayout mList;

	private LayoutInflater mLayoutInflater;

	private android.view.View.OnClickListener mOnClickListener;

	private ContactInfo mContactInfo;

	/**
	 * Only this constructor inflates contact_view into the frame and looks up the children; the
	 * other three leave every view field null, so the setters below need an instance built here.
	 * resource and dividerResId go to the row list as its item layout and divider.
	 */
	public ContactView(Context context, int resource, int dividerResId) {
		this(context);

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.contact_view, this, true);
		findViews();

		mList.setBindResource(resource);
		mList.setDividerDrawable(dividerResId);
		mList.setDividerHorizontalMargin(context.getResources().getDimensionPixelSize(R.dimen.poi_list_divier_margin));
	}

	public ContactView(Context context) {
		this(context, null);
	}

	public ContactView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void findViews() {
		mTextViewContactName = (TextView) findViewById(R.id.textViewContactName);
		mImgAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
		mBtnContactForward = (Button) findViewById(R.id.btnContactForward);
		mBtnContactEdit = (Button) findViewById(R.id.btnContactEdit);
		mList = (ELinearLayout) findViewById(R.id.listPhoneNumber);
	}

	public void setContactInfo(ContactInfo contactInfo) {
		mContactInfo = contactInfo;

		mTextViewContactName.setText(contactInfo.getDisplayName());
		// When no drawable comes back for the photo id, the bundled small avatar is shown instead.
		Drawable drawable = RomContact.loadContactDrawable(getContext(), contactInfo.getPhotoId());
		if (drawable != null) {
			mImgAvatar.setImageDrawable(drawable);
		} else {
			mImgAvatar.setImageResource(R.drawable.ic_contact_avatar_small_reverse);
		}
	}

	public ContactInfo getContactInfo() {
		return mContactInfo;
	}

	public void setPhoneNumberData(List<? extends Map<String, ?>> data) {
		mList.setData(data);
	}

	public void setViewBinder(ELinearLayout.ViewBinder binder) {
		mList.setViewBinder(binder);
	}

	@Override
	public boolean isTemporary() {
		return true;
	}

	@Override
	public void release() {

	}

	public android.view.View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	/**
	 * Does not call super: the listener is kept and given to the forward and edit buttons, so the
	 * frame itself receives no listener.
	 */
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		mOnClickListener = l;
		mBtnContactForward.setOnClickListener(l);
		mBtnContactEdit.setOnClickListener(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Logs each measure pass under the tag MMM, then measures normally.
		Log.i("MMM", "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
