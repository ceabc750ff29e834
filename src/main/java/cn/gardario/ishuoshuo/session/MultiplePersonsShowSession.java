/*
 * Shows each person in the result's "person" array as a pick row with name, number and avatar.
 * Each row adds a ContactInfo and that person's onSelected protocol to the inherited lists in the
 * same step, so row i matches entry i. Picks go to the inherited mPickViewListener. The number is
 * displayed but not stored.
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
import cn.gardario.ishuoshuo.oem.RomContact;
import cn.gardario.ishuoshuo.view.PickBaseView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several persons match: a list to pick one from. Row i hands the i-th "onSelected" back.
 */
public class MultiplePersonsShowSession extends ContactSelectBaseSession {

	public MultiplePersonsShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// The key is the singular "person". Without it, the pick view is shown with no rows.
		JSONArray persons = getJsonArray(mResultObject, "person");
		PickBaseView pickView = new PickBaseView(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (persons != null) {
			for (int i = 0; i < persons.length(); i++) {
				JSONObject person = getJSONObject(persons, i);
				ContactInfo contactInfo = new ContactInfo();
				// Missing or non-numeric id and pic values become 0 through getJsonInt.
				contactInfo.setContactId(getJsonInt(person, "id"));
				contactInfo.setPhotoId(getJsonInt(person, "pic"));
				contactInfo.setDisplayName(getJsonValue(person, "name"));
				mContactInfoList.add(contactInfo);
				mDataItemProtocalList.add(getJsonValue(person, "onSelected"));

				View item = inflater.inflate(R.layout.pickview_item_contact, pickView, false);
				((TextView) item.findViewById(R.id.textViewName)).setText(contactInfo.getDisplayName());
				((TextView) item.findViewById(R.id.textViewPhoneNumber)).setText(getJsonValue(person, "number"));
				ImageView avatar = (ImageView) item.findViewById(R.id.imageViewAvatar);
				// When no drawable comes back, the small default avatar is used.
				Drawable drawable = RomContact.loadContactDrawable(mContext, contactInfo.getPhotoId());
				if (drawable != null) {
					avatar.setImageDrawable(drawable);
				} else {
					avatar.setImageResource(R.drawable.ic_contact_avatar_small);
				}
				pickView.addItem(item);
			}
		}
		pickView.setPickListener(mPickViewListener);
		// The view is added whether or not it has any rows.
		addSessionView(pickView);
	}
}
