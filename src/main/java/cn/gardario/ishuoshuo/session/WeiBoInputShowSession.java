/*
 * Shows and keeps the weibo draft while the user talks or types. The first putProtocol creates a
 * WeiboContentView, clears any earlier image and adds it; later calls only run updateSession,
 * which picks the service from "vendor", shows its bind state and puts "content" in the editor.
 * Edits, OK and cancel come back through mWeiboListener, and picked images return in
 * onActivityResult. The static fields carry the service and image to WeiBoShowSession.
 */
package cn.gardario.ishuoshuo.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.preference.PrivatePreference;
import cn.gardario.preference.SessionPreference;
import cn.gardario.ishuoshuo.view.WeiboContentView;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * The weibo being composed: service, text and an optional image. Further input updates this
 * view in place; a hand edit is handed to the core when the editor closes. The service and the
 * image are not in the protocol, so WeiBoShowSession takes them from here.
 */
public class WeiBoInputShowSession extends InputShowBaseSession implements ISessionUpdate {
	/**
	 * Used as an index into WeiBoShowSession.BIND_KEYS, so each client id constant must be a valid
	 * index there.
	 */
	static int sWeiboClientId = SessionPreference.VALUE_WEIBO_CLIENT_ID_SINA;
	static Bitmap sWeiboImage = null;

	private WeiboContentView mWeiboContentView = null;
	/**
	 * The last text put into or reported by the editor; lets onEndEdit skip handing back unchanged
	 * text.
	 */
	private String mContent = "";

	private WeiboContentView.IWeiboContentViewListener mWeiboListener = new WeiboContentView.IWeiboContentViewListener() {

		@Override
		public void onBeginEdit() {
			cancelTTS();
		}

		@Override
		public void onEndEdit(String text) {
			if (!text.equals(mContent)) {
				mContent = text;
				// Only a changed text goes back to the core, so opening and closing the editor
				// without typing sends nothing.
				onHandInput(text);
			}
		}

		@Override
		public void onClearMessage() {
			cancelTTS();
			mWeiboContentView.setMessage("");
			mContent = "";
			onHandInput(mContent);
		}

		@Override
		public void onImageOperation(int action) {
			// Requires mContext to be an Activity, since the cast fails otherwise; the results
			// come back through onActivityResult.
			Activity activity = (Activity) mContext;
			switch (action) {
			case SessionPreference.OPERATION_WEIBO_IMAGE_ADD_FROM_CAMERA:
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
						SessionPreference.REQUEST_CODE_WEIBO_TAKE_PHOTO);
				break;
			case SessionPreference.OPERATION_WEIBO_IMAGE_ADD_FROM_ALBUM:
				activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SessionPreference.REQUEST_CODE_WEIBO_SELECT_IMAGE);
				break;
			case SessionPreference.OPERATION_WEIBO_IMAGE_REMOVE:
				sWeiboImage = null;
				break;
			default:
				break;
			}
		}

		@Override
		public void onOk() {
			cancelTTS();
			onUiProtocal(mOkProtocal);
		}

		@Override
		public void onCancel() {
			cancelTTS();
			onUiProtocal(mCancelProtocal);
		}
	};

	public WeiBoInputShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// A session keeps one view: the first reply builds it, and later replies for the same
		// draft update it in place.
		if (mWeiboContentView == null) {
			sWeiboImage = null;
			mWeiboContentView = new WeiboContentView(mContext);
			mWeiboContentView.setListener(mWeiboListener);
			updateSession(mResultObject);
			addSessionView(mWeiboContentView);
		} else {
			updateSession(mResultObject);
		}
	}

	@Override
	public void editSession() {
		mWeiboContentView.becomeFirstRespond();
	}

	@Override
	public void updateSession(JSONObject jsonObject) {
		String vendor = getJsonValue(jsonObject, "vendor");
		// A vendor that matches none of the three leaves sWeiboClientId as it was, so a follow-up
		// reply without "vendor" keeps the service chosen earlier.
		if (SessionPreference.VALUE_WEIBO_VENDOR_TENCENT.equals(vendor)) {
			sWeiboClientId = SessionPreference.VALUE_WEIBO_CLIENT_ID_TENCENT;
		} else if (SessionPreference.VALUE_WEIBO_VENDOR_RENREN.equals(vendor)) {
			sWeiboClientId = SessionPreference.VALUE_WEIBO_CLIENT_ID_RENREN;
		} else if (SessionPreference.VALUE_WEIBO_VENDOR_SINA.equals(vendor)) {
			sWeiboClientId = SessionPreference.VALUE_WEIBO_CLIENT_ID_SINA;
		}
		mWeiboContentView.setWeiboStatus(sWeiboClientId,
				mUserPreference.getBoolean(WeiBoShowSession.BIND_KEYS[sWeiboClientId], false));
		mContent = getJsonValue(jsonObject, "content");
		mWeiboContentView.setMessage(mContent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == SessionPreference.REQUEST_CODE_WEIBO_TAKE_PHOTO) {
			// Without an output uri the camera app returns a small bitmap under the "data" extra.
			bitmap = (Bitmap) data.getParcelableExtra("data");
		} else if (requestCode == SessionPreference.REQUEST_CODE_WEIBO_SELECT_IMAGE && data.getData() != null) {
			bitmap = loadImage(data.getData());
		}
		if (bitmap != null && mWeiboContentView != null) {
			sWeiboImage = bitmap;
			mWeiboContentView.setWeiboImage(bitmap);
		}
	}

	/**
	 * Decodes the picked image, scaled down by powers of two to the weibo image size.
	 */
	private Bitmap loadImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, so no pixel memory is spent deciding the sample
			// size.
			options.inJustDecodeBounds = true;
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the sample size until both sides fit: with a limit of 800 by 800, a 3000 by
			// 2000 picture goes through 1, 2 and 4 and is decoded at 750 by 500. A width limit of
			// 0 or less skips the loop.
			while (PrivatePreference.WEIBO_IMAGE_MAX_WIDTH > 0
					&& (options.outWidth / options.inSampleSize > PrivatePreference.WEIBO_IMAGE_MAX_WIDTH
					|| options.outHeight / options.inSampleSize > PrivatePreference.WEIBO_IMAGE_MAX_HEIGHT)) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = mContext.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			LogUtil.e(TAG, "loadImage:" + e);
			return null;
		}
	}
}
