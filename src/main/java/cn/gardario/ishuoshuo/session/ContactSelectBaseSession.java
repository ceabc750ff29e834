/*
 * Base for sessions that offer a pick list, holding contact data and one follow-up protocol string
 * per list item.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.model.ContactInfo;
import cn.gardario.ishuoshuo.model.PhoneNumberInfo;
import cn.gardario.ishuoshuo.view.PickBaseView;

import java.util.ArrayList;

public class ContactSelectBaseSession extends CommBaseSession {
	/**
	 * Subclasses fill these lists; mDataItemProtocalList must follow the order of the displayed
	 * items.
	 */
	protected ArrayList<ContactInfo> mContactInfoList = new ArrayList<ContactInfo>();
	protected ArrayList<PhoneNumberInfo> mPhoneNumberInfoList = new ArrayList<PhoneNumberInfo>();
	protected ArrayList<String> mDataItemProtocalList = new ArrayList<String>();
	protected PickBaseView.IPickListener mPickViewListener = new PickBaseView.IPickListener() {

		@Override
		public void onPickCancel() {
			onUiProtocal(mCancelProtocal);
		}

		@Override
		public void onItemPicked(int position) {
			LogUtil.d(CommBaseSession.TAG, "onItemPicked");
			cancelTTS();
			// Speech is cancelled first, then the picked row's position selects its protocol; the
			// position must be a valid index into the list.
			onUiProtocal(mDataItemProtocalList.get(position));
		}

	};
	ContactSelectBaseSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}
}
