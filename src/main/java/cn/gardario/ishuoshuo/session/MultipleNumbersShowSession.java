/*
 * Shows one contact from the result as a header over a pick list of that contact's numbers. The
 * contact is added once to the inherited contact list. Each number adds a PhoneNumberInfo and its
 * onSelected protocol to the inherited lists in the same step as its row, so row i matches entry
 * i. Pick events go to the inherited mPickViewListener. The answer is spoken before the view is
 * built.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.model.ContactInfo;
import cn.gardario.ishuoshuo.model.PhoneNumberInfo;
import cn.gardario.ishuoshuo.oem.RomContact;
import cn.gardario.ishuoshuo.view.PickBaseView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A person with several numbers: the contact as header and a list of the numbers to pick one
 * from. Row i hands the i-th "onSelected" back.
 */
public class MultipleNumbersShowSession extends ContactSelectBaseSession {

	public MultipleNumbersShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		PickBaseView pickView = new PickBaseView(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);

		ContactInfo contactInfo = new ContactInfo();
		// getJsonInt turns a missing or non-numeric id or pic into 0.
		contactInfo.setContactId(getJsonInt(mResultObject, "id"));
		contactInfo.setPhotoId(getJsonInt(mResultObject, "pic"));
		contactInfo.setDisplayName(getJsonValue(mResultObject, "name"));
		mContactInfoList.add(contactInfo);
		View header = inflater.inflate(R.layout.pickview_header_contact, pickView, false);
		((TextView) header.findViewById(R.id.textViewContactName)).setText(contactInfo.getDisplayName());
		ImageView avatar = (ImageView) header.findViewById(R.id.imageViewAvatar);
		// A null drawable falls back to the small default avatar.
		Drawable drawable = RomContact.loadContactDrawable(mContext, contactInfo.getPhotoId());
		if (drawable != null) {
			avatar.setImageDrawable(drawable);
		} else {
			avatar.setImageResource(R.drawable.ic_contact_avatar_small);
		}
		pickView.setHeader(header);

		// Without a numbers array, the view still appears with only the header and no rows.
		JSONArray numbers = getJsonArray(mResultObject, "numbers");
		if (numbers != null) {
			for (int i = 0; i < numbers.length(); i++) {
				JSONObject number = getJSONObject(numbers, i);
				PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
				phoneNumberInfo.setNumber(getJsonValue(number, "number"));
				phoneNumberInfo.setAttribution(getJsonValue(number, "numberAttribution"));
				mPhoneNumberInfoList.add(phoneNumberInfo);
				// This is added in the same step as the row, so the protocol list index equals the
				// row position.
				mDataItemProtocalList.add(getJsonValue(number, "onSelected"));

				View item = inflater.inflate(R.layout.pickview_item_phone_number, pickView, false);
				((TextView) item.findViewById(R.id.textViewPhoneNumber)).setText(phoneNumberInfo.getNumber());
				TextView note = (TextView) item.findViewById(R.id.textViewPhoneNumberNote);
				note.setText(phoneNumberInfo.getAttribution());
				// The note is hidden when the attribution is empty, which is what getJsonValue
				// returns for a missing key, so such rows keep no blank line.
				note.setVisibility(phoneNumberInfo.getAttribution().equals("") ? View.GONE : View.VISIBLE);
				pickView.addItem(item);
			}
		}
		pickView.setPickListener(mPickViewListener);
		// addSessionView keeps the view for release and posts it to the manager.
		addSessionView(pickView);
	}
}
