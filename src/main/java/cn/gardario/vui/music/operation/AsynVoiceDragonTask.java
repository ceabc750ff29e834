/*
 * Runs a music search off the main thread and hands the resulting track list to a listener. When
 * external storage is present, doInBackground first queries the device media store through
 * getNativeSong, and goes online only if that finds nothing; without storage it goes online
 * directly. The online path fetches the URL with a 30-second timeout and parses the reply with
 * MusicURLBuilder.getMusicList. onPostExecute reads the listener once, on completion, so
 * setListener must be called before the task finishes.
 */
package cn.gardario.vui.music.operation;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Audio.Media;

import cn.gardario.common.FileTool;
import cn.gardario.common.net.DefaultHttpRequest;
import cn.gardario.vui.interfaces.IMusicListener;
import cn.gardario.vui.modes.TrackInfo;

import java.util.ArrayList;
import java.util.List;

public class AsynVoiceDragonTask extends AsyncTask<String, Integer, List<TrackInfo>> {
	public static final String TAG = "AsynBaiduPlaceTask";
	private Context mContext = null;
	private IMusicListener mListener;
	public AsynVoiceDragonTask(Context context) {
		mContext = context;
	}

	/**
	 * Expects params in the order URL, search type, song name, artist, maximum count and keyword;
	 * any exception from the fetch or the parse yields null.
	 */
	@Override
	protected List<TrackInfo> doInBackground(String... params) {
		if (params != null && params.length > 0) {
			String url = params[0];
			if (FileTool.isSDCardExists()) {
				List<TrackInfo> data = getNativeSong(params[1],params[2],params[3],params[4],params[5]);
				if(data != null && data.size()>0){
					return data;
				}else{
					try {
						return MusicURLBuilder.getMusicList(MusicURLBuilder.MUSIC_VENDOR_VOICEDRAGON,
								DefaultHttpRequest.getHttpResponse(url, "GET", 30 * 1000));
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			} else {
				try {
					return MusicURLBuilder.getMusicList(MusicURLBuilder.MUSIC_VENDOR_VOICEDRAGON,
                            DefaultHttpRequest.getHttpResponse(url, "GET", 30 * 1000));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	/**
	 * Builds a media-store selection that mirrors the online query: artist and title when both are
	 * given, title alone, the keyword as title when no song name is given, artist for artist
	 * searches, and a match-all clause for random or null type.
	 */
	private List<TrackInfo> getNativeSong(String type,String songname,String artist,String count,String keyword){
		List<TrackInfo> data = new ArrayList<TrackInfo>();
		String selection = "";
		String[] selectionArgs = null;
		if(type != null && !type.equals(MusicURLBuilder.TYPE_SEARCH_RANDOM)){
			if(type.equals(MusicURLBuilder.TYPE_SEARCH_SONG)){
				if(songname != null && !songname.equals("")){
					if(artist != null && !artist.equals("")){
						selection = "artist=? and title=?";
						selectionArgs = new String[] { artist, songname };
					}else{
						selection = "title=?";
						selectionArgs = new String[] { songname };
					}
				}else{
					selection = "title=?";
					selectionArgs = new String[] { String.valueOf(keyword) };
				}
			}else if(type.equals(MusicURLBuilder.TYPE_SEARCH_ARTIST)){
				selection = "artist=?";
				selectionArgs = new String[] { String.valueOf(artist) };
			}
		}else{
			selection = " 1=1";
		}
		final Cursor cursor = mContext.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
		if (cursor == null) return data;
		TrackInfo t = null;
		int keptCount = 0;
		while(cursor.moveToNext()){
			t = new TrackInfo();
			t.setId(cursor.getString(cursor.getColumnIndex(Media._ID)));
			t.setTitle(cursor.getString(cursor.getColumnIndex(Media.TITLE)));
			String artistCur = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
			// The media store reports a missing artist as <unknown>, which is replaced with a
			// localized unknown-artist label.
			if(artistCur.equals("<unknown>")){
				artistCur = "未知艺术家";
			}
			t.setArtist(artistCur);
			String albumCur = cursor.getString(cursor.getColumnIndex(Media.ALBUM));
			if(albumCur.equals("<unknown>")){
			}
			t.setAlbum(albumCur);
			t.setDuration(cursor.getInt(cursor.getColumnIndex(Media.DURATION)));
			t.setUrl(cursor.getString(cursor.getColumnIndex(Media.DATA)));
			String name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
			String extension = name.substring(name.length()-3, name.length());
			// A track is kept only when the last three characters of its display name match a
			// listed extension and fewer than count tracks have been kept; with count "2" and
			// three mp3 rows, the first two are kept and the third is read but dropped. A
			// non-numeric count throws NumberFormatException.
			if(keptCount < Integer.parseInt(count) && (extension.equals("mp3") || extension.equals("aac") || extension.equals("midi"))){
				keptCount++;
				data.add(t);
			}
		}
		cursor.close();
		return data;
	}
	protected void onPostExecute(List<TrackInfo> result) {
		super.onPostExecute(result);
		// Results are dropped when the task was cancelled or no listener is set.
		if (mListener != null && !isCancelled()) {
			mListener.onMusicSearchResult(result);
		}
	}

	public void setListener(IMusicListener mListener) {
		this.mListener = mListener;
	}
}
