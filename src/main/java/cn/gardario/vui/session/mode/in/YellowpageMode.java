/*
 * Builds a list of contacts from semantic.intent.contacts, each made of a name and the numbers
 * split from one comma-separated string. init fills a fresh list on each call and logs a summary,
 * and getNumbers hands that list to callers. YellowInfo holds one contact and prints as its name
 * and number count.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YellowpageMode extends BaseInMode {
    public static final String TAG = "YellowpageMode";

    /**
     * Null until init runs; each init replaces it with a new list.
     */
    private ArrayList<YellowInfo> yellowInfo;

    @Override
    public void init(JSONObject json) {
        super.init(json);
        yellowInfo = new ArrayList<YellowInfo>();
        JSONObject semantic = JsonTool.getJSONObject(json_object, "semantic");
        JSONObject intent;
        if (semantic != null) {
            intent = JsonTool.getJSONObject(semantic, "intent");
            JSONArray contacts = JsonTool.getJsonArray(intent, "contacts");
            // Each contact's "numbers" value is one comma-separated string. No "contacts" is no match.
            for (int i = 0; contacts != null && i < contacts.length(); i++) {
                YellowInfo numberInfo = new YellowInfo();
                JSONObject json_contact = null;
                ArrayList<String> numberList = new ArrayList<String>();
                try {
                    json_contact = (JSONObject) contacts.get(i);
                    String no = JsonTool.getJsonValue(json_contact, "numbers");
                    // For example, "123,456" gives the two numbers "123" and "456"; none gives none.
                    String[] numbers = no == null ? new String[0] : no.split(",");
                    String name = JsonTool.getJsonValue(json_contact, "name");
                    // split keeps spaces and drops trailing empty parts, so "123, 456," gives
                    // "123" and " 456".
                    for (int j = 0; j < numbers.length; j++) {
                        numberList.add(numbers[j]);
                    }
                    numberInfo.name = name;
                    numberInfo.numberList = numberList;
                    // A contact is added even when its name is missing, so the list holds one
                    // entry for each contact read without error.
                    yellowInfo.add(numberInfo);
                } catch (JSONException e) {
                    // Printing the trace skips only this contact, and the loop goes on with the
                    // next one.
                    e.printStackTrace();
                }

            }
        }
        // Logs through YellowInfo.toString, for example [Shop number size2].
        LogUtil.i(TAG, yellowInfo.toString());
    }

    /**
     * Returns the list itself, so callers share its contents with this object.
     */
    public ArrayList<YellowInfo> getNumbers() {
        return yellowInfo;
    }

    public class YellowInfo {
        public String name;
        public ArrayList<String> numberList;

        public String toString() {
            return name + " number size" + numberList.size();
        }

    }

}
