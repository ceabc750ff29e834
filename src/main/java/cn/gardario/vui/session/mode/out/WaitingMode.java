/*
 * Waiting-state reply whose type is WAITING; each toString rebuilds data from question, answer and
 * a fixed cancel command, then renders through BaseOutMode.
 */
package cn.gardario.vui.session.mode.out;

import cn.gardario.common.DataTool;

/**
 * 等待过程，便于用户取消
 */
public class WaitingMode extends BaseOutMode {
    public static final String TAG = "WaitingMode";
    public static final String TYPE = "WAITING";
    public static final String OUT_FORMAT = "{\"question\":\"{0}\", \"answer\":\"{1}\", \"onCancel\":{2}}";
    public String on_cancel = "";
    
    public WaitingMode() {
        this.type = TYPE;
        // 取消时交给本地领域处理的确认取消指令
        on_cancel = "\"[" + "{" + "\\\"domain\\\":\\\"DOMAIN_LOCAL\\\""
            + ",\\\"confirm\\\":\\\"cancel\\\"" + ",\\\"message\\\":\\\"\u53D6\u6D88\\\"" + "}"
            + "]\"";
    }
    
    @Override
    public String toString() {
        // Overwrites any data set earlier; question and answer go between quotes unescaped, and
        // onCancel is a quoted string holding escaped JSON array text.
        data = DataTool.formatString(OUT_FORMAT, question, answer, on_cancel);
        return super.toString();
    }
}
