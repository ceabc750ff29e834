/*
 * Shows recommended broadcasts as rows with a name and a score rating. Each row has a hidden panel
 * listing its programme showings (title, channel, time), which a tap on the row's expand control
 * opens or closes. All showings are inflated up front, so toggling only changes visibility. With
 * no broadcasts, a no-data message is shown instead of the list.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommended programmes: result {broadcasts:[{name, score, programs:[{time, channel, title}]}]}.
 * Each broadcast is a row with its score; a tap on it opens or closes its showings.
 */
public class ProgRecommendSession extends CommBaseSession {

	public ProgRecommendSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.tv_recommend_content_view, null);
		ViewGroup list = (ViewGroup) view.findViewById(R.id.tv_recom_list_item);
		// Unlike most result screens, an empty or missing list still adds the view so the user
		// sees the no-data message.
		JSONArray broadcasts = getJsonArray(mResultObject, "broadcasts");
		if (broadcasts == null || broadcasts.length() == 0) {
			list.setVisibility(View.GONE);
			view.findViewById(R.id.tv_recommend_no_datas).setVisibility(View.VISIBLE);
			addSessionView(view);
			return;
		}
		for (int i = 0; i < broadcasts.length(); i++) {
			JSONObject broadcast = getJSONObject(broadcasts, i);
			View item = inflater.inflate(R.layout.tv_recommend_list_item, list, false);
			((TextView) item.findViewById(R.id.tv_recomm_title)).setText(getJsonValue(broadcast, "name"));
			// A score that fails to parse as a float hides the rating bar. For example, "3.5"
			// shows three and a half stars, and "" hides it.
			try {
				((RatingBar) item.findViewById(R.id.tv_recomm_ratingBarPoi)).setRating(Float.parseFloat(getJsonValue(
						broadcast, "score")));
			} catch (NumberFormatException e) {
				item.findViewById(R.id.tv_recomm_ratingBarPoi).setVisibility(View.GONE);
			}
			// Declared final because the listener below toggles this row's own panel.
			final ViewGroup details = (ViewGroup) item.findViewById(R.id.tv_recomm_expandview);
			JSONArray programs = getJsonArray(broadcast, "programs");
			// A broadcast with no "programs" array gets an empty panel.
			for (int j = 0; programs != null && j < programs.length(); j++) {
				JSONObject program = getJSONObject(programs, j);
				View detail = inflater.inflate(R.layout.tv_recommend_list_item_detail, details, false);
				((TextView) detail.findViewById(R.id.recommend_item_detail_title)).setText(getJsonValue(program,
						"title"));
				((TextView) detail.findViewById(R.id.recommend_item_detail_channel)).setText(getJsonValue(program,
						"channel"));
				((TextView) detail.findViewById(R.id.recommend_item_detail_time)).setText(getJsonValue(program,
						"time"));
				details.addView(detail);
			}
			// Each tap flips the panel between VISIBLE and GONE.
			item.findViewById(R.id.tv_recomm_expand).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					details.setVisibility(details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			list.addView(item);
		}
		addSessionView(view);
	}
}
