package cn.gardario.asr;

/**
 * Callbacks of AudioUploader and SemanticRequest. onBegin reports a session that ended well,
 * onStatus one that ended with an error code.
 */
public interface RecognizerCallback extends StateListener {
	void onPartialResult(String result, boolean isFinal);

	void onBegin();

	void onStatus(int code);

	void onEnd();

	void onCancel();
}
