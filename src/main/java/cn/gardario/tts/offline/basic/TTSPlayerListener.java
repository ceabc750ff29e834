package cn.gardario.tts.offline.basic;

/**
 * The playback listener under the name the app imports; the events are those of
 * cn.gardario.tts.offline.TTSPlayerListener.
 */
public interface TTSPlayerListener extends cn.gardario.tts.offline.TTSPlayerListener {
}
