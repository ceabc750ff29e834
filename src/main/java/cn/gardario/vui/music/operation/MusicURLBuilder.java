/*
 * Builds search URLs for online music lookups and turns the MUSIC_VENDOR_VOICEDRAGON vendor's JSON
 * replies into TrackInfo lists. getMusicURL and getMusicList both treat a null or empty vendor as
 * MUSIC_VENDOR_VOICEDRAGON, so a caller can pass the same vendor value to both. The TYPE_SEARCH_*
 * constants choose the query shape and are also read by AsynVoiceDragonTask for its local
 * media-store query.
 */
package cn.gardario.vui.music.operation;

import cn.gardario.common.JsonTool;
import cn.gardario.vui.modes.TrackInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲在线搜索接口支持
 * 
 */
public class MusicURLBuilder {
	public static final String TAG = "MusicURLBuilder";

	public static final String MUSIC_VENDOR_VOICEDRAGON = "MUSIC_VENDOR_VOICEDRAGON";
	public static final String TYPE_SEARCH_RANDOM = "TYPE_SEARCH_RANDOM";
	public static final String TYPE_SEARCH_SONG = "TYPE_SEARCH_SONG";
	public static final String TYPE_SEARCH_ARTIST = "TYPE_SEARCH_ARTIST";

	// 百度
	private static final String BAIDU_TRACK_SEARCH_URL = "http://music.baidu.com/search?key=%1$s";

	// VoiceDragon
	private static final String VOICEDRAGON_URL_DOMAIN = "http://music.doreso.com/music/get_music.php?";
	private static final String VOICEDRAGON_JSON_TAG_MUSICINFO = "musicinfo";
	private static final String VOICEDRAGON_JSON_TAG_MD5 = "md5";
	private static final String VOICEDRAGON_JSON_TAG_TITLE = "title";
	private static final String VOICEDRAGON_JSON_TAG_ARTIST = "artist";
	private static final String VOICEDRAGON_JSON_TAG_ALBUM = "album";
	private static final String VOICEDRAGON_JSON_TAG_IMAGE = "image";
	private static final String VOICEDRAGON_JSON_TAG_MP3LINK = "mp3link";

	/**
	 * 返回歌曲搜索的URL
	 * @param vendor 供应商，为空时使用VoiceDragon，其他供应商使用百度
	 * @param type 搜索类型
	 * @param keyword 搜索关键词
	 * @param songname 搜索的歌曲名称
	 * @param artist 搜索的歌手名称
	 * @param count 最大的返回条数
	 */
	public static String getMusicURL(String vendor, String type, String keyword,
			String songname, String artist, int count) {
		String musicURL = "";
		String musicVendor;
		if (vendor != null && !vendor.equals("")) {
			musicVendor = vendor;
		} else {
			musicVendor = MUSIC_VENDOR_VOICEDRAGON;
		}

		if (musicVendor.equals(MUSIC_VENDOR_VOICEDRAGON)) {
			// Random search and a null type send only Maxcount. Song search adds Songname, using
			// the keyword when no song name is given, plus Artistname when an artist is present;
			// artist search sends Artistname alone. Any other type leaves the URL empty. Values
			// pass through URLEncoder, so count 10 and song name "a b" give
			// ...Maxcount=10&Songname=a+b.
			if(type != null && !type.equals(TYPE_SEARCH_RANDOM)){
				if(type.equals(MusicURLBuilder.TYPE_SEARCH_SONG)){
					if(songname != null && !songname.equals("")){
						if(artist != null && !artist.equals("")){
							musicURL = VOICEDRAGON_URL_DOMAIN + "Maxcount=" + count + "&Songname="
										+ URLEncoder.encode(songname)+ "&Artistname="+URLEncoder.encode(artist);
						}else{
							musicURL = VOICEDRAGON_URL_DOMAIN + "Maxcount=" + count + "&Songname="
									+ URLEncoder.encode(songname);
						}
					}else{
						musicURL = VOICEDRAGON_URL_DOMAIN + "Maxcount=" + count + "&Songname="
								+ URLEncoder.encode(keyword);
					}
				}else if(type.equals(MusicURLBuilder.TYPE_SEARCH_ARTIST)){
					musicURL = VOICEDRAGON_URL_DOMAIN + "Maxcount=" + count + "&Artistname="
							+ URLEncoder.encode(artist);
				}
			}else{
				musicURL = VOICEDRAGON_URL_DOMAIN + "Maxcount=" + count;
			}
			
		} else {
			// Any other vendor gets the encoded keyword put into the search-page template;
			// getMusicList does not parse that vendor's results.
			musicURL = String.format(BAIDU_TRACK_SEARCH_URL,
					URLEncoder.encode(keyword));
		}

		return musicURL;
	}

	/**
	 * 解析歌曲搜索结果的列表
	 * 
	 * @param vendor 供应商，为空时使用VoiceDragon
	 * @param rawMusicList 服务器返回的歌曲列表
	 */
	public static ArrayList<TrackInfo> getMusicList(String vendor,
			String rawMusicList) {
		String musicVendor;
		if (vendor != null && !vendor.equals("")) {
			musicVendor = vendor;
		} else {
			musicVendor = MUSIC_VENDOR_VOICEDRAGON;
		}
		// Only the default vendor's replies are parsed; for any other vendor the method returns
		// null rather than an empty list.
		if (musicVendor.equals(MUSIC_VENDOR_VOICEDRAGON)) {
			return parsePlayListFromVoiceDragonJson(rawMusicList);
		} else {
			// 其他供应商的结果暂不解析
		}
		return null;
	}

	/**
	 * 解析VoiceDragon返回的JSON格式数据，获取歌曲列表
	 * 
	 * @param respString JSON格式的数据
	 */
	private static ArrayList<TrackInfo> parsePlayListFromVoiceDragonJson(
			String respString) {
		// A null parse result gives an empty list. A missing musicinfo array makes getJSONArray
		// throw, which is caught below and also gives an empty list.
		JSONObject json = JsonTool.parseToJSONObject(respString);

		ArrayList<TrackInfo> playlist = new ArrayList<TrackInfo>();

		if (json != null) {
			try {
				JSONArray musicList = json
						.getJSONArray(VOICEDRAGON_JSON_TAG_MUSICINFO);
				JSONObject song = null;
				String md5WithinSong = null;
				String titleWithinSong = null;
				String artistWithinSong = null;
				String albumWithinSong = null;
				String imgWithinSong = null;
				String mp3Link = null;
				TrackInfo track;
				for (int i = 0; i < musicList.length(); i++) {		
					
					song = musicList.getJSONObject(i);
					// Missing fields fall back to defaults: "0" as the id when md5 is absent, and
					// empty strings for the rest.
					md5WithinSong = JsonTool.getJsonValue(song, VOICEDRAGON_JSON_TAG_MD5,
							"0");
					titleWithinSong = JsonTool.getJsonValue(song,
							VOICEDRAGON_JSON_TAG_TITLE, "");
					artistWithinSong = JsonTool.getJsonValue(song,
							VOICEDRAGON_JSON_TAG_ARTIST, "");
					albumWithinSong = JsonTool.getJsonValue(song,
							VOICEDRAGON_JSON_TAG_ALBUM, "");
					imgWithinSong = JsonTool.getJsonValue(song,
							VOICEDRAGON_JSON_TAG_IMAGE, "");
					mp3Link = JsonTool.getJsonValue(song,
							VOICEDRAGON_JSON_TAG_MP3LINK, "");
					
					try {
						// Re-encodes the link as GBK bytes and reads those bytes back as UTF-8; if
						// this throws, the link is left as read.
						mp3Link = new String(mp3Link.getBytes("GBK"), "UTF-8");
					} catch (Exception e) {
						
					}

					// Embedded newlines are removed and spaces become %20 so the link can be used
					// as a URL.
					mp3Link = mp3Link.replaceAll("\n", "");
					mp3Link = mp3Link.replaceAll(" ", "%20"); 
					
					track = new TrackInfo();
					track.setId(md5WithinSong);
					track.setTitle(titleWithinSong);
					track.setArtist(artistWithinSong);
					track.setAlbum(albumWithinSong);
					
					track.setImgUrl(imgWithinSong);
					track.setUrl(mp3Link);

					playlist.add(track);
				}

			} catch (JSONException e) {
				// A malformed entry ends the loop, and tracks already added are still returned.
				e.printStackTrace();
			}
		}
		return playlist;
	}

}
