/*
 * Searches for music through AsynVoiceDragonTask and reports results to an IMusicListener. Each of
 * the three search kinds becomes one searchMusicFromVoiceDragon call with its own type string.
 * That call builds a query URL with MusicURLBuilder and runs a new task on it. initComonent
 * supplies the context the task needs, and init loads TimeoutPreference so the timeout used below
 * is set.
 */
package cn.gardario.vui.model;

import android.content.Context;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.IMusicControl;
import cn.gardario.vui.interfaces.IMusicListener;
import cn.gardario.vui.interfaces.IMusicOperate;
import cn.gardario.vui.music.operation.AsynVoiceDragonTask;
import cn.gardario.vui.music.operation.MusicURLBuilder;
import cn.gardario.vui.util.MathUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MusicDataModel implements IMusicControl {
	public static final String TAG = "MusicDataModel";
	
	private IBaseListener mListener = null;
	private Context mContext = null;
	/**
	 * Holds only the most recent task, so cancel and release reach only that one.
	 */
	private AsynVoiceDragonTask mVoiceDragonTask = null;
	
	@Override
	public void init() {
		LogUtil.d(TAG, "music startTime:" + MathUtil.getNowTime());
		
		TimeoutPreference.init();
		if (mListener != null) {
			mListener.onInitDone();
		}
		
		LogUtil.d(TAG, "music endTime:" + MathUtil.getNowTime());
	}

	@Override
	public void setListener(IBaseListener l) {
		mListener = l;
	}

	@Override
	public IBaseOperate getOperateInterface() {
		return mMusicOperate;
	}

	@Override
	public void release() {
		cancelAll();
		if(mVoiceDragonTask != null)
		{
			mVoiceDragonTask = null;
		}
	}

	@Override
	public void initComonent(Context context) {
		mContext = context;
	}
	
	private IMusicOperate mMusicOperate = new IMusicOperate() {

		@Override
		public void searchRandomMuisc(int count, IMusicListener l) {
			// A random search passes empty keyword, song and singer strings, so only count shapes
			// the query.
			searchMusicFromVoiceDragon("TYPE_SEARCH_RANDOM", "", "", "", count, l);
		}

		@Override
		public void searchMusic(String song, String artist, String keyword, int count, IMusicListener l) {
			// keyword, song and artist go in as keyword, song_name and singer_name; keep this in
			// step with getMusicURL's parameter order.
			searchMusicFromVoiceDragon("TYPE_SEARCH_SONG", keyword, song, artist, count, l);
		}

		@Override
		public void searchArtistMusic(String artist, int count, IMusicListener l) {
			// The artist goes in as singer_name, with keyword and song left empty.
			searchMusicFromVoiceDragon("TYPE_SEARCH_ARTIST", "", "", artist, count, l);
		}

		@Override
		public void cancel() {
			cancelAll();
		}
		
	};
	
	private void searchMusicFromVoiceDragon(String type, String keyword, String song_name, String singer_name, int num, IMusicListener l)
	{
        // getMusicURL takes keyword, song, singer and count, in that order.
        String queryURL = MusicURLBuilder.getMusicURL("MUSIC_VENDOR_VOICEDRAGON", type, keyword, song_name, singer_name, num);
		mVoiceDragonTask = new AsynVoiceDragonTask(mContext);
		mVoiceDragonTask.setListener(l);
		try {
			// The task gets its strings in a different order from getMusicURL (URL, type, song,
			// singer, count as text, keyword); for example, count 10 goes in as "10". The call
			// waits up to ASYNCTIMEOUT ms, and an interrupt or execution failure is only logged.
			mVoiceDragonTask.execute(queryURL, type, song_name, singer_name, "" + num, keyword).get(TimeoutPreference.ASYNCTIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			// The late result is dropped, so the listener hears only this null.
			mVoiceDragonTask.cancel(true);
			if (l != null) {
				l.onMusicSearchResult(null);
			}
		}
	}
	
	private void cancelAll()
	{
		if(mVoiceDragonTask!=null)
			mVoiceDragonTask.cancel(true);
	}
}
