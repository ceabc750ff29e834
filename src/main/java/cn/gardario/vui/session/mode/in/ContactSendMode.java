/*
 * Parses a send-to-contact intent. The contact, the receiver name and a list of phone numbers come
 * from semantic.intent, and the numbers are flattened into one display string. The three getters
 * expose those values, and on a fresh object each stays null until init finds its path.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSendMode extends BaseInMode {

	public final static String TAG = "ContactSendMode";

	/**
	 * Holds the newline-joined numbers, each with the "号码:" prefix. It is null on a fresh object
	 * when no contactNumber array was read.
	 */
	private String contactNumbers;
	private String contact;
	private String receiverName;

	@Override
	public void init(JSONObject json) {
		super.init(json);
		LogUtil.e(TAG, "ContactSendMode:  " + json);
		if (json_object != null) {
			JSONObject json_semantic = JsonTool.getJSONObject(json_object,
					"semantic");
			if (json_semantic != null) {
				JSONObject json_intent = JsonTool.getJSONObject(json_semantic,
						"intent");
				if (json_intent != null) {
					contact = JsonTool.getJsonValue(json_intent, "contact");
					receiverName = JsonTool.getJsonValue(json_intent,
							"receiverName");
					JSONArray arr_numbers = JsonTool.getJsonArray(json_intent,
							"contactNumber");
					if (arr_numbers != null) {
						StringBuilder tmpBuilder = new StringBuilder();
						for (int i = 0; i < arr_numbers.length(); i++) {
							try {
								tmpBuilder.append("号码:")
										.append(arr_numbers.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A separator goes only between entries: ["123","456"] gives
							// "号码:123\n号码:456", and an empty array gives an empty string.
							if (i != arr_numbers.length() - 1) {
								tmpBuilder.append("\n");
							}
						}
						contactNumbers = tmpBuilder.toString();
					}
				}
			}
		}
		LogUtil.i(TAG, "contact: " + contact + " contactNumbers :"
				+ contactNumbers + " receiverName: " + receiverName);
	}

	public String getContactName() {
		return contact;
	}
	
	public String getReceiverName(){
		return receiverName;
	}

	public String getContactNumber() {
		return contactNumbers;
	}

}
