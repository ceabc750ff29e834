package cn.gardario.usc;

import cn.gardario.common.util.ErrorUtil;

/**
 * Callbacks of Recognizer. The int source is Recognizer.ONLINE, OFFLINE or RECOGNIZER. The two
 * trans2Protocol methods turn recognized text into a protocol string; an empty answer online asks
 * the semantic server instead.
 */
public interface IRecognizerListener {
	void onModelLoaded();

	void onRecordingStart();

	void onRecordingStop();

	void onUpdateVolume(int volume);

	void onVADTimeout();

	void onRecognitionResult(int recognizer, String result);

	void onRecognitionParticalResult(String result);

	String onlineTrans2Protocol(String type, String result);

	String offlineTrans2Protocol(String type, String result);

	void onPVRResult(int recognizer, String result);

	void onError(int recognizer, ErrorUtil error);
}
