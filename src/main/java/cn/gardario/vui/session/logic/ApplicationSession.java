/*
 * Handles APP-domain voice requests (download, launch, exit, uninstall by app name) and writes
 * each JSON reply through outputProtocal. Non-download requests search apps via IAppOperate. One
 * match ends the session with the app's label, package and class, and no match ends it with a
 * not-found answer. Several matches open a selection list, and aList, action and operationType
 * stay in fields so the next DOMAIN_LOCAL or UNKNOWN input can finish the choice. setAppOperate
 * must run before a non-download request reaches putMode.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.interfaces.IAppOperate;
import cn.gardario.vui.modes.AppInfo;
import cn.gardario.vui.session.mode.in.ApplicationMode;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.LocalMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationSession extends BaseSession{
    public final static String TAG = "ApplicationSession";
    private IAppOperate mAppOperate;
    /**
     * Matches from the last name search, kept across calls so a later DOMAIN_LOCAL pick indexes
     * into the same list.
     */
    private ArrayList<AppInfo> aList;

    /**
     * Verb for the answer text, set per operation and reused when the pick arrives in a later
     * call.
     */
    private String action;
    /**
     * Reply type saved when the selection list is shown, so the later pick reply still carries
     * APP_LAUNCH, APP_EXIT or APP_UNINSTALL.
     */
    private String operationType;
    /**
     * DOMAIN_LOCAL and UNKNOWN are included so follow-up answers to the selection prompt are
     * routed back to this session.
     */
    private static final String[] SUPPORT_MODE_DOMAIN = {"APP",
        "DOMAIN_LOCAL", "UNKNOWN"};

    /**
     * Branches first on input domain, then on operation. Every branch except the multi-match list
     * and a failed pick calls release after output, so the reply is passed on before the listener
     * is told the session ended.
     */
    @Override
    public void putMode(BaseInMode baseInMode) {
        System.out.println("AppSession");
        if ("APP".equals(baseInMode.domain)) {
            ApplicationMode applicationMode = (ApplicationMode)baseInMode;
            // A download needs no app search; it answers with a WEB_SHOW reply pointing at the
            // request's URL and ends at once.
            if ("APP_DOWNLOAD".equals(applicationMode.operation)) {
                BaseOutMode outMode = new BaseOutMode();
                JSONObject mJsonData = new JSONObject();
                putJSONObjectData(mJsonData, "domain", "SESSION_END");
                putJSONObjectData(mJsonData, "type", "WEB_SHOW");
                // Records that the reply answers an APP-domain request.
                putJSONObjectData(mJsonData, "originType", baseInMode.domain);

                JSONObject mJsonDataResultUrl = new JSONObject();
                putJSONObjectData(mJsonDataResultUrl, "url", applicationMode.url);
                JSONObject mJsonDataData = new JSONObject();
                putJSONObjectData(mJsonDataData, "answer", "为您查找到" + applicationMode.name);             
                putJSONObjectData(mJsonDataData, "result", mJsonDataResultUrl);
                putJSONObjectData(mJsonData, "data", mJsonDataData);
                outputProtocal(mJsonData.toString());
                release();
            } else {
                // Searched by the spoken name for all three remaining operations, before the type
                // is chosen.
                aList = mAppOperate.searchAppsByName(applicationMode.name);
                BaseOutMode applicationModeOut = new BaseOutMode();
                applicationModeOut.origin_type = baseInMode.domain;
                // The type and verb are set only for these three operations.
                if ("APP_LAUNCH".equals(applicationMode.operation)) {
                    applicationModeOut.type = "APP_LAUNCH";
                    action = "打开";
                } else if ("APP_EXIT".equals(applicationMode.operation)) {
                    applicationModeOut.type = "APP_EXIT";
                    action = "退出";
                } else if ("APP_UNINSTALL".equals(applicationMode.operation)) {
                    applicationModeOut.type = "APP_UNINSTALL";
                    action = "卸载";
                }

                if (aList != null && aList.size() > 0) {
                    if (aList.size() > 1) {
                        // several matches: let the user pick one, answered later via DOMAIN_LOCAL
                        applicationModeOut.domain = "SESSION_BEGIN";
                        operationType = applicationModeOut.type;
                        // Each entry carries an onSelected payload whose 1-based select value is
                        // what a later pick sends back.
                        JSONObject chooseJsonData = chooseMoreApplication(aList);
                        JSONObject mJsonData = new JSONObject();
                        putJSONObjectData(mJsonData, "answer", "请选择要" + action + "的应用");
                        putJSONObjectData(mJsonData, "result", chooseJsonData);

                        applicationModeOut.data = mJsonData.toString();
                        outputProtocal(applicationModeOut.toString());
                    } else if (aList.size() == 1) {
                        // Exactly one match, so it is acted on directly with no prompt.
                        AppInfo info = aList.get(0);
                        applicationModeOut.domain = "SESSION_END";
                        applicationModeOut.data = applicationAction(info, action);
                        outputProtocal(applicationModeOut.toString());
                        release();
                    }
                } else {
                    // Not found replaces the operation type with a plain TALK_SHOW answer naming
                    // the requested app.
                    applicationModeOut.type = "TALK_SHOW";
                    applicationModeOut.data = "{\"answer\":\"没有找到应用" + applicationMode.name + "\"}";
                    outputProtocal(applicationModeOut.toString());
                    release();
                }
            }
        } else if ("DOMAIN_LOCAL".equals(baseInMode.domain) || "UNKNOWN".equals(baseInMode.domain)) {
            // Inputs that are not LocalMode, such as UNKNOWN talk, get -1 and so fall through to
            // the re-prompt branch.
            int type = baseInMode instanceof LocalMode ? ((LocalMode)baseInMode).getType() : -1;
            BaseOutMode localModeOut = new BaseOutMode();
            // Type 2 carries the user's pick, a decimal 1-based position in the aList stored by the
            // preceding multi-match reply, as "第一个" or the list's own select gives it. Any other
            // type, UNKNOWN talk and a pick outside the list repeat the prompt and keep the session
            // open, since release is not called.
            int i = type == LocalMode.SELECT ? Integer.valueOf(((LocalMode)baseInMode).getSelectedItem()) : 0;
            if (i >= 1 && i <= aList.size()) {
                // Converts the 1-based pick to a list index; for example, a pick of 3 reads
                // aList.get(2).
                AppInfo info = aList.get(i - 1);
                localModeOut.domain = "SESSION_END";
                // Uses the type saved with the list, because this input's own domain is
                // DOMAIN_LOCAL.
                localModeOut.type = operationType;
                // Fixed to APP so the final reply reports the original request domain rather than
                // DOMAIN_LOCAL.
                localModeOut.origin_type = "APP";
                localModeOut.data = applicationAction(info, action);
                outputProtocal(localModeOut.toString());
                release();
            } else {
                localModeOut.domain = "SESSION_SHOW";
                localModeOut.type = "TALK_SHOW";
                JSONObject mJsonData = new JSONObject();
                putJSONObjectData(mJsonData, "answer", "请正确选择应用的序号");
                localModeOut.data = mJsonData.toString();
                outputProtocal(localModeOut.toString());
            }
        }
    }

    /**
     * Builds the final answer string from the verb and the app label, with the app's identifiers
     * nested under result.
     */
    private String applicationAction(AppInfo info, String action) {
        JSONObject mJsonData = new JSONObject();
        putJSONObjectData(mJsonData, "answer", "正在为您" + action + "应用" + info.mAppLabel);
        putJSONObjectData(mJsonData, "result", setAppData(info.mAppLabel, info.mPackageName,
                info.mClassName));
        return mJsonData.toString();
    }

    /**
     * Lists each match with an onSelected value that is a JSON array string holding one JSON
     * object string. For index 0 it is ["{\"domain\":\"DOMAIN_LOCAL\",\"select\":\"1\"}"].
     */
    private JSONObject chooseMoreApplication(ArrayList aList) {
        // Produces {"applications":[...]}, with one object per match in list order, so list
        // position and select number stay aligned.
        JSONObject mJsonData = new JSONObject();
        JSONArray arrayJsonData = new JSONArray();
        JSONObject jsonData = null;
        for (int i = 0; i < aList.size(); i++) {
            jsonData = new JSONObject();
            putJSONObjectData(jsonData, "appName", ((AppInfo)aList.get(i)).mAppLabel);
            putJSONObjectData(jsonData, "packageName", ((AppInfo)aList.get(i)).mPackageName);
            putJSONObjectData(jsonData, "className", ((AppInfo)aList.get(i)).mClassName);
            JSONObject onSelectJsonData = new JSONObject();
            putJSONObjectData(onSelectJsonData, "domain", "DOMAIN_LOCAL");
            // Stores i + 1, which putMode reverses with i - 1; the first app gets "1".
            putJSONObjectData(onSelectJsonData, "select", String.valueOf(i + 1));
            JSONArray onSelectJsonArray = new JSONArray();
            // The payload is added as a string, and the array is then stringified again, so
            // onSelected arrives as text rather than nested JSON.
            onSelectJsonArray.put(onSelectJsonData.toString());
            putJSONObjectData(jsonData, "onSelected", onSelectJsonArray.toString());

            arrayJsonData.put(jsonData);
        }

        putJSONObjectData(mJsonData, "applications", arrayJsonData);

        return mJsonData;
    }

    /**
     * Uses snake_case keys, unlike the camelCase keys in chooseMoreApplication's list entries.
     */
    private JSONObject setAppData(String appLable, String packageName, String className) {
        JSONObject mJsonObject = new JSONObject();
        putJSONObjectData(mJsonObject, "app_name", appLable);
        putJSONObjectData(mJsonObject, "package_name", packageName);
        putJSONObjectData(mJsonObject, "class_name", className);

        return mJsonObject;
    }

    /**
     * Accepts the input only if its domain exactly matches one of SUPPORT_MODE_DOMAIN, checked in
     * order and stopping at the first hit.
     */
    @Override
    public boolean isSupported(BaseInMode baseInMode) {
        boolean support = false;
        for (String domian : SUPPORT_MODE_DOMAIN) {
            if (baseInMode.domain.equals(domian)) {
                support = true;
                break;
            }
        }
        return support;
    }

    /**
     * Supplies the app search used by every non-download APP request.
     */
    public void setAppOperate(IAppOperate mOperate) {
        this.mAppOperate = mOperate;
    }
}
