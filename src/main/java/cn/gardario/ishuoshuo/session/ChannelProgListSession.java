/*
 * Turns a channel's schedule in the result into a TVSearchResult and shows it as one TV station
 * view. Each byDate entry becomes a group holding its date and its programmes in order. The answer
 * is spoken first. Without a byDate array, nothing is shown beyond the texts the base class
 * already added.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;

import cn.gardario.ishuoshuo.model.TVByDateGroupItem;
import cn.gardario.ishuoshuo.model.TVProgramItem;
import cn.gardario.ishuoshuo.model.TVSearchResult;
import cn.gardario.ishuoshuo.view.TVStationContentView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One channel's programmes: result {channel, byDate:[{date, programs:[{time, title}]}]}, one tab
 * per date.
 */
public class ChannelProgListSession extends CommBaseSession {

	public ChannelProgListSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		JSONArray byDate = getJsonArray(mResultObject, "byDate");
		if (byDate == null) {
			return;
		}
		TVSearchResult result = new TVSearchResult();
		result.byDate = new ArrayList<TVByDateGroupItem>();
		for (int i = 0; i < byDate.length(); i++) {
			JSONObject dateObject = getJSONObject(byDate, i);
			TVByDateGroupItem item = new TVByDateGroupItem();
			// getJSONObject returns null for a non-object entry, and getJsonValue then gives "",
			// so the group still appears with a blank date.
			item.date = getJsonValue(dateObject, "date");
			item.programs = new ArrayList<TVProgramItem>();
			JSONArray programs = getJsonArray(dateObject, "programs");
			// The null check is part of the loop condition, so a date without a programs array
			// still gets its tab with an empty list.
			for (int j = 0; programs != null && j < programs.length(); j++) {
				JSONObject programObject = getJSONObject(programs, j);
				TVProgramItem program = new TVProgramItem();
				program.time = getJsonValue(programObject, "time");
				program.title = getJsonValue(programObject, "title");
				item.programs.add(program);
			}
			result.byDate.add(item);
		}
		TVStationContentView view = new TVStationContentView(mContext);
		view.setTVSearchResult(result);
		addSessionView(view);
	}
}
