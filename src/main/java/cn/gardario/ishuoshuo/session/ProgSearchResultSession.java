/*
 * Lists where and when a programme is on, one row per entry with channel, time and title, inside
 * the tv_program_content_view layout.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where and when a programme is on: result {programs:[{channel, time, title}]}, one row each.
 */
public class ProgSearchResultSession extends CommBaseSession {

	public ProgSearchResultSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// The answer is spoken before this check, so an empty or missing list still gives spoken
		// feedback but adds no view.
		JSONArray programs = getJsonArray(mResultObject, "programs");
		if (programs == null || programs.length() == 0) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.tv_program_content_view, null);
		ViewGroup list = (ViewGroup) view.findViewById(R.id.tv_program_list);
		// Rows follow the array order exactly, with no sorting or filtering.
		for (int i = 0; i < programs.length(); i++) {
			JSONObject program = getJSONObject(programs, i);
			View item = inflater.inflate(R.layout.tv_program_list_item, list, false);
			((TextView) item.findViewById(R.id.textViewTVChannel)).setText(getJsonValue(program, "channel"));
			((TextView) item.findViewById(R.id.textViewTVTime)).setText(getJsonValue(program, "time"));
			((TextView) item.findViewById(R.id.textViewTVProgram)).setText(getJsonValue(program, "title"));
			// Each row is inflated against the list for its layout params and attached here.
			list.addView(item);
		}
		addSessionView(view);
	}
}
