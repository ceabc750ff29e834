/*
 * Drives a multi-turn voice dialogue for finding and calling a phone number. putMode receives
 * parsed input modes and keeps its progress in currentType, name, number, nameList and numberList
 * across calls. Each reply goes out as a protocol string through outputProtocal. A YELLOWPAGE
 * result with several people or several numbers moves the state to SOME_PERSON or SOME_NUMBERS and
 * asks the user to pick, while a single number moves it to ONE_NUMBER and asks for confirmation.
 * Later DOMAIN_LOCAL inputs are first checked by judgeCurrentType against the expected step; a
 * SELECT then narrows the choice and a CONFIRM finishes the call flow.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.in.MaybeSearchMode;
import cn.gardario.vui.session.mode.in.TalkMode;
import cn.gardario.vui.session.mode.in.YellowpageMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.CallOutMode;
import cn.gardario.vui.session.mode.out.LocalOutMode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YellowpageSession extends BaseSession {

	public final static String TAG = "YellowpageSession";

	/**
	 * Domains isSupported accepts; putMode has a branch for each of these four and does nothing
	 * for any other domain.
	 */
	private final static String[] SUPPORT_DOMIAN = { "YELLOWPAGE", "UNKNOWN", "MAYBE_SEARCH", "DOMAIN_LOCAL", };

	/**
	 * Dialogue step reached so far, one of SOME_PERSON, SOME_NUMBERS or ONE_NUMBER once putMode
	 * sets it; judgeCurrentType compares it on every DOMAIN_LOCAL input.
	 */
	private String currentType;
	/**
	 * Contact chosen so far; together with number it is read by getCallingImform after a confirm.
	 */
	private String name;
	private String number;
	/**
	 * Candidate people kept from a multi-person YELLOWPAGE result, so a later SELECT index can be
	 * resolved against the same list.
	 */
	private ArrayList<YellowpageMode.YellowInfo> nameList;
	/**
	 * Numbers of the chosen person, indexed by a later SELECT while in the SOME_NUMBERS step.
	 */
	private ArrayList<String> numberList;

	/**
	 * Handles one user turn and sends at most one reply. Because the fields carry the dialogue
	 * between calls, the outcome depends on the order of earlier inputs.
	 */
	@Override
	public void putMode(BaseInMode inMode) {
		LogUtil.i(TAG, ".putMode." + TAG + "." + inMode.domain);
		if ("YELLOWPAGE".equals(inMode.domain)) {
			YellowpageMode yellowMode = (YellowpageMode) inMode;
			ArrayList<YellowpageMode.YellowInfo> list = yellowMode.getNumbers();
			LogUtil.i(TAG, "YellowInfo.." + list.size());
			CallOutMode callOutMode = new CallOutMode();
			callOutMode.origin_type = "YELLOWPAGE";
			// No match gives a generic not-found answer with no person name.
			if (list == null || list.size() == 0) {
				callOutMode.type = "TALK_SHOW";
				callOutMode.data = personWithNoNumber(null);
			} else {
				if (list != null) {
					// Several people, for example three, are listed with select indexes 1 to 3,
					// and SESSION_SHOW keeps the session open for the user's pick.
					if (list.size() > 1) {// list.size() > 1
						currentType = "SOME_PERSON";// 多个人
						nameList = list;
						callOutMode.domain = "SESSION_SHOW";// 设置为session_show需要再次说话
						callOutMode.type = currentType;
						callOutMode.data = changeMorePersonToJson(list);
						callOutMode.origin_type = "YELLOWPAGE";
					} else if (list.size() == 1) {// list.size() == 1，说明有且有一个人
						callOutMode.domain = "SESSION_END";
						YellowpageMode.YellowInfo yinfo = list.get(0);
						name = yinfo.name;
						numberList = yinfo.numberList;
						// A lone person with a missing or empty number list ends the session with
						// a not-found answer naming that person.
						if (numberList != null) {
							if (numberList.size() > 1) {// 一个人有多个号码
								callOutMode.domain = "SESSION_SHOW";// 设置为show表示，需要再次说话确定用户选择是哪一个号码
								currentType = "SOME_NUMBERS";// 多个号码
								callOutMode.type = currentType;
								callOutMode.data = changeMoreNumberToJson(numberList, name);
							} else if (numberList.size() == 1) {// 一个人有一个号码
								callOutMode.domain = "SESSION_END";
								currentType = "ONE_NUMBER";// 只有一个号码类型
								callOutMode.type = currentType;
								// Exactly one number is stored here so that a later CONFIRM ok can
								// report it.
								number = numberList.get(0);
								callOutMode.data = confirmStartToCallWithName(name, number);
							} else if (numberList.size() == 0) {// 一个人没有号码
								callOutMode.domain = "SESSION_END";
								callOutMode.type = "TALK_SHOW";
								callOutMode.data = personWithNoNumber(name);
							}
						} else {
							callOutMode.domain = "SESSION_END";
							callOutMode.type = "TALK_SHOW";
							callOutMode.data = personWithNoNumber(name);
						}
					} else {
						callOutMode.domain = "SESSION_END";
						callOutMode.type = "TALK_SHOW";
						callOutMode.data = personWithNoNumber(null);
					}
				}
			}

			outputProtocal(callOutMode.toString());
		} else if ("DOMAIN_LOCAL".equals(inMode.domain)) {
			LocalMode localMode = (LocalMode) inMode;
			int localType = localMode.getType();

			// Input of the wrong kind for the current step has already been answered with a
			// reprompt, so it is dropped here.
			if (judgeCurrentType(localType)) {
				return;
			}

			switch (localType) {
			case LocalMode.CONFIRM:// 确认
				String confirm = localMode.getConfirmValue();
				LocalOutMode localOutMode_confirm = new LocalOutMode();
				localOutMode_confirm.domain = "SESSION_END";
				// Only the values ok and cancel produce a reply, but release() follows in every
				// case.
				if (confirm.equals("ok")) {
					localOutMode_confirm.type = "CALL_OK";
					localOutMode_confirm.data = getCallingImform();
					localOutMode_confirm.origin_type = "YELLOWPAGE";
					outputProtocal(localOutMode_confirm.toString());
				} else if (confirm.equals("cancel")) {
					localOutMode_confirm.type = "CALL_CANCEL";
					localOutMode_confirm.data = "{\"answer\":\"操作已经取消\"}";

					outputProtocal(localOutMode_confirm.toString());
				}
				release();
				break;
			case LocalMode.SELECT:// 通讯录中显示的持续对话
				if ("SOME_PERSON".equals(currentType)) {// 前一步返回的结果是用户有多个联系人
					LocalOutMode localOutMode = new LocalOutMode();
					String selected = localMode.getSelectedItem();
					// Selections are 1-based, matching the indexes written by
					// changeMorePersonToJson, so selecting 2 picks nameList.get(1). A non-numeric
					// value makes Integer.valueOf throw NumberFormatException.
					int item = Integer.valueOf(selected);
					String localString = "";
					if (item >= 1 && item <= nameList.size()) {
						YellowpageMode.YellowInfo yInfo = nameList.get(item - 1);
						name = yInfo.name;
						numberList = yInfo.numberList;
						if (numberList.size() > 1) {// 一个人有多个号码
							localOutMode.domain = "SESSION_SHOW";
							currentType = "SOME_NUMBERS";// 多个号码
							localOutMode.type = currentType;
							localString = changeMoreNumberToJson(numberList, name);
						} else if (numberList.size() == 1) {// 一个人有一个号码
							localOutMode.domain = "SESSION_END";
							currentType = "ONE_NUMBER";// 只有一个号码类型
							localOutMode.type = currentType;
							number = numberList.get(0);
							localString = confirmStartToCallWithName(name, number);
						} else {// 一个人没有号码
							localOutMode.domain = "SESSION_END";
							localOutMode.type = "TALK_SHOW";
							localString = personWithNoNumber(name);
						}
					} else {
						// An index outside 1..nameList.size() ends the session with an error
						// answer instead of asking again.
						localOutMode.domain = "SESSION_END";
						localOutMode.type = "TALK_SHOW";
						localString = "{\"answer\":\"" + "请选择正确要拨打联系人的序号" + "\"}";
					}
					localOutMode.data = localString;
					localOutMode.origin_type = "YELLOWPAGE";
					outputProtocal(localOutMode.toString());
				} else if ("SOME_NUMBERS".equals(currentType)) {// 一个人有多个号码
					LocalOutMode localOutMode = new LocalOutMode();
					String selected = localMode.getSelectedItem();
					int item = Integer.valueOf(selected);
					String localString = null;
					// A valid index, such as 1 for the first listed number, moves the step to
					// ONE_NUMBER and asks for confirmation.
					if (item >= 1 && item <= numberList.size()) {
						currentType = "ONE_NUMBER";
						localOutMode.type = currentType;
						number = numberList.get(item - 1);
						localString = confirmStartToCallWithName(name, number);
					} else {
						localString = "{\"answer\":\"" + "请选择正确要拨打联系人的序号" + "\"}";
					}
					// SESSION_SHOW is set for both outcomes. After an out-of-range pick,
					// currentType therefore stays SOME_NUMBERS and the user can choose again.
					localOutMode.domain = "SESSION_SHOW";
					localOutMode.type = currentType;
					localOutMode.data = localString;
					localOutMode.origin_type = "YELLOWPAGE";
					outputProtocal(localOutMode.toString());
				}

				break;
			default:
				break;
			}
		} else if ("UNKNOWN".equals(inMode.domain) || "MAYBE_SEARCH".equals(inMode.domain)) {
			// Both kinds of input get the same did-not-understand reply, and the session ends
			// through release().
			if ("UNKNOWN".equals(inMode.domain)) {
				TalkMode talk = (TalkMode) inMode;
				talk.getMessage();
			} else {
				MaybeSearchMode maybe = (MaybeSearchMode) inMode;
				maybe.getKeyword();
			}
			BaseOutMode outMode = new BaseOutMode();
			outMode.domain = "SESSION_END";
			outMode.origin_type = "YELLOWPAGE";
			outMode.type = "TALK_SHOW";
			JSONObject json = new JSONObject();
			putJSONObjectData(json, "answer", "不懂你说的是什么意思");
			outMode.data = json.toString();
			outputProtocal(outMode.toString());
			release();
		}
	}

	/**
	 * Builds the confirmation reply: the answer text plus a result holding name, number and the
	 * onOK and onCancel payloads. Their confirm values ok and cancel are the ones the CONFIRM
	 * branch matches.
	 */
	private String confirmStartToCallWithName(String name, String number) {
		String personInformation = "为您找到" + name
				+ "的号码，请确定拨打或取消电话";
		JSONObject json = new JSONObject();
		putJSONObjectData(json, "answer", personInformation);
		JSONObject resultJson = new JSONObject();
		putJSONObjectData(resultJson, "name", name);
		putJSONObjectData(resultJson, "number", number);
		putJSONObjectData(resultJson, "onOK",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"ok\" ,\"message\":\"确定\"}");
		putJSONObjectData(resultJson, "onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		putJSONObjectData(json, "result", resultJson);

		return json.toString();
	}

	/**
	 * Lists one person's numbers, and each entry's onSelected carries select index i+1. For
	 * example, numbers [A, B] get 1 and 2, which the SOME_NUMBERS branch maps back with item - 1.
	 */
	private String changeMoreNumberToJson(ArrayList<String> numberList, String name) {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < numberList.size(); i++) {
			String num = numberList.get(i);
			String string = "{\"domain\":\"DOMAIN_LOCAL\" , \"select\":\"" + (i + 1) + "\"}";
			JSONObject numberJson = new JSONObject();
			putJSONObjectData(numberJson, "number", num);
			putJSONObjectData(numberJson, "onSelected", string);
			jsonArray.put(numberJson);
		}

		JSONObject resultJson = new JSONObject();
		putJSONObjectData(resultJson, "numbers", jsonArray);
		putJSONObjectData(resultJson, "name", name);
		putJSONObjectData(resultJson, "onCancel",
				"{\"domain\":\"DOMAIN_LOCAL\" , \"confirm\":\"cancel\" , \"message\":\"取消\" }");
		String answer = "找到" + name + "的" + numberList.size() + "个号码，请选择需要拨打的号码";
		putJSONObjectData(json, "answer", answer);
		putJSONObjectData(json, "result", resultJson);

		return json.toString();
	}

	/**
	 * Lists the candidate people for the SOME_PERSON step, each with its numbers joined by commas
	 * and a 1-based select index in onSelected.
	 */
	private String changeMorePersonToJson(ArrayList<YellowpageMode.YellowInfo> list) {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		for (int i = 0; i < list.size(); i++) {
			String personName = list.get(i).name;
			ArrayList<String> numberList = list.get(i).numberList;
			StringBuilder builder = new StringBuilder();
			for (int j = 0; j < numberList.size(); j++) {
				String number = numberList.get(j);
				builder.append(number);
				// The comma goes only between numbers, so [111, 222] gives 111,222 with no
				// trailing comma.
				if (j + 1 != numberList.size()) {
					builder.append(",");
				}
			}
			JSONObject personJson = new JSONObject();
			putJSONObjectData(personJson, "name", personName);
			String numberContent = builder.toString();
			String selected = "{\"domain\":\"DOMAIN_LOCAL\" , \"select\":\"" + (i + 1) + "\"}";
			putJSONObjectData(personJson, "number", numberContent);
			putJSONObjectData(personJson, "onSelected", selected);

			jsonArray.put(personJson);
		}

		JSONObject resultJson = new JSONObject();
		putJSONObjectData(resultJson, "person", jsonArray);
		String answer = "请选择要拨打联系人的号码";
		putJSONObjectData(json, "answer", answer);
		putJSONObjectData(json, "result", resultJson);
		return json.toString();
	}

	/**
	 * Not-found answer: a null name gives the generic message, and otherwise the name is included.
	 */
	private String personWithNoNumber(String name) {
		JSONObject json = new JSONObject();
		if (name == null) {
			putJSONObjectData(json, "answer", "没有找到你要的号码");
		} else {
			String answer = "没有找到" + name + "的号码";
			putJSONObjectData(json, "answer", answer);
		}
		return json.toString();
	}

	// 当前类型的判断,传递进来的类型值是否需要过滤
	private boolean judgeCurrentType(int type) {
		System.out.println("type--------: " + type + "  " + currentType);
		// Returns true when it has consumed the input. SOME_PERSON and SOME_NUMBERS accept only
		// SELECT, ONE_NUMBER only CONFIRM, and INPUT_CONTACT only FREETEXT. Each rejection replies
		// with SESSION_SHOW so the session stays open, while a null or any other currentType lets
		// every input through.
		if (("SOME_PERSON".equals(currentType) || "SOME_NUMBERS".equals(currentType)) && type != LocalMode.SELECT) {
			CallOutMode callOutMode = new CallOutMode();
			callOutMode.domain = "SESSION_SHOW";
			callOutMode.type = "TALK_SHOW";
			callOutMode.origin_type = "YELLOWPAGE";
			JSONObject jsonObject = new JSONObject();
			String answer = null;
			if ("SOME_PERSON".equals(currentType)) {
				answer = "请正确选择要拨打的联系人";
			} else {
				answer = "请正确选择要拨打的号码";
			}
			putJSONObjectData(jsonObject, "answer", answer);
			callOutMode.data = jsonObject.toString();
			outputProtocal(callOutMode.toString());
			return true;
		} else if ("ONE_NUMBER".equals(currentType) && type != LocalMode.CONFIRM) {
			CallOutMode callOutMode = new CallOutMode();
			callOutMode.domain = "SESSION_SHOW";
			callOutMode.type = "TALK_SHOW";
			callOutMode.origin_type = "YELLOWPAGE";
			JSONObject jsonObject = new JSONObject();
			String answer = "请选择拨打或取消电话";
			putJSONObjectData(jsonObject, "answer", answer);
			callOutMode.data = jsonObject.toString();
			outputProtocal(callOutMode.toString());
			return true;
		} else if ("INPUT_CONTACT".equals(currentType)) {// 用户输入了联系人
			System.out.println("--INPUT_CONTACT--");
			if (type != LocalMode.FREETEXT) {
				CallOutMode callOutMode = new CallOutMode();
				callOutMode.domain = "SESSION_SHOW";
				callOutMode.type = "TALK_SHOW";
				callOutMode.origin_type = "YELLOWPAGE";
				JSONObject jsonObject = new JSONObject();
				String answer = "请说联系人姓名或号码";
				putJSONObjectData(jsonObject, "answer", answer);
				callOutMode.data = jsonObject.toString();
				outputProtocal(callOutMode.toString());
				return true;
			}
		}
		return false;
	}

	/**
	 * Reply for a confirmed call, built from the name and number fields stored when the ONE_NUMBER
	 * step was reached.
	 */
	private String getCallingImform() {
		String answer = "正在为您接通" + name + "的电话";
		String string = "{\"answer\":\"" + answer + "\" , \"name\" : \"{0}\" , \"pic\":\"{1}\" , \"number\":\"{2}\" , \"attribu\":\"\"}";

		DataTool.formatString(string, name, number);

		JSONObject json = new JSONObject();
		putJSONObjectData(json, "answer", answer);
		JSONObject resultJson = new JSONObject();
		putJSONObjectData(resultJson, "name", name);
		putJSONObjectData(resultJson, "number", number);
		putJSONObjectData(json, "result", resultJson);
		return json.toString();
	}

	@Override
	public boolean isSupported(BaseInMode inMode) {
		boolean domainFlag = false;
		for (String domain : SUPPORT_DOMIAN) {
			if (inMode.domain.equals(domain)) {
				domainFlag = true;
				break;
			}
		}
		return domainFlag;
	}

}
