/*
 * Turns a music result into a PlayList of Track objects and a vertical list of song and artist
 * rows. It then asks the session manager, through its Handler, to start playback. getPlayList
 * exposes the list that the message handler is expected to read. Each call with songs replaces the
 * list; a call with no songs keeps the previous one.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.media.PlayList;
import cn.gardario.ishuoshuo.media.Track;
import cn.gardario.preference.SessionPreference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Music result: result {musicSize, musicData:[{title, artist, album, duration, url, imageUrl}]}.
 * The songs become a play list, are listed, and MESSAGE_REQUEST_MUSIC_START hands the list to
 * the player.
 */
public class MusicShowSession extends CommBaseSession {
	/**
	 * Stays null until a result with at least one song arrives, so callers of getPlayList must
	 * allow for null.
	 */
	private PlayList mPlayList = null;

	public MusicShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	public PlayList getPlayList() {
		return mPlayList;
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		playTTS(mAnswer);
		JSONArray musicData = getJsonArray(mResultObject, "musicData");
		// A missing or empty song array still speaks the answer, but shows nothing and sends no
		// start message.
		if (musicData == null || musicData.length() == 0) {
			return;
		}
		// A new PlayList per result, so tracks never pile up across calls.
		mPlayList = new PlayList();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout listView = new LinearLayout(mContext);
		listView.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < musicData.length(); i++) {
			JSONObject music = getJSONObject(musicData, i);
			Track track = new Track();
			track.setTitle(getJsonValue(music, "title"));
			track.setArtist(getJsonValue(music, "artist"));
			track.setAlbum(getJsonValue(music, "album"));
			track.setDuration(getJsonValue(music, "duration"));
			track.setUrl(getJsonValue(music, "url"));
			track.setImgUrl(getJsonValue(music, "imageUrl"));
			mPlayList.addTrack(track);

			// The list is passed as parent only to get matching layout params. Attaching is left
			// to addView below.
			View item = inflater.inflate(R.layout.list_item_music, listView, false);
			((TextView) item.findViewById(R.id.textViewSong)).setText(track.getTitle());
			((TextView) item.findViewById(R.id.textViewArtist)).setText(track.getArtist());
			listView.addView(item);
		}
		addSessionView(listView);
		// Sent last, after every track has been added, so whoever handles the message finds the
		// complete play list.
		mSessionManagerHandler.sendEmptyMessage(SessionPreference.MESSAGE_REQUEST_MUSIC_START);
	}
}
