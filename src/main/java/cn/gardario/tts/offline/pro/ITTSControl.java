package cn.gardario.tts.offline.pro;

/**
 * The TTS interface under the name OfflineTTSEngine implements; the members are those of
 * cn.gardario.tts.offline.basic.ITTSControl, which TTSFactory returns.
 */
public interface ITTSControl extends cn.gardario.tts.offline.basic.ITTSControl {
}
