/*
 * Provides the base for voice sessions: subclasses override putMode and isSupported, build JSON
 * with the putJSONObjectData helpers, and send replies through outputProtocal. outputProtocal
 * stores the latest string and forwards it to the ISessionCallback's debugOutput while
 * notOutputData is false. release clears that flag and asks the listener to release the session.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.session.mode.in.BaseInMode;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSession {
	public final static String TAG = "BaseSession";
	protected ISessionCallback mListener = null;
	/**
	 * Only release writes this field, setting it to false, so each output is forwarded at once.
	 */
	private boolean notOutputData;
	String dataString;
	
	public void putMode(BaseInMode baseInMode) {
	};
	
	public boolean isSupported(BaseInMode baseInMode){
		return false;
	};
	
	public String getDomain() {
		return "";
	}
	
	public void setListener(ISessionCallback listener) {
		this.mListener = listener;
	}
	
	public void outputProtocal(String data) {
		dataString = data;
		if (!notOutputData) {
			outputProtocalString();
		}
	}

	public void outputProtocalString() {
		if (mListener != null) {
			mListener.debugOutput(dataString);
		}
	}
	
	/**
	 * Returns the latest reply, even if it was not forwarded.
	 */
	public String getDataOutString() {
		return dataString;
	}

	public void release() {
		notOutputData = false;
		if (mListener != null) {
			mListener.releaseSession();
		}
	}

	/**
	 * A JSONException is printed and swallowed, so the key is simply left out and building
	 * continues.
	 */
	protected void putJSONObjectData(JSONObject jsonObject, String key, Object obj) {
        try {
            jsonObject.put(key, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void putJSONObjectData(JSONObject jsonObject, String key, String str) {
        try {
            jsonObject.put(key, str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
