/*
 * Shows one contact from the protocol's result object with a row per phone number. Each row has
 * call and SMS buttons. The header offers edit and forward actions.
 */
package cn.gardario.ishuoshuo.session;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.model.ContactInfo;
import cn.gardario.ishuoshuo.model.PhoneNumberInfo;
import cn.gardario.ishuoshuo.view.ContactView;
import cn.gardario.ishuoshuo.view.ELinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactShowSession extends ContactSelectBaseSession {
	private ContactView mContactView = null;
	/**
	 * Same index as mPhoneNumberInfoList, since both lists are appended in the same loop.
	 */
	private ArrayList<String> mSendSmsProtocalStrArrayList = new ArrayList<String>();
	/**
	 * Stays null when the result has no onSendContact.
	 */
	private String mForwardProtocalStr = null;


	private View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			ContactInfo contactInfo = mContactView.getContactInfo();
			switch (v.getId()) {
			case R.id.btnCall:
				// The tag is the row position that bindViewData set, used as an index into the
				// parallel lists.
				int position =(Integer)v.getTag();
				PhoneNumberInfo phoneNumberInfo = mPhoneNumberInfoList.get(position);
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumberInfo.getNumber()));
				context.startActivity(intent);
				break;
			case R.id.btnSendSms:
				position =(Integer)v.getTag();
				onUiProtocal(mSendSmsProtocalStrArrayList.get(position));
				break;
			case R.id.btnContactEdit:
				Intent i = new Intent(Intent.ACTION_EDIT);
				// Opens the contacts editor for a URI built from the contact info's raw contact
				// id.
				Uri contactUri = ContentUris
						.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactInfo.getRawContactId());
				i.setData(contactUri);
				context.startActivity(i);
				break;
			case R.id.btnContactForward:
				onUiProtocal(mForwardProtocalStr);
				break;
			default:
				break;
			}
		}
	};

	
	public ContactShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		// Speech starts before the view is built, using the answer that the superclass put in
		// mAnswer.
		playTTS(mAnswer);
		JSONObject resultJsobObj = getJSONObject(mDataObject, "result");
		JSONArray numberArray = getJsonArray(resultJsobObj, "numbers");

		if (resultJsobObj.has("onSendContact")) {
			mForwardProtocalStr = getJsonValue(resultJsobObj, "onSendContact");
		}

		// Each number yields one PhoneNumberInfo and its onSMS protocol. Every call appends to the
		// lists without clearing them.
		if (numberArray != null) {
			for (int i = 0; i < numberArray.length(); i++) {
				JSONObject numberInfo = getJSONObject(numberArray, i);
				PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
				
				String phoneNumber = getJsonValue(numberInfo, "number");
				String attribution = getJsonValue(numberInfo, "numberAttribution");
				String smsProtocal = getJsonValue(numberInfo, "onSMS");
				phoneNumberInfo.setNumber(phoneNumber);
				phoneNumberInfo.setAttribution(attribution);
				mPhoneNumberInfoList.add(phoneNumberInfo);
				mSendSmsProtocalStrArrayList.add(smsProtocal);
			}
		}
		ELinearLayout.ViewBinder mViewBinder = new ELinearLayout.ViewBinder() {

			@Override
			public void bindViewData(int position, View view, Map<String, ?> data) {
				// Reads the entry stored under the same "hash_map_key" used when data is built
				// below.
				PhoneNumberInfo phoneInfo = (PhoneNumberInfo) data.get("hash_map_key");
				TextView tvPhoneNumber = (TextView) view.findViewById(R.id.textViewPhoneNumber);
				tvPhoneNumber.setText(phoneInfo.getNumber());

				TextView tvPhoneNumberNote = (TextView) view.findViewById(R.id.textViewPhoneNumberNote);
				String numberNote = "";
				tvPhoneNumberNote.setText(numberNote);

				// The note text is empty, so the note view is set to GONE.
				if (TextUtils.isEmpty(numberNote)) {
					tvPhoneNumberNote.setVisibility(View.GONE);
				} else {
					tvPhoneNumberNote.setVisibility(View.VISIBLE);
				}

				// This is mOnclickListener, attached to the view before the binder and data are
				// set.
				View.OnClickListener listener = mContactView.getOnClickListener();
				Button btnCall = (Button) view.findViewById(R.id.btnCall);
				btnCall.setOnClickListener(listener);
				btnCall.setTag(position);
				
				
				Button btnSms = (Button) view.findViewById(R.id.btnSendSms);
				btnSms.setTag(position);
				btnSms.setOnClickListener(listener);
				
				
			}
		};

		// One map per phone number, in list order, so a row's position matches its index in
		// mPhoneNumberInfoList.
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		for (PhoneNumberInfo phoneNumberInfo : mPhoneNumberInfoList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("hash_map_key", phoneNumberInfo);
			data.add(map);
		}

		// The view is built only on the first call; later calls add the existing view again with
		// its first data.
		if (mContactView == null) {
			mContactView = new ContactView(mContext, R.layout.contact_phone_number_item, R.drawable.horizontal_divider);

			ContactInfo mSelectedContactInfo = new ContactInfo();

			String name = getJsonValue(resultJsobObj, "name");
			int pic = getJsonInt(resultJsobObj, "pic");
			int contactId = 0;
			if (resultJsobObj.has("id")) {
				// The id string is parsed as an integer; a missing id leaves 0, and non-numeric
				// text throws NumberFormatException.
				contactId = Integer.parseInt(getJsonValue(resultJsobObj, "id"));
			}

			mSelectedContactInfo.setPhotoId(pic);
			mSelectedContactInfo.setDisplayName(name);
			mSelectedContactInfo.setContactId(contactId);

			mContactView.setContactInfo(mSelectedContactInfo);
			mContactView.setOnClickListener(mOnclickListener);
			mContactView.setViewBinder(mViewBinder);
			mContactView.setPhoneNumberData(data);
		}
		// The contact view is added as the answer view.
		addAnswerView(mContactView);
	}
}
