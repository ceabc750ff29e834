/*
 * Runs a voice-driven contact lookup as a small state machine kept in mCurrentType. putMode routes
 * each input by domain: a CONTACT input searches by name or number or asks for one, a DOMAIN_LOCAL
 * input feeds free text or a numbered pick back into the current step, and an UNKNOWN input
 * repeats the pick prompt while a pick is pending. Searches go through the IContactOperate given
 * to setContactOperate, which must be called first. Results become JSON answers with call, SMS and
 * send-contact actions emitted through outputProtocal; SESSION_SHOW outputs keep the dialog open,
 * while every SESSION_END output is followed by release().
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.preference.SessionPreference;
import cn.gardario.vui.interfaces.IContactOperate;
import cn.gardario.vui.modes.ContactInfo;
import cn.gardario.vui.modes.PhoneNumberInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.ContactMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.LocalOutMode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSession extends BaseSession {

	public static final String TAG = "ContactSession";

	/**
	 * Step value meaning the session is waiting for a spoken name or number; it is also used as
	 * the output type of that prompt.
	 */
	public static final String INPUT_CONTACT = "INPUT_CONTACT";
	/**
	 * Domains that isSupported accepts; putMode reacts only to these three and ignores anything
	 * else.
	 */
	private static final String[] SUPPORT_MODE_DOMAIN = {
			"CONTACT",
			"DOMAIN_LOCAL",
			"UNKNOWN" };

	/**
	 * Lookup backend that every search path dereferences, so it must be set through
	 * setContactOperate before the first putMode.
	 */
	private IContactOperate mContactOperation;

	/**
	 * Matches of the latest name search, kept so that a later numbered pick can index into it.
	 */
	private ArrayList<ContactInfo> mNameList;
	private ArrayList<PhoneNumberInfo> mPhoneList;

	/**
	 * Current step: INPUT_CONTACT, SOME_PERSON (waiting for a pick) or CONTACT_SHOW; it is null
	 * until the first prompt or search sets it.
	 */
	private String mCurrentType;
	/**
	 * Details of the contact last resolved by a search or pick, used to build the result JSON.
	 */
	private String mName;
	private String mNumber;
	private String mPhotoId;
	private String contactId;

	@Override
	public void putMode(BaseInMode mode) {
		// A non-empty name takes priority over a number; with neither, the user is asked to say
		// one.
		if ("CONTACT".equals(mode.domain)) {
			ContactMode contactMode = (ContactMode) mode;
			if (contactMode.name != null && !contactMode.name.equals("")) {
				searchWithName(contactMode.name);
			} else if (contactMode.number != null && !contactMode.number.equals("")) {
				searchWithNumber(contactMode.number);
			} else {
				inputSearchName();
			}
		} else if ("DOMAIN_LOCAL".equals(mode.domain)) {
			LocalMode localMode = (LocalMode) mode;
			// DOMAIN_LOCAL carries either free text or a numbered selection; any other type falls
			// through the switch with no output.
			switch (localMode.getType()) {
			case LocalMode.FREETEXT:
				// Free text during a pick is not a valid choice, so the pick prompt is repeated;
				// in INPUT_CONTACT it is the awaited name or number. In any other step free text
				// is ignored.
				if ("SOME_PERSON".equals(mCurrentType)) {
					pleaseChooseOnePerson();
				} else if (INPUT_CONTACT.equals(mCurrentType)) {
					searchWithText(localMode.getFreeText());
				}

				break;
			case LocalMode.SELECT:
				selectMultipleItem(localMode);

				break;
			}
		} else if ("UNKNOWN".equals(mode.domain) && "SOME_PERSON".equals(mCurrentType)) {
			// Talk while a person is being chosen repeats the prompt, as free text does.
			pleaseChooseOnePerson();
		}
	}
/**
 * 多项联系人的传递。
 * @param localMode
 */
	private void selectMultipleItem(LocalMode localMode) {
		// Starts as SESSION_SHOW so a retry prompt keeps the dialog open; a valid pick switches it
		// to SESSION_END.
		LocalOutMode outMode = new LocalOutMode();
		String noticeText = null;
		outMode.domain = "SESSION_SHOW";
		if ("SOME_PERSON".equals(mCurrentType)) {
			// Selection is 1-based: with three matches, "2" picks mNameList.get(1), while "0" or
			// "4" falls through to the retry prompt below.
			int selectedItem = Integer.valueOf(localMode.getSelectedItem());
			if (selectedItem >= 1 && selectedItem<=mNameList.size()) {
				ContactInfo contactInfo = mNameList.get(selectedItem - 1);
				mName = contactInfo.getDisplayName();
				mPhotoId = String.valueOf(contactInfo.getPhotoId());
				mPhoneList = contactInfo.getPhones();
				contactId =  String.valueOf(contactInfo.getId());
				outMode.domain = "SESSION_END";
				String data;
				if (mPhoneList != null && mPhoneList.size() > 0) {
					outMode.type = "CONTACT_SHOW";
					data = changeMoreNumberToJson(contactId,mPhoneList, mName, mPhotoId);
				} else {
					// The picked contact has no phones, so only an answer text saying so is sent.
					data = "{\"answer\":\""+"联系人没有号码"+"\"}";
				}
				outMode.data = data;
				outputProtocal(outMode.toString());
				// The session ends right after the pick's result is output.
				release();

				return;
			} else {
				noticeText ="{\"answer\":\""+"请正确选择所要查看的联系人序号"+"\"}";
			}
		} else if (INPUT_CONTACT.equals(mCurrentType)) {
			// A selection while still waiting for a name re-asks for the name.
			noticeText = "{\"answer\":\""+"请输入要查询联系人的姓名"+"\"}";
		}
		outMode.type = "TALK_SHOW";
		outMode.origin_type = "CONTACT";
		outMode.data = noticeText;
		outputProtocal(outMode.toString());
	}
/**
 * 解析语音传回来的内容是数字还是汉字
 * @param text
 */
	private void searchWithText(String text) {
		System.out.print("sendMsgWithName : ");
		// The digit test below runs on the text returned by DataTool.delChar, not on the raw
		// spoken text.
		text = DataTool.delChar(text);
		// All-digit text such as "13800138000" is looked up as a phone number; anything else, such
		// as "张三", as a name.
		if (isNumber(text)) {
			searchWithNumber(text);
		} else {
			searchWithName(text);
		}
	}
/**
 * 提示输入要查找的联系人姓名或号码
 */
	private void inputSearchName() {
		BaseOutMode outMode = new BaseOutMode();
		outMode.domain = "SESSION_SHOW";
		// Entering INPUT_CONTACT makes the next free-text reply count as the name or number to
		// search.
		mCurrentType = INPUT_CONTACT;
		outMode.type = mCurrentType;
		outMode.data = "{\"answer\":\"请说联系人姓名或号码\"}";
		outputProtocal(outMode.toString());
	}

	/**
	 * 按号码查找
	 * @param Number
	 */
	private void searchWithNumber(String Number) {
		BaseOutMode outMode = new BaseOutMode();
		// A number search always ends the session, found or not, so there is no pick step.
		outMode.domain = "SESSION_END";
		mCurrentType = "CONTACT_SHOW";
		outMode.type = mCurrentType;
		outMode.origin_type = "CONTACT";
		this.mNumber = Number;
		ContactInfo contactInfo = mContactOperation
				.searchContactsByNumber(mNumber);
		// If the lookup returns null and mName is null, the number itself stands as the displayed
		// name in the answer.
		if (contactInfo != null) {
			mName = contactInfo.getDisplayName();
			mPhotoId = String.valueOf(contactInfo
					.getPhotoId());
			contactId =  String.valueOf(contactInfo.getId());
		}
		outMode.data = searchResult(contactId, mName == null ? mNumber : mName, mPhotoId, mNumber);
		outputProtocal(outMode.toString());
		release();
	}
/**
 * 按名字查找
 * @param text
 */
	private void searchWithName(String text) {
		BaseOutMode outMode = new BaseOutMode();
		outMode.origin_type = "CONTACT";
		// The result count picks the branch: several matches open a pick, exactly one is shown at
		// once, and an empty or null list ends with a not-found answer.
		mNameList = mContactOperation.searchContactsByName(text);
		if (mNameList != null) {
			// Several matches: the list stays in mNameList, and SOME_PERSON makes the next
			// numbered selection index into it.
			if (mNameList.size() > 1) {
				outMode.domain = "SESSION_SHOW";
				mCurrentType = "SOME_PERSON";
				outMode.type = mCurrentType;
				outMode.data = changeMorePersonToJson(mNameList);
				outputProtocal(outMode.toString());
			} else if (mNameList.size() == 1) {
				// A single match: its display name is used locally rather than stored in mName.
				ContactInfo nameInfo = mNameList.get(0);
				String name = nameInfo.getDisplayName();
				mPhotoId = String.valueOf(nameInfo.getPhotoId()); 
				mPhoneList = nameInfo.getPhones();
				contactId = String.valueOf(nameInfo.getId());
				outMode.domain = "SESSION_END";
				String data;
				// A contact without phones gets a TALK_SHOW answer instead of a number card.
				if (mPhoneList != null && mPhoneList.size() > 0) {
					mCurrentType = "CONTACT_SHOW";
					outMode.type = mCurrentType;
					data = changeMoreNumberToJson(contactId,mPhoneList, name, mPhotoId);

				} else {
					outMode.type = "TALK_SHOW";
					data = phoneNumberIsNull(name);
				}
				outMode.data = data;
				outputProtocal(outMode.toString());
				release();
			} else {
				outMode.domain = "SESSION_END";
				outMode.type = "TALK_SHOW";
				outMode.data = nameListIsNull(text);
				outputProtocal(outMode.toString());
				release();
			}
		} else {
			outMode.domain = "SESSION_END";
			outMode.type = "TALK_SHOW";
			outMode.data = nameListIsNull(text);
			outputProtocal(outMode.toString());
			release();
		}
	}
/**
 * 选择联系人
 */
	private void pleaseChooseOnePerson() {
		BaseOutMode outMode = new BaseOutMode();
		outMode.origin_type = "CONTACT";
		outMode.domain = "SESSION_SHOW";
		// The step stays SOME_PERSON, so a numbered pick is still taken.
		outMode.type = "TALK_SHOW";
		outMode.data = "{\"answer\":\"请选择要查询的联系人\"}";
		outputProtocal(outMode.toString());
	}
/**
 * 多人
 */
	protected String changeMorePersonToJson(ArrayList<ContactInfo> nameList) {

		// Builds {answer, result:{person:[...], onCancel}}, where each person entry carries id,
		// name, pic, its numbers and the selection protocol for its position.
		JSONArray jsonArray = new JSONArray();
		ArrayList<PhoneNumberInfo> phoneList;
		for (int i = 0; i < nameList.size(); i++) {
			ContactInfo contactInfoItem = nameList.get(i);
			String name = contactInfoItem.getDisplayName();
			String picId = String.valueOf(contactInfoItem.getPhotoId());
			String id = String.valueOf(contactInfoItem.getId());
			phoneList = contactInfoItem.getPhones();
			// Phones become one string: "123" and "456" give "123,456"; a null or empty phone list
			// gives "".
			StringBuilder number_String = new StringBuilder();
			if (phoneList != null) {
				for (int j = 0; j < phoneList.size(); j++) {
					number_String.append(phoneList.get(j).getNumber());
					if (j + 1 != phoneList.size()) {
						number_String.append(",");
					}
				}
			}
			String number = number_String.toString();
			// i is the 0-based list position, while the spoken pick handled in selectMultipleItem
			// is 1-based.
			String onSelected = SessionPreference.getProtocalSelect(i);
			JSONObject data_answer_result_person_item = new JSONObject();
			putJSONObjectData(data_answer_result_person_item,
					"id", id);
			putJSONObjectData(data_answer_result_person_item, "name",
					name);
			putJSONObjectData(data_answer_result_person_item, "pic",
					picId);
			putJSONObjectData(data_answer_result_person_item, "number",
					number);
			putJSONObjectData(data_answer_result_person_item,
					"onSelected", onSelected);
			jsonArray.put(data_answer_result_person_item);
		}

		// onCancel is stored as a JSON-formatted string, not as a nested object, describing a
		// DOMAIN_LOCAL cancel confirmation.
		String cancelString = "{" + "\"domain\":\"DOMAIN_LOCAL\" , "
				+ "\"confirm\":\"cancel\" , " + "\"message\":\"取消\" " + "}";
		JSONObject data_answer_result = new JSONObject();
		putJSONObjectData(data_answer_result, "person", jsonArray);
		putJSONObjectData(data_answer_result, "onCancel", cancelString);
		JSONObject final_data = new JSONObject();
		putJSONObjectData(final_data, "answer", "请选择要查看的联系人");
		putJSONObjectData(final_data, "result", data_answer_result);
		return final_data.toString();
	}
	
	/**
	 * Builds the single-contact card: each number gets its selection protocol plus ready-made SMS
	 * and call requests, and onSendContact bundles all numbers. Callers pass only a non-null,
	 * non-empty phoneList.
	 */
	private String changeMoreNumberToJson(String contactid,
			ArrayList<PhoneNumberInfo> phoneList, String name, String contactIcon) {
		JSONArray jsonArray = new JSONArray();
		PhoneNumberInfo phoneNumber;
		String number_temp;
		ArrayList<String> contactnumbers = new ArrayList<String>();
		for (int i = 0; i < phoneList.size(); i++) {
			phoneNumber = phoneList.get(i);
			number_temp = phoneNumber.getNumber();
			contactnumbers.add(number_temp);
			String onSelected = SessionPreference.getProtocalSelect(i);
			JSONObject data_map_item = new JSONObject();
			putJSONObjectData(data_map_item, "number", number_temp);
			putJSONObjectData(data_map_item, "onSelected", onSelected);
			putJSONObjectData(data_map_item, "onSMS",
					composerSMSProtocal(name, number_temp, null));

			putJSONObjectData(data_map_item, "onCall",
					composerCallProtocal(name, number_temp));
			jsonArray.put(data_map_item);
		}
		String answer;
		// For example, name 张三 with two phones gives 找到张三的2个号码.
		answer = "找到" + name + "的" + phoneList.size() + "个号码";
		JSONObject result = new JSONObject();
		putJSONObjectData(result, "answer", answer);
		JSONObject data_answer_result = new JSONObject();
		putJSONObjectData(data_answer_result, "id", contactid);
		putJSONObjectData(data_answer_result, "name", name);
		putJSONObjectData(data_answer_result, "pic", contactIcon);
		putJSONObjectData(data_answer_result, "numbers", jsonArray);
		putJSONObjectData(data_answer_result, "onSendContact",
				composerSendContactProtocal(name, contactnumbers, null));
		putJSONObjectData(result, "result", data_answer_result);
		return result.toString();
	}

	/**
	 * Returns a one-element array holding an SMS request object (rc, id, domain, code, and
	 * semantic.intent with name, number and content) together with its unsupported-feature texts;
	 * content is null at every call here.
	 */
	private JSONArray composerSMSProtocal(String name, String number,
			String content) {
		JSONArray jsonArrayData = new JSONArray();
		JSONObject dataJson = new JSONObject();
		putJSONObjectData(dataJson, "rc", "0");
		putJSONObjectData(dataJson, "id", "test_id");
		putJSONObjectData(dataJson, "domain",
				"SMS");
		putJSONObjectData(dataJson, "code", "SMS_SEND");
		putJSONObjectData(dataJson, "hasAnswer", Boolean.valueOf(false));
		JSONObject semanticJson = new JSONObject();
		JSONObject intentJson = new JSONObject();
		putJSONObjectData(intentJson, "name", name);
		putJSONObjectData(intentJson, "number", number);
		putJSONObjectData(intentJson, "content", content);
		putJSONObjectData(intentJson, "codeUnsupportedText",
				"暂不支持发送短信操作");
		putJSONObjectData(semanticJson, "intent", intentJson);
		putJSONObjectData(dataJson, "semantic", semanticJson);
		putJSONObjectData(dataJson, "unsupportedText",
				"很抱歉，暂不支持发短信功能模块，请参考帮助尝试其他指令");
		putJSONObjectData(dataJson, "codeUnsupportedText",
				"暂不支持发送短信操作");
		putJSONObjectData(dataJson, "history",
				"SMS");
		jsonArrayData.put(dataJson);
		return jsonArrayData;
	}

	/**
	 * Same shape as the SMS request, but with domain CALL and without code, content or
	 * unsupportedText.
	 */
	private JSONArray composerCallProtocal(String name, String number) {
		JSONArray jsonArrayData = new JSONArray();
		JSONObject dataJson = new JSONObject();
		putJSONObjectData(dataJson, "rc", "0");
		putJSONObjectData(dataJson, "id", "test_id");
		putJSONObjectData(dataJson, "domain",
				"CALL");
		putJSONObjectData(dataJson, "hasAnswer", Boolean.valueOf(false));
		JSONObject semanticJson = new JSONObject();
		JSONObject intentJson = new JSONObject();
		putJSONObjectData(intentJson, "name", name);
		putJSONObjectData(intentJson, "number", number);
		putJSONObjectData(semanticJson, "intent", intentJson);
		putJSONObjectData(dataJson, "semantic", semanticJson);
		putJSONObjectData(dataJson, "codeUnsupportedText",
				"暂不支持发送短信操作");
		putJSONObjectData(dataJson, "history",
				"CALL");
		jsonArrayData.put(dataJson);
		return jsonArrayData;
	}

	/**
	 * Packs the contact name and all of its numbers into a CONTACT_SEND request; receiverName is
	 * null at every call here.
	 */
	private JSONArray composerSendContactProtocal(String contact,
			ArrayList<String> contactNumbers, String receiverName) {
		JSONArray jsonArrayData = new JSONArray();
		JSONObject dataJson = new JSONObject();
		putJSONObjectData(dataJson, "rc", "0");
		putJSONObjectData(dataJson, "id", "test_id");
		putJSONObjectData(dataJson, "domain",
				"CONTACT_SEND");
		putJSONObjectData(dataJson, "hasAnswer", Boolean.valueOf(false));
		JSONObject semanticJson = new JSONObject();
		JSONObject intentJson = new JSONObject();
		putJSONObjectData(intentJson, "contact", contact);
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < contactNumbers.size(); i++) {
			jsonArray.put(contactNumbers.get(i));
		}
		putJSONObjectData(intentJson, "contactNumber", jsonArray);
		putJSONObjectData(intentJson, "receiverName", receiverName);
		putJSONObjectData(semanticJson, "intent", intentJson);
		putJSONObjectData(dataJson, "semantic", semanticJson);
		putJSONObjectData(dataJson, "codeUnsupportedText",
				"很抱歉，暂不支持联系人发送功能，请参考帮助尝试其他指令");
		putJSONObjectData(dataJson, "history",
				"CONTACT_SEND");
		jsonArrayData.put(dataJson);
		return jsonArrayData;
	}

	/**
	 * Answer text for a contact that has no numbers, built by string concatenation.
	 */
	private String phoneNumberIsNull(String name) {
		return "{\"answer\":\"" + "没有找到联系人" + name + "的任何号码" + "\"}";

	}

	/**
	 * Not-found answer that asks the user to search again, for example 没有找到联系人张三，请重新查找.
	 */
	private String nameListIsNull(String name) {
		String answer = "{\"answer\":\"" + "没有找到联系人" + name + "，请重新查找"
				+ "\"}";
		JSONObject finaldata = new JSONObject();
		putJSONObjectData(finaldata, "answer", "没有找到联系人" + name
				+ "，请重新查找");
		return finaldata.toString();
	}

	/**
	 * Builds the number-search answer: the contact's id, name and pic, with a single numbers entry
	 * that offers SMS and call actions for the searched number.
	 */
	private String searchResult(String id, String name, String pic, String number) {
		String result = "{\"answer\":\"" + "为您好找联系人" + name + "的信息 \" , "
				+ "\"name\":\"{0}\" , " + "\"pic\":\"{1}\" , "
				+ "\"number\":\"{2}\" ";
		DataTool.formatString(result, name, pic, number);
		JSONObject data_answer = new JSONObject();
		putJSONObjectData(data_answer, "answer", "为您好找联系人" + name);
		JSONObject data_answer_result = new JSONObject();
		putJSONObjectData(data_answer_result, "id", id);
		putJSONObjectData(data_answer_result, "name", name);
		putJSONObjectData(data_answer_result, "pic", pic);
		JSONObject data_number = new JSONObject();
		putJSONObjectData(data_number, "number", number);
		putJSONObjectData(data_number, "onSMS", composerSMSProtocal(name, number, null));
		putJSONObjectData(data_number, "onCall", composerCallProtocal(name, number));
		putJSONObjectData(data_answer_result, "numbers", new JSONArray().put(data_number));
		putJSONObjectData(data_answer, "result", data_answer_result);
		return data_answer.toString();
	}

	@Override
	public boolean isSupported(BaseInMode mode) {
		// Exact, case-sensitive match against SUPPORT_MODE_DOMAIN; UNKNOWN is accepted even though
		// putMode acts on it only during a pick.
		for (int i = 0; i < SUPPORT_MODE_DOMAIN.length; i++) {
			if (mode.domain.equals(SUPPORT_MODE_DOMAIN[i])) {
				return true;
			}
		}
		return false;
	}

	public void setContactOperate(IContactOperate contactOperation) {
		this.mContactOperation = contactOperation;
	}

	private boolean isNumber(String text) {
		boolean isNumber = false;
		// Returns false at the first non-digit; Character.isDigit also accepts non-ASCII digits
		// such as full-width ones.
		for (int i = 0; i < text.length(); i++) {
			isNumber = Character.isDigit(text.charAt(i));
			if (!isNumber) {
				return isNumber;
			}
		}
		isNumber = true;
		return isNumber;
	}
}
