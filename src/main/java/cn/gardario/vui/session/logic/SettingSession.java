/*
 * Answers a SETTING request with one SESSION_END reply carrying its operator and operands, then
 * releases. DOMAIN_RECOGNIZER input is ignored. Any other domain gets a fixed not-understood reply
 * and also ends the session.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.common.DataTool;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.SettingMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;

/**
 * @类名: SettingSession
 * @功能描述: 设置session类
 */
public class SettingSession extends BaseSession {
    public static final String TAG = "SettingSession";
    private static final String[] SUPPORT_MODE_DOMAIN = {"SETTING", "DOMAIN_RECOGNIZER", "DOMAIN_LOCAL", "UNKNOWN"};

    @Override
    public void putMode(BaseInMode inMode) {
        if ("SETTING".equals(inMode.domain)) {
            SettingMode settingMode = (SettingMode) inMode;
            BaseOutMode sendMode = new BaseOutMode();
            sendMode.domain = "SESSION_END";
            sendMode.type = "SETTING";
            sendMode.origin_type = "SETTING_SHOW";
            // The {0} and {1} slots are passed to DataTool.formatString with operator first, then
            // operands.
            String data = "{\"operator\":\"{0}\" , \"operands\":\"{1}\"}";
            data = DataTool.formatString(data, settingMode.operator, settingMode.operands);
            sendMode.data = data;
            outputProtocal(sendMode.toString());
            release();
        } else if (!"DOMAIN_RECOGNIZER".equals(inMode.domain)) {
            BaseOutMode failedMode = new BaseOutMode();
            failedMode.domain = "SESSION_END";
            failedMode.origin_type = "SHOW_FAILED";
            failedMode.type = "SETTING";
            failedMode.data = "{\"answer\":\"抱歉，我不能理解你的意思\"}";
            outputProtocal(failedMode.toString());
            release();
        }

    }

    @Override
    public boolean isSupported(BaseInMode inMode) {
        // Calls equals on the constant, so a null domain matches nothing and returns false.
        for (String domain : SUPPORT_MODE_DOMAIN) {
            if (domain.equals(inMode.domain)) {
                return true;
            }
        }
        return false;
    }

}
