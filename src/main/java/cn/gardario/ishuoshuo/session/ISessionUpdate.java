/*
 * A session either switches to editing or refreshes itself from new protocol JSON.
 */
package cn.gardario.ishuoshuo.session;

import org.json.JSONObject;

/**
 * session内部的操作接口
 *
 */
public interface ISessionUpdate {
	void editSession();
	void updateSession(JSONObject jsonObject);
}
