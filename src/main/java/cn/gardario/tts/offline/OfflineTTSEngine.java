/*
 * Offline text-to-speech control built on SVTTS: initTTSEngine puts the model files in place and
 * only then initialises the engine, and play creates a new synthesizer and player pair for each
 * text. SynthCallbackAdapter passes the synthesizer's PCM to the player, PlayerListenerAdapter
 * reports player events, and both post message ids to a TTSHandler whose HandlerMessageDispatcher
 * calls the listener on the handler's thread. stop, cancel and releaseTTSEngine act on the current
 * pair.
 */
package cn.gardario.tts.offline;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import cn.gardario.tts.offline.pro.ITTSControl;

import com.ht.tts.SVTTS;

public class OfflineTTSEngine implements ITTSControl {
	public static final String TAG = "OfflineTTS";
	private static final int ENGINE_MODE = 1;
	/**
	 * Handler message ids, sent by the adapters and handled by HandlerMessageDispatcher.
	 */
	static final int MSG_BEGIN = 1;
	static final int MSG_BUFFER = 2;
	static final int MSG_END = 3;
	static final int MSG_CANCEL = 4;
	private static ModelManager modelManager = new ModelManager();
	private SVTTS engine;
	private com.ht.tts.g synthesizer;
	/**
	 * player, listener and handler are package-private so the adapters and
	 * HandlerMessageDispatcher can reach them.
	 */
	com.ht.tts.f player;
	TTSPlayerListener listener;
	private int ttsType;
	private boolean debug;
	private String debugDir;
	private int streamType;
	private com.ht.tts.d synthCallback = new SynthCallbackAdapter(this);
	private TTSPlayerListener playerCallback = new PlayerListenerAdapter(this);
	private TTSHandlerListener messageCallback = new HandlerMessageDispatcher(this);
	TTSHandler handler;

	public OfflineTTSEngine() {
		engine = SVTTS.getInstance();
		ttsType = 2;
		debug = false;
		streamType = AudioManager.STREAM_MUSIC;
		// The TTSHandler uses the no-argument Handler constructor, so it binds to the Looper of
		// the thread running this constructor and listener callbacks run there.
		handler = new TTSHandler(messageCallback);
	}
	
	public void setListener(TTSPlayerListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void cancel() {
		if (synthesizer != null) {
			synthesizer.d();
		}
		if (player != null) {
			player.f();
		}
		// MSG_CANCEL is posted here, since PlayerListenerAdapter ignores onCancel.
		handler.sendEmpty(MSG_CANCEL);
	}

	@Override
	public int getTTSType() {
		return ttsType;
	}

	@Override
	public void initTTSEngine(Context context, String appPath) {
		if (isDebug()) {
			Log.d(TAG, "initTTSEngine: modelPath " + appPath);
		}
		// appPath has no trailing slash; models end up under GardaRio/tts/model/.
		String path = appPath + "/GardaRio/tts/";
		// If any model cannot be put in place the engine is not initialised, and nothing is
		// reported to the caller.
		if (modelManager.initModels(context, path)) {
			engine.init(ENGINE_MODE, path);
		}
	}
	
	@Override
	public boolean isDebug() {
		return debug;
	}

	@Override
	public void pause() {
		// not supported
	}

	@Override
	public void play(String text) {
		// Current speech is stopped first, so a new text replaces the old one; empty text returns
		// after that stop.
		stop();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// synthesizer
		if (synthesizer != null)
			synthesizer.a(10000);
		if (player != null)
			player.a(10000);
		synthesizer = new com.ht.tts.g(text, ttsType, isDebug());
		// Each callback is attached before its object is started.
		synthesizer.a(synthCallback);
		synthesizer.start();
		
		player = new com.ht.tts.f(isDebug(), streamType);
		player.a(debugDir);
		player.a(playerCallback);
		// player
		player.start();
	}

	@Override
	public void releaseTTSEngine() {
		if (synthesizer != null) {
			synthesizer.d();
		}
		if (player != null) {
			player.f();
		}
		
		if (synthesizer != null)
			synthesizer.a(10000);
		if (player != null)
			player.a(10000);
		// unInit runs last, after the current synthesizer and player have been handled.
		engine.unInit();
	}
	
	@Override
	public void setDebug(boolean value) {
		debug = value;
	}
	
	@Override
	public void setDebugDir(String debugDir) {
		this.debugDir = debugDir;
	}
	
	@Override
	public void setStreamType(int type) {
		streamType = type;
	}
	
	@Override
	public void setTTSListener(TTSPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void setType(int type) {
		ttsType = type;
	}
	
	@Override
	public void stop() {
		engine.stop();
		if (synthesizer != null) {
			synthesizer.b();
		}
		if (player != null) {
			player.b();
		}
	}
}
