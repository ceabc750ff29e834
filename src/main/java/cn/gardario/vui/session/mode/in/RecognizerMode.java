/*
 * Adds nothing to the base parse, so only the shared top-level fields are filled.
 */
package cn.gardario.vui.session.mode.in;

import org.json.JSONObject;

public class RecognizerMode extends BaseInMode{
	
	public final static String TAG = "RecognizerSession";

	@Override
	public void init(JSONObject json_recognizerMode) {
		super.init(json_recognizerMode);
	}

}
