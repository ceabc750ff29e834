/*
 * Speaks the position answer and, when a result exists, adds a button that opens the location in a
 * map app through a geo: URI labelled with city and position.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import cn.gardario.ishuoshuo.R;

import org.json.JSONObject;

/**
 * Position: result {latitude, longtitude, position, city}. "Open map" shows the place in a map app
 * through a geo: link.
 */
public class PositionShowSession extends CommBaseSession {

	public PositionShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		// Without a result only the answer is spoken and no button is added.
		if (mResultObject == null) {
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.btn_map_open, null);
		view.findViewById(R.id.linearLayoutOpenMap).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are read when the button is tapped, from the result stored by this call.
				String latitude = getJsonValue(mResultObject, "latitude");
				String longtitude = getJsonValue(mResultObject, "longtitude");
				// City and position are joined with no separator and then URI-encoded. For lat
				// "31.2" and lng "121.5" the URI is "geo:31.2,121.5?q=31.2,121.5(label)".
				String label = getJsonValue(mResultObject, "city") + getJsonValue(mResultObject, "position");
				Uri uri = Uri.parse("geo:" + latitude + "," + longtitude + "?q=" + latitude + "," + longtitude
						+ "(" + Uri.encode(label) + ")");
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		addSessionView(view);
	}
}
