/*
 * Reads the song, artist and keyword of a music request from semantic.intent into public fields,
 * after the base class has filled the shared fields. No level of that path is null-checked, and
 * each of the three lookups is independent of the others, so a request may fill any mix of them.
 */
package cn.gardario.vui.session.mode.in;

import cn.gardario.common.JsonTool;

import org.json.JSONObject;

public class MusicMode extends BaseInMode {
	public  static final String TAG = "MusicMode";

	public static final String SEARCH_SONG = "SEARCH_SONG";
	public static final String SEARCH_ARTIST = "SEARCH_ARTIST";
	public static final String SEARCH_RANDOM = "SEARCH_RANDOM";
	
	public String mArtist;
	public String mKeyWord;
	public String mSong;
	

	@Override
	public void init(JSONObject json_musicMode) {
		super.init(json_musicMode);

		JSONObject json_semantic = JsonTool.getJSONObject(json_object,
				"semantic");

		JSONObject json_intent = JsonTool.getJSONObject(json_semantic, "intent");

		mSong = JsonTool.getJsonValue(json_intent, "song");
		mArtist = JsonTool.getJsonValue(json_intent, "artist");
		mKeyWord = JsonTool.getJsonValue(json_intent, "keyword");
		System.out.println("mArtist: "+mArtist+" mKeyWord: "+mKeyWord+" mSong: "+mSong);
		
	}

}
