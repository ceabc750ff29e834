/*
 * Callbacks from a session to the main screen: a finished music search with its play list, talk
 * service ready, talk started.
 */
package cn.gardario.ishuoshuo.session;

import cn.gardario.ishuoshuo.media.PlayList;

/**
 * session对主界面的操作接口
 *
 */
public interface ISessionManagerListener {
	void onMusicSearchDone(PlayList playList);
	void  onTalkServiceInitDone();
	void onTalkStart();
}
