/*
 * Runs a spoken dialog that ends in placing a phone call. putMode takes input from the CALL,
 * DOMAIN_LOCAL, UNKNOWN and MAYBE_SEARCH domains, looks contacts up through the IContactOperate
 * given to setContactOperate, and answers with JSON output modes through outputProtocal.
 * mCurrentType records the dialog step (INPUT_CONTACT, SOME_PERSON, SOME_NUMBERS or ONE_NUMBER),
 * and judgeCurrentType rejects local input that does not fit that step. The name, number,
 * contactId and mPhotoId fields carry the chosen contact from one turn to the next until a confirm
 * or cancel ends the session through release. Because callWithNumber and callWithName dereference
 * mContactOperation, setContactOperate must be called before any contact input arrives.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.common.NumberAttribution;
import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.interfaces.IContactOperate;
import cn.gardario.vui.modes.ContactInfo;
import cn.gardario.vui.modes.PhoneNumberInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.CallMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.MaybeSearchMode;
import cn.gardario.vui.session.mode.in.TalkMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.CallOutMode;
import cn.gardario.vui.session.mode.out.LocalOutMode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallSession extends BaseSession {

	public static final String TAG = "CallSession";
	/**
	 * isSupported compares incoming domains against this list with an exact, case-sensitive match,
	 * and putMode ignores input from any other domain.
	 */
	private static final String[] SUPPORT_MODE_DOMAIN = { "CALL",
			"DOMAIN_LOCAL", "UNKNOWN", "MAYBE_SEARCH" };

	/**
	 * This list holds the contacts matched by the last name search. A SOME_PERSON selection
	 * indexes into it from 1, so "1" picks get(0).
	 */
	private ArrayList<ContactInfo> mNameList;
	/**
	 * This list holds the phones of the chosen contact, and a SOME_NUMBERS selection indexes into
	 * it from 1.
	 */
	private ArrayList<PhoneNumberInfo> mNumberList;

	/**
	 * This field holds the current dialog step and stays null until the first step.
	 * judgeCurrentType and the DOMAIN_LOCAL branch compare against it, and getType returns it.
	 */
	private String mCurrentType;

	private IContactOperate mContactOperation;

	private String mPhotoId;

	/**
	 * name, number, contactId and mPhotoId carry the chosen contact between turns;
	 * getCallingImform reads them when the user confirms.
	 */
	private String name = "";
	private String number = "";
	private String moreNumberData;
	private String contactId;

	/**
	 * Each turn enters here. A CALL request prefers its number over its name, and when both are
	 * empty it asks for a contact and moves to INPUT_CONTACT.
	 */
	@Override
	public void putMode(BaseInMode model) {
		if (this.isSupported(model)) {
			System.out.println("putMode in CallSession*********"+model.domain);
			if ("CALL".equals(model.domain)) {
				CallMode callMode = (CallMode) model;
				if (callMode.number != null && !callMode.number.equals("")) {
					callWithNumber(callMode.number);
				} else {
					if (callMode.name != null && !callMode.name.equals("")) {

						this.callWithName(callMode.name, callMode.method);

					} else {
						if ((callMode.number == null || callMode.number
								.equals(""))
								&& (callMode.name == null || callMode.name
										.equals(""))) {
							CallOutMode callOutMode = new CallOutMode();
							callOutMode.domain = "SESSION_SHOW";
							// INPUT_CONTACT makes the next free text, UNKNOWN or MAYBE_SEARCH
							// input be treated as a contact name or number.
							mCurrentType = "INPUT_CONTACT";
							callOutMode.type = mCurrentType;
							callOutMode.origin_type = "CALL";
							JSONObject jsonDataObj = new JSONObject();
							putJSONObjectData(jsonDataObj, "answer", "请说联系人姓名或号码");
							callOutMode.data = jsonDataObj.toString();
							outputProtocal(callOutMode.toString());
						}
					}
				}
			} else if ("DOMAIN_LOCAL".equals(model.domain)) {
				LocalMode localMode = (LocalMode) model;
				int type = localMode.getType();
				// When judgeCurrentType returns true it has already answered with a retry prompt
				// for input that does not fit the step, so the switch is skipped.
				if (!judgeCurrentType(type)) {
					switch (type) {
					case LocalMode.SELECT:
                       String itemData="";
						if ("SOME_PERSON".equals(mCurrentType)) {
							LocalOutMode selectLocalMode = new LocalOutMode();
							selectLocalMode.domain = "SESSION_SHOW";
							// Integer.valueOf throws NumberFormatException when the selected item
							// is not numeric.
							int selectedItem = Integer.valueOf(localMode
									.getSelectedItem());
							// Selection is checked against a 1-based range. With three matches,
							// "3" picks mNameList.get(2), while "0" or "4" gets the retry prompt
							// with mCurrentType unchanged, so the user can select again.
							if (selectedItem >= 1 && selectedItem <= mNameList.size()) {
								ContactInfo contactInfo = mNameList
										.get(selectedItem - 1);
								name = contactInfo.getDisplayName();
								
								mPhotoId = String.valueOf(contactInfo
										.getPhotoId());

								mNumberList = contactInfo.getPhones();
								contactId = String.valueOf(contactInfo.getId());
								// More than one phone leads to the SOME_NUMBERS list, and exactly
								// one goes straight to confirmation as ONE_NUMBER. With zero
								// phones, itemData stays "" and the type is left unset.
								if (mNumberList.size() > 1) {
									mCurrentType = "SOME_NUMBERS";
									selectLocalMode.type = mCurrentType;
									
									itemData = changeMoreNumberToJson(
											mNumberList, name, mPhotoId,contactId);

								} else if (mNumberList.size() == 1) {
									mCurrentType = "ONE_NUMBER";
									selectLocalMode.type = mCurrentType;
									number = mNumberList.get(0).getNumber();
									itemData = confirmStartToCallWithName(
											contactId,name, mPhotoId, number);
								}
							} else {
								selectLocalMode.type = "TALK_SHOW";
								itemData = "{\"answer\":\""+"请选择正确要拨打联系人的序号"+"\"}";
							}

							selectLocalMode.data = itemData;
							selectLocalMode.origin_type = "CALL";
							outputProtocal(selectLocalMode.toString());
						} else if ("SOME_NUMBERS".equals(mCurrentType)) {
							LocalOutMode selectLocalMode = new LocalOutMode();
							int selectItem = Integer.valueOf(localMode
									.getSelectedItem());
							// The same 1-based check applies to mNumberList. For example, with two
							// numbers only "1" and "2" are accepted.
							if (selectItem >= 1 && selectItem <= mNumberList.size()) {
								mCurrentType = "ONE_NUMBER";
								selectLocalMode.type = mCurrentType;
								
								number = mNumberList.get(selectItem - 1)
										.getNumber();
								itemData = confirmStartToCallWithName(contactId,
										name, mPhotoId, number);
							} else {
								itemData = "{\"answer\":\""+"请选择正确要拨打联系人的序号"+"\"}";
							}
							selectLocalMode.domain = "SESSION_SHOW";
							// The type is overwritten with mCurrentType, so a valid pick sends
							// ONE_NUMBER and an invalid one keeps SOME_NUMBERS.
							selectLocalMode.type = mCurrentType;
							selectLocalMode.data = itemData;
							selectLocalMode.origin_type = "CALL";
							outputProtocal(selectLocalMode.toString());

						}
                          
						break;
					case LocalMode.CONFIRM:
						LocalOutMode selectLocalMode = new LocalOutMode();
						selectLocalMode.domain = "SESSION_END";
						// "ok" sends CALL_OK with the contact stored in earlier turns, and
						// "cancel" sends CALL_CANCEL. Any other value sends nothing, but release
						// still runs in every case.
						if (localMode.getConfirmValue().equals("ok")) {
							selectLocalMode.type = "CALL_OK";
							selectLocalMode.data = getCallingImform();
							selectLocalMode.origin_type = "CALL";
							outputProtocal(selectLocalMode.toString());
						} else if (localMode.getConfirmValue().equals("cancel")) {
							selectLocalMode.type = "CALL_CANCEL";
							selectLocalMode.data = "{\"answer\":\"操作已经取消\"}";
							outputProtocal(selectLocalMode.toString());
						}
						release();

						break;
					case LocalMode.FREETEXT:
						String message_freetext = localMode.getFreeText();
						// delChar cleans the spoken text before isNumber decides whether it is
						// dialed directly or searched as a name.
						String str = DataTool.delChar(message_freetext);
						LogUtil.e(TAG, "getFreetext is" + str + " "
								+ message_freetext);
						if (isNumber(str)) {

							callWithNumber(str);
						

						} else {
							callWithName(str, null);

						}
						break;

					default:
						break;
					}
				}
			} else if ("UNKNOWN".equals(model.domain)||"MAYBE_SEARCH".equals(model.domain)) {
				
				String inputString;
				// UNKNOWN input supplies a message and MAYBE_SEARCH input supplies a keyword.
				// Either one counts as contact input only while waiting in INPUT_CONTACT;
				// otherwise the session ends with a "not understood" reply.
				if("UNKNOWN".equals(model.domain)){
					TalkMode talkMode = (TalkMode) model;
					inputString=talkMode.getMessage();
				}else{
					MaybeSearchMode mMaybeSearchMode = (MaybeSearchMode) model;
					inputString=mMaybeSearchMode.getKeyword();
				}
				
				if ("INPUT_CONTACT".equals(mCurrentType)) {
					String contactInput=DataTool.delChar(inputString);
					if(isNumber(contactInput)){
						callWithNumber(contactInput);
					}else{
						callWithName(contactInput, null);
					}
				} else {
					BaseOutMode unknownMode = new BaseOutMode();
					unknownMode.domain = "SESSION_END";
					unknownMode.origin_type = "CALL";
					unknownMode.type = "TALK_SHOW";
					JSONObject jsonDataObj = new JSONObject();
					putJSONObjectData(jsonDataObj, "answer", "不懂你说的是什么意思");
					unknownMode.data = jsonDataObj.toString();
					outputProtocal(unknownMode.toString());
					release();
				}
			}
		}
	}

	/**
	 * The number is stored and looked up in reverse. A known contact gets a confirmation showing
	 * its name and photo, and an unknown number gets a number-only confirmation. Either way the
	 * step becomes ONE_NUMBER, so the next local input must be a CONFIRM.
	 */
	private void callWithNumber(String data) {
		CallOutMode numberMode = new CallOutMode();
		numberMode.domain = "SESSION_SHOW";
		number = data;
		ContactInfo contactInfo = mContactOperation
				.searchContactsByNumber(number);
		if (contactInfo != null) {
			contactId = String.valueOf(contactInfo.getId());
			name = contactInfo.getDisplayName();
			mPhotoId = String.valueOf(contactInfo.getPhotoId());
			mCurrentType = "ONE_NUMBER";
			numberMode.type = mCurrentType;
			numberMode.data = confirmStartToCallWithName(contactId, name,
					mPhotoId, number);
		} else {
			mCurrentType = "ONE_NUMBER";
			numberMode.type = mCurrentType;
			numberMode.data = confirmStartToCallWithNumber(number);
		}
		numberMode.origin_type = "CALL";
		outputProtocal(numberMode.toString());
	}

	/**
	 * The name is searched in the contacts. More than one match sends a person list (SOME_PERSON),
	 * one match branches on its phone count, and no match or a null result sends the "no such
	 * contact" reply and releases the session.
	 */
	private void callWithName(String data, String method) {
		if (method != null && !method.equals("")) {

		}
		name = data;
		mNameList = mContactOperation
				.searchContactsByName(name);
		// A null search result is handled the same way as an empty list.
		if (mNameList != null) {
			if (mNameList.size() > 1) {
				mCurrentType = "SOME_PERSON";
				CallOutMode selectMode = new CallOutMode();
				selectMode.domain = "SESSION_SHOW";
				selectMode.type = mCurrentType;
				selectMode.data = changeMorePersonToJson(mNameList);
				selectMode.origin_type = "CALL";
				outputProtocal(selectMode.toString());
			} else if (mNameList.size() == 1) {
				CallOutMode callMode = new CallOutMode();
				callMode.domain = "SESSION_SHOW";
				ContactInfo contactInfo = mNameList.get(0);
				name = contactInfo.getDisplayName();
				contactId = String.valueOf(contactInfo.getId());
				mPhotoId = String.valueOf(contactInfo.getPhotoId());
				mNumberList = contactInfo.getPhones();
				String resultData;
				// A null phone list is treated like an empty one, and both answer with
				// personWithNoNumber under type TALK_SHOW.
				if (mNumberList != null) {
					if (mNumberList.size() > 1) {
						mCurrentType = "SOME_NUMBERS";
						callMode.type = mCurrentType;
						resultData = changeMoreNumberToJson(mNumberList, name,
								mPhotoId,contactId);

					} else if (mNumberList.size() == 1) {
						mCurrentType = "ONE_NUMBER";
						callMode.type = mCurrentType;

						number = mNumberList.get(0).getNumber();
						resultData = confirmStartToCallWithName(contactId,name,
								mPhotoId, number);
					} else if (mNumberList.size() == 0) {
						callMode.type = "TALK_SHOW";
						resultData = personWithNoNumber();
					} else {
						resultData = "";
					}
				} else {
					callMode.type = "TALK_SHOW";
					resultData = personWithNoNumber();
				}
				callMode.origin_type = "CALL";
				callMode.data = resultData;
				outputProtocal(callMode.toString());
				if ("TALK_SHOW".equals(mCurrentType)) {
					release();
				}
			} else if (mNameList.size() == 0) {

				outputProtocal(noPeronExist().toString());
				release();
			}

		} else {
			outputProtocal(noPeronExist().toString());
			release();
		}
	}

	/**
	 * This returns true when every character passes Character.isDigit. "13800" is true and
	 * "138-00" is false. Null and the empty string also return true because the loop never runs.
	 */
	private boolean isNumber(String str) {
		for (int i = 0; str != null && i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * This builds the "connecting" payload for a 1-based position in mNumberList, or a retry
	 * answer when the position is out of range.
	 */
	private String seletedData(int position) {
		String data = "";

		if (position >= 1 && position <= mNumberList.size()) {
			String tvFeedSpeak = "正在为您接通" + name + "的电话";
			// Positional arguments fill the {0}, {1} and {2} slots with the name, the photo id and
			// String.valueOf of the selected PhoneNumberInfo.
			data = DataTool.formatString("{\"answer\":\"" + tvFeedSpeak
					+ "\" , \"name\" : \"{0}\" , \"pic\":\"{1}\" , \"number\":\"{2}\" , \"attribu\":\"\"}",
					name, mPhotoId, String.valueOf(mNumberList
							.get(position - 1)));
		} else {
			data = "{\"answer\":\"" + "请选择正确要拨打号码的序号" + "\"}";
		}

		return data;
	}

	/**
	 * This is a template with slots for name, picture, number and answer. Its onOK and onCancel
	 * values are DOMAIN_LOCAL confirm payloads escaped inside strings.
	 */
	public String confirmData = "{\"name\":\"{0}\" , \"pic\":\"{1}\" , \"number\":\"{2}\" , \"answer\":\"{3}\" , "
			+ "\"onOK\":\"{\\\"domain\\\":\\\"DOMAIN_LOCAL\\\" , \\\"confirm\\\":\\\"ok\\\" ,"
			+ "\\\"message\\\":\\\"确定\\\"}\" ,"
			+ "\"onCancel\":\"{\\\"domain\\\":\\\"DOMAIN_LOCAL\\\" , \\\"confirm\\\":\\\"cancel\\\" , \\\"message\\\":\\\"取消\\\" }\"}}";

	/**
	 * This reads the name, mPhotoId, number and contactId fields set in earlier turns, so it is
	 * meaningful only after a step reached ONE_NUMBER. The result nests id, name, pic and number
	 * under "result" next to the spoken answer.
	 */
	private String getCallingImform() {
		String answer;
		answer = "正在为您接通" + name + "的电话";

		String callMsg = DataTool
				.formatString("{\"answer\":\""
						+ answer
						+ "\" , \"name\" : \"{0}\" , \"pic\":\"{1}\" , \"number\":\"{2}\" , \"attribu\":\"\"}",
						name, mPhotoId, number);
		JSONObject jsonAnswerObj = new JSONObject();
		putJSONObjectData(jsonAnswerObj, "answer", answer);
		
		JSONObject jsonResultObj = new JSONObject();
		putJSONObjectData(jsonResultObj, "id", contactId);
		putJSONObjectData(jsonResultObj, "name", name);
		putJSONObjectData(jsonResultObj, "pic", mPhotoId);
		putJSONObjectData(jsonResultObj, "number", number);
		putJSONObjectData(jsonAnswerObj, "result", jsonResultObj);
		return jsonAnswerObj.toString();
	}

	/**
	 * Each number becomes an entry holding its attribution and an onSelected payload whose select
	 * value is i + 1. This matches the 1-based check in putMode: two numbers give "1" and "2", and
	 * the answer states the count 2.
	 */
	private String changeMoreNumberToJson(ArrayList<PhoneNumberInfo> data,
			String personName, String photoId,String id) {
		JSONObject jsonAnswerObj = new JSONObject();
		JSONArray jsonNumbersAry = new JSONArray();
		StringBuilder answerStr = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			String number = data.get(i).getNumber();
			String position = "{\"domain\":\"DOMAIN_LOCAL\" , \"select\":\""
					+ (i + 1) + "\"}";
			String str = NumberAttribution.getVendorAndAttribution(number);
			JSONObject jsonNumberObj = new JSONObject();
			putJSONObjectData(jsonNumberObj, "number", number);
			putJSONObjectData(jsonNumberObj, "numberAttribution", str);
			putJSONObjectData(jsonNumberObj, "onSelected", position);
			putJSONArrayData(jsonNumbersAry, jsonNumberObj);
		}

		JSONObject jsonResultObj = new JSONObject();
		putJSONObjectData(jsonResultObj, "numbers", jsonNumbersAry);
		putJSONObjectData(jsonResultObj, "name", personName);
		putJSONObjectData(jsonResultObj, "id", id);
		putJSONObjectData(jsonResultObj, "pic", photoId);
		putJSONObjectData(
				jsonResultObj,
				"onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		// The answer text reports data.size(), so it matches the number of entries in the list.
		answerStr.append("找到" + personName + "的" + data.size()
				+ "个号码，请选择需要拨打的号码");
		putJSONObjectData(jsonAnswerObj, "answer", answerStr.toString());
		putJSONObjectData(jsonAnswerObj, "result", jsonResultObj);
		return jsonAnswerObj.toString();
	}

	/**
	 * This builds one entry per matched contact, with its id, name, photo and phones. The select
	 * value i + 1 indexes mNameList from 1 when it comes back.
	 */
	private String changeMorePersonToJson(ArrayList<ContactInfo> data) {
		JSONArray jsonPersonsAry = new JSONArray();
		JSONObject jsonAnswerObj = new JSONObject();
		for (int i = 0; i < data.size(); i++) {

			ContactInfo con = data.get(i);
			String personName = con.getDisplayName();
			String photoId =String.valueOf(con.getPhotoId());
			String id = String.valueOf(con.getId());
			ArrayList<PhoneNumberInfo> numberArray = con.getPhones();
			StringBuilder str = new StringBuilder();
			for (int j = 0; j < numberArray.size(); j++) {
				str.append(numberArray.get(j).getNumber());
				// The separator is added only between numbers, so the phones 123 and 456 become
				// "123,456" with no trailing comma.
				if (j + 1 != numberArray.size())
					str.append(",");
			}
			String numbers = str.toString();
			String position = "{\"domain\":\"DOMAIN_LOCAL\" , \"select\":\""
					+ (i + 1) + "\"}";
			JSONObject jsonNumberObj = new JSONObject();
			putJSONObjectData(jsonNumberObj, "id", id);
			putJSONObjectData(jsonNumberObj, "name", personName);
			putJSONObjectData(jsonNumberObj, "pic", photoId);
			putJSONObjectData(jsonNumberObj, "number", numbers);
			putJSONObjectData(jsonNumberObj, "onSelected", position);
			putJSONArrayData(jsonPersonsAry, jsonNumberObj);
		}
		JSONObject jsonResultObj = new JSONObject();
		putJSONObjectData(jsonResultObj, "person", jsonPersonsAry);
		putJSONObjectData(
				jsonResultObj,
				"onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");

		putJSONObjectData(jsonAnswerObj, "answer", "请选择要拨打联系人的号码");
		putJSONObjectData(jsonAnswerObj, "result", jsonResultObj);
		return jsonAnswerObj.toString();
	}

	/**
	 * This builds the confirmation for a known contact, including its number attribution. The onOK
	 * and onCancel payloads return as DOMAIN_LOCAL CONFIRM input whose "ok" or "cancel" value
	 * putMode compares.
	 */
	private String confirmStartToCallWithName(String id,String name, String picId,
			String number) {
		String answerMsg = "为您找到" + name + "的号码，请确定拨打或取消电话";
		String str = DataTool.formatString(confirmData, name, picId, number,
				answerMsg);
		String attribution = NumberAttribution.getAttributionAndVendor(number);

		JSONObject jsonAnswerObj = new JSONObject();
		JSONObject jsonResultObj = new JSONObject();
		putJSONObjectData(jsonAnswerObj, "answer", answerMsg);
		
		putJSONObjectData(jsonResultObj, "id", id);
		putJSONObjectData(jsonResultObj, "name", name);
		putJSONObjectData(jsonResultObj, "pic", picId);
		putJSONObjectData(jsonResultObj, "number", number);
		putJSONObjectData(jsonResultObj, "numberAttribution", attribution);
		putJSONObjectData(
				jsonResultObj,
				"onOK",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}");
		putJSONObjectData(
				jsonResultObj,
				"onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");

		putJSONObjectData(jsonAnswerObj, "result", jsonResultObj);
		return jsonAnswerObj.toString();
	}

	/**
	 * This is the confirmation for a number with no matching contact: it carries only the number
	 * and the ok and cancel payloads, with no id, name or picture.
	 */
	private String confirmStartToCallWithNumber(String number) {
		JSONObject jsonAnswerObj = new JSONObject();
		JSONObject jsonResultObj = new JSONObject();
		putJSONObjectData(jsonAnswerObj, "answer", "请确定拨打或取消电话");

		putJSONObjectData(jsonResultObj, "number", number);
		putJSONObjectData(
				jsonResultObj,
				"onOK",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}");
		putJSONObjectData(
				jsonResultObj,
				"onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");

		putJSONObjectData(jsonAnswerObj, "result", jsonResultObj);
		return jsonAnswerObj.toString();
	}

	@Override
	public boolean isSupported(BaseInMode model) {
		for (String domain : SUPPORT_MODE_DOMAIN) {
			if (domain.equals(model.domain)) {
				return true;
			}
		}
		return false;
	}

	public String getType() {
		return mCurrentType;
	}

	@Override
	public String getDomain() {
		return "CALL";
	}

	/**
	 * This must be set before any CALL or free-text input, because both lookup paths call into it.
	 */
	public void setContactOperate(IContactOperate model) {
		this.mContactOperation = model;
	}

	/**
	 * The message uses the current name field, so it names whatever callWithName stored last.
	 */
	private String personWithNoNumber() {
		JSONObject dataJson = new JSONObject();
		putJSONObjectData(dataJson, "answer", "没有找到" + name + "联系人的号码");
		return dataJson.toString();
	}

	/**
	 * The domain is SESSION_END, which is why every caller follows it with release.
	 */
	private CallOutMode noPeronExist() {
		CallOutMode callOutMode = new CallOutMode();
		callOutMode.domain = "SESSION_END";
		callOutMode.type = "TALK_SHOW";
		callOutMode.origin_type = "CALL";
		JSONObject jsonDataObj = new JSONObject();
		putJSONObjectData(jsonDataObj, "answer", "没有找到" + name + "联系人");
		callOutMode.data = jsonDataObj.toString();
		return callOutMode;
	}

	/**
	 * Answers local input that does not fit the current step.
	 * 
	 * @param type
	 *            type of the local input
	 * @return return true : operate process.<br>
	 *         return false : have not operate.
	 */
	private boolean judgeCurrentType(int type) {
		System.out.println("type--------: "+type+"  "+mCurrentType);
		// In SOME_PERSON and SOME_NUMBERS only SELECT passes, in ONE_NUMBER only CONFIRM passes,
		// and in INPUT_CONTACT only FREETEXT passes. Any other step, including null, lets every
		// type through. Rejections are sent as SESSION_SHOW and leave mCurrentType alone, so for
		// example a SELECT arriving during ONE_NUMBER gets the call-or-cancel prompt and the
		// dialog waits.
		boolean flag = false;
		String zifu = "请";
		if (("SOME_PERSON".equals(mCurrentType)||"SOME_NUMBERS".equals(mCurrentType)) && (type != LocalMode.SELECT||type==-1)) {
			CallOutMode chooseMode = new CallOutMode();
			chooseMode.domain = "SESSION_SHOW";
			chooseMode.type = "TALK_SHOW";
			chooseMode.origin_type = "CALL";
			JSONObject dataJson = new JSONObject();
			// The prompt names contacts while choosing a person and numbers while choosing a
			// number.
			String getStr = "SOME_PERSON".equals(mCurrentType) ? "联系人":"号码";
			putJSONObjectData(dataJson, "answer", zifu + "正确选择要拨打的" + getStr);
			chooseMode.data = dataJson.toString();
			outputProtocal(chooseMode.toString());
			flag = true;
		} else if ("ONE_NUMBER".equals(mCurrentType)
				&& (type != LocalMode.CONFIRM||type==-1)) {
			CallOutMode confirmMode = new CallOutMode();
			confirmMode.domain = "SESSION_SHOW";
			confirmMode.type = "TALK_SHOW";
			confirmMode.origin_type = "CALL";
			JSONObject dataJson = new JSONObject();
			
			
			putJSONObjectData(dataJson, "answer", zifu + "选择拨打或取消电话");
			confirmMode.data = dataJson.toString();
			outputProtocal(confirmMode.toString());
			flag = true;
		}else if ("INPUT_CONTACT".equals(mCurrentType)) {
			System.out.println("--INPUT_CONTACT--");
			// Inside INPUT_CONTACT, FREETEXT falls through with false so putMode can dial or
			// search it, and any other type gets the name-or-number prompt again.
			if((type !=LocalMode.FREETEXT)||type==-1){
			CallOutMode inputMode = new CallOutMode();
			inputMode.domain = "SESSION_SHOW";
			inputMode.type = "TALK_SHOW";
			inputMode.origin_type = "CALL";
			JSONObject dataObject = new JSONObject();
			putJSONObjectData(dataObject, "answer", "请说联系人姓名或号码");
			inputMode.data = dataObject.toString();
			outputProtocal(inputMode.toString());
			flag = true;
			}
		}
		return flag;
	}

	/**
	 * This appends the value to the end of the array, so entries keep the loop order that the
	 * select indexes rely on.
	 */
	private void putJSONArrayData(JSONArray jsonDataObj, Object value) {
		jsonDataObj.put(value);

	}

}
