/*
 * Runs a multi-turn SMS dialogue. putMode dispatches each incoming mode by its domain, finds the
 * recipient through the IContactOperate lookups and builds up the message text. It answers each
 * step by filling a BaseOutMode or LocalOutMode with JSON data and passing its string to
 * outputProtocal. The mCurrentType field holds the dialogue step (INPUT_CONTACT, SOME_PERSON,
 * SOME_NUMBERS or INPUT_FREETEXT_SMS), and later DOMAIN_LOCAL, UNKNOWN and MAYBE_SEARCH input is
 * read against that step. The recipient fields and the candidate lists from the last lookup are
 * kept between turns, so a numbered selection or a confirm can act on them. setContactOperate has
 * to be called before any input that triggers a contact search.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.common.NumberAttribution;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.SessionPreference;
import cn.gardario.vui.interfaces.IContactOperate;
import cn.gardario.vui.modes.ContactInfo;
import cn.gardario.vui.modes.PhoneNumberInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.ContactSendMode;
import cn.gardario.vui.session.mode.in.InputContentMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.MaybeSearchMode;
import cn.gardario.vui.session.mode.in.MessageMode;
import cn.gardario.vui.session.mode.in.TalkMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.LocalOutMode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSession extends BaseSession {

	public static final String TAG = "MessageSession";
	/**
	 * Contact lookup backend: every search by name or number goes through it, so it must be set
	 * with setContactOperate before putMode reaches a lookup.
	 */
	private IContactOperate mContactOperation;
	private static final String CONTENT = "content";
	private static final String MORE_NUMBER = "numbers";
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String NUMBER_ATTRIBUTION = "numberAttribution";
	/**
	 * Flags for outputNoPersonOrNumberData: NO_PERSON gives a contact-not-found answer, and
	 * NO_NUMBER gives a contact-has-no-number answer.
	 */
	private final int NO_PERSON = 0;
	private final int NO_NUMBER = 1;
	/**
	 * Domains that isSupported accepts, matched by exact string equality.
	 */
	private static final String[] MESSAGE_SUPPORT_DOMIAN = { "SMS",
			"DOMAIN_LOCAL", "DOMAIN_HAND_INPUT_CONTENT",
			"UNKNOWN", "CONTACT_SEND"};

	/**
	 * Candidates from the last lookup. A later SELECT index is resolved against these lists, so
	 * they must still hold what was shown to the user.
	 */
	private ArrayList<PhoneNumberInfo> mPhoneList;
	private ArrayList<ContactInfo> mNameList;
	// used for record current message conversation type
	public String mCurrentType;
	/**
	 * Recipient and draft state of the pending message. These fields are filled in across turns
	 * and read by prepareJSONData and comfirmSensMsgOk when they build output.
	 */
	private String mName;
	private String mPhotoId;
	private String mMsgContent;
	private String mNumber;
	private String contactId;
	
	/**
	 * Dispatches one incoming mode by its domain and updates mCurrentType, so the same local or
	 * spoken input means different things depending on the step the dialogue has reached.
	 */
	@Override
	public void putMode(BaseInMode mode) {
		LogUtil.i(TAG, "putMode :"+mode.domain);
		// A number wins over a name: a mode with both non-empty takes the number path and its name
		// is ignored. Content only decides whether the draft starts pre-filled.
		if ("SMS".equals(mode.domain)) {
			MessageMode mMode=(MessageMode) mode;
			if (mMode.number!=null && !mMode.number.equals("")) {
				if (mMode.content != null && !mMode.content.equals("")) {
					 sendMsgWithNumberAndContent(mMode);
				}else{
					sendMsgWithNumber(mMode.number);
				}
			}else if (mMode.name!=null && !mMode.name.equals("")) {
				if (mMode.content != null && !mMode.content.equals("")) {
					sendMsgWithNameAndContent(mMode);
				}else{
					sendMsgWithName(mMode.name);
				}
			}else {
				sendWithotNameAndNumber();
			}
			
		} else if ("DOMAIN_LOCAL".equals(mode.domain)) {
			LocalMode mLocalMode = (LocalMode) mode;
			// A local input whose kind does not fit the current step, for example a SELECT while
			// free text is expected, gets a re-prompt chosen by mCurrentType and changes no state.
			boolean judgCurrentType=judgeCurrentType(mLocalMode.getType());
			System.out.println("current type: "+mCurrentType +"  "+ judgCurrentType);
			if (judgCurrentType) {
				BaseOutMode mOut = new BaseOutMode();
				mOut.domain = "SESSION_SHOW";
				mOut.type = "TALK_SHOW";
				mOut.origin_type = "SMS";
				JSONObject json = new JSONObject();
				String answer=null;
				if ("INPUT_FREETEXT_SMS".equals(mCurrentType)) {
					answer="请输入短信内容";
				}else if ("SOME_NUMBERS".equals(mCurrentType)) {
					answer="请正确选择所要发送的号码序号";
				}else if ("SOME_PERSON".equals(mCurrentType)) {
					answer="请正确选择所要发送的联系人序号"; 
				}else if("INPUT_CONTACT".equals(mCurrentType)){
					answer="请正确输入联系人姓名或序号"; 
				}
				putJSONObjectData(json, "answer", answer);
				mOut.data = json.toString();
				outputProtocal(mOut.toString());
			}else {
				// 0: confirm, 1: free text, 2: select
				switch (mLocalMode.getType()) {
				case LocalMode.CONFIRM:
					// A confirm only sends or cancels while the draft is being written. In the two
					// selection states it re-prompts instead.
					if (!("INPUT_FREETEXT_SMS".equals(mCurrentType))) {
						if ("SOME_PERSON".equals(mCurrentType)) {
							pleaseChooseOnePerson();
						}else if ("SOME_NUMBERS".equals(mCurrentType)) {
							pleaseChooseOneNumber();
						}
					}else {
						LocalOutMode mLocalOutMode = new LocalOutMode();
						mLocalOutMode.domain = "SESSION_END";
						mLocalOutMode.origin_type = "SMS";
						// Both "ok" and "send" send: the SESSION_END output carries the recipient
						// and the accumulated text from comfirmSensMsgOk. A confirm value other
						// than these and "cancel" produces no output.
						if (mLocalMode.getConfirmValue().equals("ok") || 
								mLocalMode.getConfirmValue().equals("send")) {
							mLocalOutMode.type = "SMS_OK";
							mLocalOutMode.data = comfirmSensMsgOk();
							outputProtocal(mLocalOutMode.toString());
							release();
						}else if (mLocalMode.getConfirmValue().equals("cancel")) {
							mLocalOutMode.type = "SMS_CANCEL";
							mLocalOutMode.data = "{\"answer\":\"操作已经取消\"}";
							outputProtocal(mLocalOutMode.toString());
							release();
						}
					}
					break;
				case LocalMode.SELECT:
					selectMultipleItem(mLocalMode);
					break;
				case LocalMode.FREETEXT:
					System.out.println("mCurrentType: "+ mCurrentType);
					// Typed text is used only when text is expected. In INPUT_CONTACT, an
					// all-digit string (after DataTool.delChar) is taken as a number and anything
					// else as a name. In INPUT_FREETEXT_SMS the text is appended to the draft.
					if (("INPUT_FREETEXT_SMS".equals(mCurrentType)) || ("INPUT_CONTACT".equals(mCurrentType))) {
						String msgContent = DataTool.delChar(mLocalMode
								.getFreeText());
						if ("INPUT_CONTACT".equals(mCurrentType)) {
							if (isNumber(msgContent)) {
								sendMsgWithNumber(msgContent);
							}else {
								sendMsgWithName(msgContent);
							}
						}else {
							setMessageContent(msgContent);
						}
					}
					break;
				default:
					break;
				}
			}

		} else if (("MAYBE_SEARCH".equals(mode.domain))||("UNKNOWN".equals(mode.domain))) {
			String msgContent = null;
			if ("UNKNOWN".equals(mode.domain)) {
				TalkMode mTalkMode = (TalkMode) mode;
				msgContent = mTalkMode.getMessage();
			} else {
				MaybeSearchMode mMaybeSearchMode = (MaybeSearchMode) mode;
				msgContent = mMaybeSearchMode.getKeyword();
			}
			if (("INPUT_FREETEXT_SMS".equals(mCurrentType)) || 
					("INPUT_CONTACT".equals(mCurrentType))) {
				if ("INPUT_CONTACT".equals(mCurrentType)) {
					// Unlike the local FREETEXT branch, delChar runs here only for contact input,
					// so spoken message text is appended as it arrived.
					msgContent = DataTool.delChar(msgContent);
					if (isNumber(msgContent)) {
						sendMsgWithNumber(msgContent);
					}else {
						sendMsgWithName(msgContent);
					}
				}else {
					setMessageContent(msgContent);
				}
				
			} else if ("SOME_PERSON".equals(mCurrentType)) {
				pleaseChooseOnePerson();
			} else if ("SOME_NUMBERS".equals(mCurrentType)) {
				pleaseChooseOneNumber();
			}
		} else if ("DOMAIN_HAND_INPUT_CONTENT".equals(mode.domain)) {
			// Hand-entered content replaces the draft instead of appending to it. The step is
			// forced to free text, so a following confirm can send it.
			mCurrentType="INPUT_FREETEXT_SMS";
			InputContentMode mHandMode = (InputContentMode) mode;
			mMsgContent = mHandMode.getContent();
			setMsgContent(mHandMode.getContent());
		}else if("CONTACT_SEND".equals(mode.domain)){
			ContactSendMode mContactSendMode = (ContactSendMode) mode;
			String contactName = mContactSendMode.getContactName();
			String contactNumber = mContactSendMode.getContactNumber();
			String contactRecieverName = mContactSendMode.getReceiverName();
			StringBuffer sb = new StringBuffer();
			// The card text is the name, a newline and the number. It becomes the draft only when
			// a number is present, and transferContactInfo below overwrites it whenever the shared
			// contact is found.
			sb.append("姓名:").append(contactName).append("\n").append(contactNumber);
			if (contactNumber != null) {
				mMsgContent = sb.toString();
				LogUtil.e(TAG, " transfer data :"+mMsgContent);
			}
			if (contactRecieverName == null || "".equals(contactRecieverName)) {
				sendWithotNameAndNumber();
			}else {
				// transferContactInfo returns true only when the shared contact was not found, in
				// which case it has already reported that and called release(). The receiver is
				// looked up only in the other case.
				boolean isAlone = transferContactInfo(contactName);
				if (!isAlone) {
					sendMsgWithName(contactRecieverName);
				}
			}
		}
	}

	
	
	/**
	 * Builds the SESSION_END payload: a fixed answer plus a result object holding the name,
	 * picture id, number and accumulated content.
	 */
	private String  comfirmSensMsgOk(){
		JSONObject mJson = new JSONObject();
		putJSONObjectData(mJson, "answer", "正在为您发送短信");
		JSONObject data = new JSONObject();
		putJSONObjectData(data, NAME, mName);
		putJSONObjectData(data, "pic", mPhotoId);
		putJSONObjectData(data, NUMBER, mNumber);
		putJSONObjectData(data, CONTENT, mMsgContent);
		putJSONObjectData(mJson, "result", data);
		return mJson.toString();
	} 
	/**
	 * Emits the draft screen again. prepareJSONData reads mMsgContent, so the screen shows the
	 * whole accumulated text, not only the newest fragment.
	 */
	private void setMsgContent(String msg) {
		BaseOutMode mOut = new BaseOutMode();
		mOut.origin_type = "SMS";
		mOut.domain = "SESSION_SHOW";
		mOut.type = "INPUT_FREETEXT_SMS";
		mOut.data = prepareJSONData(msg);
		outputProtocal(mOut.toString());
	}
	
	/**
	 * Direct-number path that moves straight to INPUT_FREETEXT_SMS. If the number belongs to a
	 * saved contact, the name, photo and id are filled in; otherwise they keep whatever an earlier
	 * turn stored.
	 */
	private void sendMsgWithNumber(String number) {
		BaseOutMode mOut = new BaseOutMode();
		mOut.domain = "SESSION_SHOW";
		mOut.origin_type = "SMS";
		mCurrentType = "INPUT_FREETEXT_SMS";
		mOut.type = mCurrentType;
		mNumber = number;
		ContactInfo contactInfo = mContactOperation.searchContactsByNumber(mNumber);
		if (contactInfo != null) {
			mName = contactInfo.getDisplayName();
			mPhotoId = String.valueOf(contactInfo.getPhotoId());
			contactId = String.valueOf(contactInfo.getId());
		}
		mOut.data = prepareJSONData(null);
		System.out.print("sendMsgWithNumber : ");
		outputProtocal(mOut.toString());
	}

	/**
	 * Works like sendMsgWithNumber but also seeds the draft with the given content, replacing any
	 * earlier draft. contactId is not updated on this path.
	 */
	private void sendMsgWithNumberAndContent(MessageMode mode) {
		BaseOutMode mOut = new BaseOutMode();
		mOut.domain = "SESSION_SHOW";
		mOut.origin_type = "SMS";
		mCurrentType = "INPUT_FREETEXT_SMS";
		mOut.type = mCurrentType;
		mNumber = mode.number;
		mMsgContent = mode.content;
		ContactInfo contactInfo = mContactOperation
				.searchContactsByNumber(mNumber);
		if (contactInfo != null) {
			mName = contactInfo.getDisplayName();
			mPhotoId = String.valueOf(contactInfo.getPhotoId());
		}
		mOut.data = prepareJSONData(mMsgContent);
		System.out.print("sendMsgWithNumberAndContent : ");
		outputProtocal(mOut.toString());
	}

	/**
	 * Name path with three outcomes: several matches go to SOME_PERSON, one contact with several
	 * numbers goes to SOME_NUMBERS, and one contact with one number goes straight to the draft. No
	 * match, or a contact with zero numbers, is reported and followed by release(). A contact
	 * whose getPhones returns null emits nothing.
	 */
	private void sendMsgWithName(String name) {
		System.out.print("sendMsgWithName : ");
		BaseOutMode mOut = new BaseOutMode();
		mOut.domain = "SESSION_SHOW";
		mOut.origin_type = "SMS";
		mNameList = mContactOperation.searchContactsByName(name);
		if (mNameList != null) {
			if (mNameList.size() > 1) {
				mCurrentType = "SOME_PERSON";
				mOut.type = mCurrentType;
				mOut.data = changeMorePersonToJson(mNameList, null);
				outputProtocal(mOut.toString());
			} else if (mNameList.size() == 1) {
				ContactInfo info = mNameList.get(0);
				mName = info.getDisplayName();
				mPhotoId = String.valueOf(info.getPhotoId());
				mPhoneList = info.getPhones();
				contactId = String.valueOf(info.getId());
				if (mPhoneList != null) {
					if (mPhoneList.size() > 1) {
						mCurrentType = "SOME_NUMBERS";
						mOut.type = mCurrentType;	
							mOut.data = changeMoreNumberToJson(mPhoneList,
									mName, mPhotoId,null ,contactId);
						outputProtocal(mOut.toString());
					}else if (mPhoneList.size() == 1) {
						mCurrentType = "INPUT_FREETEXT_SMS";
						mOut.type = mCurrentType;
						mNumber = mPhoneList.get(0).getNumber();
						mOut.data = prepareJSONData(null);
						outputProtocal(mOut.toString());
					} else if (mPhoneList.size() == 0) {
						noPersonOutPut(mOut, NO_NUMBER, name);
						release();
					}
				}
			}else if (mNameList.size() == 0) {
				noPersonOutPut(mOut, NO_PERSON, name);
				release();
			}
		}else if (mNameList == null) {
			noPersonOutPut(mOut, NO_PERSON, name);
			release();
		}
	}

	/**
	 * Builds the draft from every contact that matches the name. Each contact's numbers are
	 * prefixed and joined by newlines, and contacts are separated by ';'. The local list shadows
	 * mNameList, so the selection state is left untouched.
	 */
	private boolean transferContactInfo(String name){
		boolean isAlone = false;
		ArrayList<ContactInfo> mNameList = mContactOperation.searchContactsByName(name);
		BaseOutMode mOut = new BaseOutMode();
		mOut.domain = "SESSION_SHOW";
		mOut.origin_type = "SMS";
		if (mNameList != null && mNameList.size() >= 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mNameList.size(); i++) {
				mNameList.get(i).getDisplayName();
				ArrayList<PhoneNumberInfo> mPhone = mNameList.get(i).getPhones();
				StringBuilder sbNumber = new StringBuilder();
				for (int j = 0; j < mPhone.size(); j++) {
					String number = mPhone.get(j).getNumber();
					sbNumber.append("号码:").append(number);
					if (j != (mPhone.size() - 1)) {
						sbNumber.append("\n");
					}
				}
				// Each entry is headed by the searched name rather than the match's display name.
				// Example: two matches with one and two numbers give name/number, then ';', then
				// name/number/newline/number.
				sb.append("姓名:").append(name).append("\n").append(sbNumber.toString());
				if (i != (mNameList.size()-1)) {
					sb.append(";");
				}
			}
			mMsgContent = sb.toString();
		}else {
			noPersonOutPut(mOut, NO_PERSON, name);
			release();
			isAlone = true;
		}
		return isAlone;
	}
	
	/**
	 * Works like sendMsgWithName but carries the content into each output. The draft is set before
	 * the lookup, so it is kept even when the reply is a selection list. No match, zero numbers
	 * and a null phone list all give the same not-found answer followed by release().
	 */
	private void sendMsgWithNameAndContent(MessageMode mode) {
		BaseOutMode out = new BaseOutMode();
		out.domain = "SESSION_SHOW";
		out.origin_type = "SMS";
		mMsgContent = mode.content;
		mNameList = mContactOperation
				.searchContactsByName(mode.name);
		if (mNameList != null) {
			if (mNameList.size() > 1) {
				mCurrentType = "SOME_PERSON";
				out.type = mCurrentType;
				out.data = changeMorePersonToJson(mNameList,
						mMsgContent);
				outputProtocal(out.toString());
			} else if (mNameList.size() == 1) {
				mName = mNameList.get(0).getDisplayName();
				mPhoneList = mNameList.get(0).getPhones();
				contactId = String.valueOf(mNameList.get(0).getId());
				if (mPhoneList != null) {
					if (mPhoneList.size() > 1) {
						mCurrentType = "SOME_NUMBERS";
						out.type = mCurrentType;
						out.data = changeMoreNumberToJson(
								mPhoneList, mName, mPhotoId,
								mMsgContent,contactId);
						outputProtocal(out.toString());
					} else if (mPhoneList.size() == 1) {
						mCurrentType = "INPUT_FREETEXT_SMS";
						out.type = mCurrentType;
						mNumber = mPhoneList.get(0).getNumber();
						out.data = prepareJSONData(mMsgContent);
						outputProtocal(out.toString());
					} else if(mPhoneList.size() == 0){
						out.type = "TALK_SHOW";
						out.data = outputNoPersonOrNumberData(NO_PERSON, mode.name,null);
						outputProtocal(out.toString());
						release();
					}
				}else{
					out.type = "TALK_SHOW";
					out.data = outputNoPersonOrNumberData(NO_PERSON, mode.name,null);
					outputProtocal(out.toString());
					release();
				}
			} else if (mNameList.size() == 0) {
				out.type = "TALK_SHOW";
				out.data = outputNoPersonOrNumberData(NO_PERSON, mode.name,null);
				outputProtocal(out.toString());
				release();
			}

		} else {
			out.type = "TALK_SHOW";
			out.data = outputNoPersonOrNumberData(NO_PERSON, mode.name,null);
			outputProtocal(out.toString());
			release();
		}
	}

	/**
	 * Asks for a contact name or number and enters INPUT_CONTACT. This output sets no origin_type.
	 */
	private void sendWithotNameAndNumber(){
		BaseOutMode mOut = new BaseOutMode();
		mOut.domain = "SESSION_SHOW";
		mCurrentType = "INPUT_CONTACT";
		mOut.type = mCurrentType;
		mOut.data = "{\"answer\":\"请说联系人姓名或号码\"}";
		outputProtocal(mOut.toString());
	}
	
	
	/**
	 * Resolves a 1-based index against the list shown for the current step. With three candidate
	 * persons, "2" picks mNameList.get(1), while "0" or "4" re-prompts and keeps the state. A
	 * non-numeric selection makes Integer.valueOf throw NumberFormatException, which is not caught
	 * here.
	 */
	private void selectMultipleItem(LocalMode mode) {
		String json = null;
		if ("SOME_PERSON".equals(mCurrentType)) {
			LocalOutMode mOut = new LocalOutMode();
			mOut.domain = "SESSION_SHOW";
			mOut.origin_type = "SMS";
			int index = Integer.valueOf(mode.getSelectedItem());
			if (index >= 1 && index <= mNameList.size()) {
				ContactInfo mContactInfo = mNameList.get((index-1));
				mName = mContactInfo.getDisplayName();
				mPhotoId = String.valueOf(mContactInfo.getPhotoId());
				mPhoneList = mContactInfo.getPhones();
				contactId = String.valueOf(mContactInfo.getId());
				// A selected person with zero numbers matches neither branch: type and json stay
				// unset, and mCurrentType stays SOME_PERSON.
				if (mPhoneList.size() > 1) {
					System.out.println("----------------------------------------");
					mCurrentType = "SOME_NUMBERS";
					mOut.type = mCurrentType;
					json = changeMoreNumberToJson(mPhoneList, mName, mPhotoId,null,contactId);
				}else if(mPhoneList.size() == 1){
					mCurrentType = "INPUT_FREETEXT_SMS";
					mOut.type = mCurrentType;
					mNumber = mPhoneList.get(0).getNumber();
					json = prepareJSONData(null);
				}
			}else {
				mOut.type = "TALK_SHOW";
				json = "{\"answer\":\"请选择正确要拨打联系人的序号\"}";
			}
			mOut.data = json;
			outputProtocal(mOut.toString());
		}else if("SOME_NUMBERS".equals(mCurrentType)){
			LocalOutMode mOut = new LocalOutMode();
			mOut.origin_type = "SMS";
			int index = Integer.valueOf(mode.getSelectedItem());
			if (index >= 1 && index <= mPhoneList.size()) {
				mCurrentType = "INPUT_FREETEXT_SMS";
				mOut.type = mCurrentType;
				mNumber = mPhoneList.get(index-1).getNumber();
				json = prepareJSONData(null);
			}else {
				json = "{\"answer\":\"请选择正确要拨打联系人的序号\"}";
			}
			mOut.domain = "SESSION_SHOW";
			mOut.type = mCurrentType;
			mOut.data = json;
			outputProtocal(mOut.toString());
		}
		else if ((mCurrentType != null) && "INPUT_FREETEXT_SMS".equals(mCurrentType)) {
			String msgContent = mode.getMessage();
			if (msgContent != null) {
			setMessageContent(msgContent);	
			}
		}
	}

	

	/**
	 * Appends each fragment with no separator between fragments. For example, "Hi" followed by
	 * "there" gives "Hithere".
	 */
	private void setMessageContent(String msgContent) {
		if (mMsgContent == null) {
			mMsgContent = msgContent;
		}else {
			StringBuilder sb = new StringBuilder();
			sb.append(mMsgContent).append(msgContent);
			mMsgContent = sb.toString();
		}
		System.out.println("Out put message: "+msgContent);
		setMsgContent(msgContent);
	}

	/**
	 * Builds the draft screen payload from the shared recipient fields, with the number
	 * attribution looked up from mNumber. The embedded onOK and onCancel strings have the shape of
	 * the DOMAIN_LOCAL confirm input that putMode handles.
	 */
	private String prepareJSONData(String msgContent) {
		JSONObject json = new JSONObject();
		putJSONObjectData(json, "answer", "请继续说短信内容或选择发送/取消短信");
		String mNumberType = NumberAttribution.getVendorAndAttribution(mNumber);
		JSONObject data = new JSONObject();
		putJSONObjectData(data, "id", contactId);
		putJSONObjectData(data, NAME, mName);
		putJSONObjectData(data, "pic", mPhotoId);
		putJSONObjectData(data, CONTENT, mMsgContent);
		putJSONObjectData(data, NUMBER, mNumber);
		putJSONObjectData(data, NUMBER_ATTRIBUTION, mNumberType);
		putJSONObjectData(data, "onOK",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}");
		putJSONObjectData(data, "onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		putJSONObjectData(json, "result", data);
		return json.toString();
	}

	/**
	 * Lists each candidate contact with id, name, picture and its numbers joined by commas, plus
	 * the onSelected value SessionPreference gives for its 0-based position i.
	 */
	protected String changeMorePersonToJson(ArrayList<ContactInfo> infos,
			String content) {
		JSONArray mPersons = new JSONArray();
		for (int i = 0; i < infos.size(); i++) {
			ContactInfo mInfo = infos.get(i);
			String mName = mInfo.getDisplayName();
			String mPicture = String.valueOf(mInfo.getPhotoId());
			String mId = String.valueOf(mInfo.getId());
			ArrayList<PhoneNumberInfo> mPhones = mInfo.getPhones();
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < mPhones.size(); j++) {
				String mNumber = mPhones.get(j).getNumber();
				sb.append(mNumber);
				if ((j + 1) != mPhones.size()) {
					sb.append(",");
				}
			}
			String mNumber = sb.toString();

			JSONObject mData = new JSONObject();
			putJSONObjectData(mData, "id", mId);
			putJSONObjectData(mData, NAME, mName);
			putJSONObjectData(mData, "pic", mPicture);
			putJSONObjectData(mData, NUMBER, mNumber);
			putJSONObjectData(mData, "onSelected", SessionPreference.getProtocalSelect(i));
			putJSONArrayData(mPersons, mData);
		}

		JSONObject json = new JSONObject();
		putJSONObjectData(json, "answer", "请选择要发送短信联系人");
		JSONObject data = new JSONObject();
		putJSONObjectData(data, "person", mPersons);
		putJSONObjectData(data, CONTENT, content);
		putJSONObjectData(data, "onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		putJSONObjectData(json, "result", data);
		return json.toString();
	}

	/**
	 * Lists each number with its attribution and an onSelected value for its position. The answer
	 * embeds the name and the count, so three numbers put 3 into the prompt.
	 */
	private String changeMoreNumberToJson(ArrayList<PhoneNumberInfo> mPhones,
			String name,String picture, String content,String id) {
		JSONArray mNumberList = new JSONArray();
		for (int j = 0; j < mPhones.size(); j++) {
			String mNumber = mPhones.get(j).getNumber();
			JSONObject mNumberJSON = new JSONObject();
			putJSONObjectData(mNumberJSON, NUMBER, mNumber);
			String mNumberType = NumberAttribution.getVendorAndAttribution(mNumber);
			putJSONObjectData(mNumberJSON, NUMBER_ATTRIBUTION, mNumberType);
			putJSONObjectData(mNumberJSON, "onSelected", SessionPreference.getProtocalSelect(j));
			putJSONArrayData(mNumberList, mNumberJSON);
		}
		
		String answer = "找到"+name+"的"+mPhones.size()+"个号码，请选择发送短信的号码";
		JSONObject json = new JSONObject();
		putJSONObjectData(json, "answer", answer);
		JSONObject data = new JSONObject();
		putJSONObjectData(data, "id", id);
		putJSONObjectData(data, NAME, name);
		putJSONObjectData(data, "pic", picture);
		putJSONObjectData(data, MORE_NUMBER, mNumberList);
		putJSONObjectData(data, CONTENT, content);
		putJSONObjectData(data, "onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		putJSONObjectData(json, "result", data);
		return json.toString();
	}
	
	
	// Shows a "not found" answer for the person or the person's number
	private void noPersonOutPut(BaseOutMode mOut,int error, String name) {
		// The caller supplies domain and origin_type; only type and data are set here.
		mOut.type = "TALK_SHOW";
		mOut.data = outputNoPersonOrNumberData(error, name,null);
		outputProtocal(mOut.toString());
		
	}

	/**
	 * Re-prompt for picking a person. mCurrentType is left unchanged, so the next SELECT still
	 * resolves against mNameList.
	 */
	private void pleaseChooseOnePerson() {
		BaseOutMode out = new BaseOutMode();
		out.domain = "SESSION_SHOW";
		out.type = "INPUT_MSG_CONTENT";
		out.data = "{\"answer\":\"请选择要发送短信的联系人\"}";
		outputProtocal(out.toString());
	}
	
	private void pleaseChooseOneNumber() {
		BaseOutMode out = new BaseOutMode();
		out.domain = "SESSION_SHOW";
		out.type = "INPUT_MSG_CONTENT";
		out.data = "{\"answer\":\"请选择要发送短信的联系人号码\"}";
		outputProtocal(out.toString());
	}
	
	/**
	 * Compares the domain by exact, case-sensitive match against the supported list. A null domain
	 * makes equals throw.
	 */
	@Override
	public boolean isSupported(BaseInMode mode) {
		boolean isSuppport = false;
		int length = MESSAGE_SUPPORT_DOMIAN.length;
		for (int i = 0; i < length; i++) {
			if (mode.domain.equals(MESSAGE_SUPPORT_DOMIAN[i])) {
				isSuppport = true;
				break;
			}
		}
		return isSuppport;
	}

	/**
	 * True when every character passes Character.isDigit: "13800138000" passes, but "+86 138" does
	 * not. An empty string also returns true, because the loop never runs.
	 */
	private boolean isNumber(String input) {
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (!Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getDomain() {
		return "SMS";
	}

	public void setContactOperate(IContactOperate mContactOperation) {
		this.mContactOperation = mContactOperation;
	}

	// Returns true when the local input type does not fit the current conversation type
	private boolean judgeCurrentType(int type){
		// Example: in SOME_PERSON a CONFIRM gives true and is answered with a re-prompt. With
		// mCurrentType null or any other value the result is false, and the input is handled
		// normally.
		boolean judge=false;
		if (("INPUT_FREETEXT_SMS".equals(mCurrentType)) && (type != LocalMode.FREETEXT) && (type != LocalMode.CONFIRM)) {
			judge = true;
		}else if (( "SOME_NUMBERS".equals(mCurrentType)) || ("SOME_PERSON".equals(mCurrentType))) {
			if (type != LocalMode.SELECT) {
				judge = true;
			}
		}else if (("INPUT_CONTACT".equals(mCurrentType)) && (type != LocalMode.FREETEXT)) {
			judge = true;
		}
		return judge;
	}

	private void putJSONArrayData(JSONArray array, Object value) {
		array.put(value);
	}

	private String outputNoPersonOrNumberData(int flag,String perName,String number){
		// Any flag other than the two constants leaves the answer empty. The answer joins the
		// prompt with the name directly.
		String output = "";
		switch (flag) {
		case NO_PERSON:
			output = "没有找到联系人"+perName;
			break;
		case NO_NUMBER:
			output = "没有找到联系人"+perName+"的号码";
			break;
		}
		JSONObject json = new JSONObject();
		putJSONObjectData(json, "answer", output);
		return json.toString();
	}
}
