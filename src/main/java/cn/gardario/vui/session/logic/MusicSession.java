/*
 * Turns music requests into a track search and sends the result as output messages. putMode reads
 * a MusicMode, records the search kind, artist and song, sends a waiting message and starts a
 * search for up to 10 tracks through the operator given to setMusicOperation. The search reports
 * back to musicListener, which reads the recorded kind to word its reply and sends a message that
 * ends the session. setMusicOperation must be called before putMode or release, since both use the
 * operator directly.
 */
package cn.gardario.vui.session.logic;

import cn.gardario.vui.interfaces.IMusicListener;
import cn.gardario.vui.interfaces.IMusicOperate;
import cn.gardario.vui.modes.TrackInfo;
import cn.gardario.vui.session.mode.in.BaseInMode;
import cn.gardario.vui.session.mode.in.MusicMode;
import cn.gardario.vui.session.mode.out.BaseOutMode;
import cn.gardario.vui.session.mode.out.WaitingMode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSession extends BaseSession {
	public static final String TAG = "MusicSession";
	
	private String musicType;
	private String originDomain;
	private String artist ;
	private String song;
	
	/**
	 * These are the domains isSupported accepts; only MUSIC starts a search, and putMode gives the
	 * others a fixed "can't understand" reply.
	 */
	private static final String[] SUPPORT_MODE_DOMAIN = {
		"MUSIC",
		"DOMAIN_LOCAL",
		"UNKNOWN",
		"DOMAIN_ERROR"
	};
	private IMusicOperate mMusicOperate;
	/**
	 * Builds the final message from the search result. With at least one track it sends
	 * MUSIC_SHOW, whose data holds answer and result; result holds musicSize and musicData, one
	 * object per track with every value as a string, so a duration of 215 becomes "215". A null or
	 * empty list sends TALK_SHOW with only an answer.
	 */
	private IMusicListener musicListener=new IMusicListener(){
		@Override
		public void onMusicSearchResult(List<TrackInfo> list) {
			JSONArray musicArray=new JSONArray();
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					TrackInfo info=list.get(i);
					info.getId();
					String title=info.getTitle();
					String artist=info.getArtist();
					String album=info.getAlbum();
					int duration=info.getDuration();
					String url=info.getUrl();
					String imgUrl=info.getImgUrl();
					JSONObject musicOjb=new JSONObject();
					putMusicJSONObject(musicOjb,"title", title);
					putMusicJSONObject(musicOjb,"artist",artist);
					putMusicJSONObject(musicOjb,"album", album);
					putMusicJSONObject(musicOjb,"duration", String.valueOf(duration));
					putMusicJSONObject(musicOjb,"url", url);
					putMusicJSONObject(musicOjb,"imageUrl", imgUrl);
					putMusicArray(musicArray, musicOjb);
				}
				
				BaseOutMode outMode=new BaseOutMode();
				outMode.domain = "SESSION_END";
				outMode.type = "MUSIC_SHOW";
				outMode.origin_type = originDomain;
				String answerStr;
				// putMode recorded musicType, artist and song for this request, so the answer
				// names what was searched for; any other code uses the generic wording.
				if("SEARCH_ARTIST".equals(musicType)){
					answerStr="为您找到"+artist+"的歌曲 ";
				}else if("SEARCH_SONG".equals(musicType)){
					answerStr="为您找到歌曲"+song;
				}else{//SEARCH_RANDOM
					answerStr="为您找到的歌曲 ";
				}
				JSONObject dataOjb=new JSONObject();
				putJSONObjectData(dataOjb,"answer", answerStr);
				
				JSONObject resultOjb=new JSONObject();
				putJSONObjectData(resultOjb,"musicSize", String.valueOf(list.size()));
				putJSONObjectData(resultOjb,"musicData", musicArray);
				
				putJSONObjectData(dataOjb,"result", resultOjb);
				outMode.data = dataOjb.toString();
				outputProtocal(outMode.toString());
				
			}else{//没有搜索到歌曲，给出提示
				String answerStr;
				JSONObject dataOjb=new JSONObject();
				if("SEARCH_ARTIST".equals(musicType)){
					answerStr="没有找到"+artist+"的歌曲 ";
				}else if("SEARCH_SONG".equals(musicType)){
					answerStr="没有找到歌曲"+song;
				}else{
					answerStr="没有找到的歌曲 ";
				}
				BaseOutMode outMode=new BaseOutMode();
				outMode.domain = "SESSION_END";
				outMode.type = "TALK_SHOW";
				outMode.origin_type = originDomain;
				putMusicJSONObject(dataOjb, "answer", answerStr);
				outMode.data = dataOjb.toString();
				outMode.origin_type = originDomain;
				outputProtocal(outMode.toString());
			}
		}
	};
	
	/**
	 * A failed put is printed and that key is left out, so building the message continues.
	 */
	private void putMusicJSONObject(JSONObject jsonObj,String key,Object value){
		try {
			jsonObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void putMusicArray(JSONArray jsonArray,JSONObject jsonObj){
		jsonArray.put(jsonObj);
	}

	@Override
	public void putMode(BaseInMode pMode) {
		WaitingMode waitingMode=new WaitingMode();
		// A MUSIC mode must be a MusicMode for the cast. The waiting message goes out before the
		// search starts, so it reaches output ahead of the result. A code other than the three
		// handled here sends nothing and starts no search.
		if ("MUSIC".equals(pMode.domain)) {
			waitingMode.domain = "SESSION_SHOW";
			originDomain="MUSIC";
			waitingMode.origin_type = originDomain;
			MusicMode mode=(MusicMode) pMode;
			// Stored before searching because the listener reads it when the result arrives.
			musicType=mode.code;
			if("SEARCH_ARTIST".equals(mode.code)){
				artist=mode.mArtist;
			    waitingMode.answer = "正在帮你查找"+artist+"的歌";
			    outputProtocal(waitingMode.toString());
				mMusicOperate.searchArtistMusic(artist, 10, musicListener);
			}else if("SEARCH_RANDOM".equals(mode.code)){
				waitingMode.answer = "正在帮你查找歌曲";
				outputProtocal(waitingMode.toString());
				mMusicOperate.searchRandomMuisc(10, musicListener);
			}else if("SEARCH_SONG".equals(mode.code)){
				song=mode.mSong;
				artist=mode.mArtist;
			 	String album=mode.mKeyWord;
			 	waitingMode.answer = "正在帮你查找歌曲"+song;
			 	outputProtocal(waitingMode.toString());
			 	mMusicOperate.searchMusic(song, artist, album,10, musicListener);
			}
		}else{
			// Reached by the other supported domains; the session ends and origin_type keeps the
			// incoming domain.
			waitingMode.domain = "SESSION_END";
			waitingMode.type = "TALK_SHOW";
			waitingMode.origin_type = pMode.domain;
			JSONObject object = new JSONObject();
			putMusicJSONObject(object, "answer", "抱歉，我不能理解你的意思");
			waitingMode.data = object.toString();
			outputProtocal(waitingMode.toString());
		}
	}
	public void setMusicOperation(IMusicOperate pMusicOperate){
		mMusicOperate=pMusicOperate;
	}

	@Override
	public String getDomain() {
		return TAG;
	}

	@Override
	public void release() {
		super.release();
		mMusicOperate.cancel();
	}

	@Override
	public boolean isSupported(BaseInMode pMode) {
		boolean result = false;
		for (String domain : SUPPORT_MODE_DOMAIN) {
			if (pMode.domain.equals(domain)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
