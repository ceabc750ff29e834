package cn.gardario.asr;

/**
 * Recognition callbacks as RecognizerBase hands them on.
 */
public interface ResultListener {
	void onResult(String result, boolean isLast);

	void onRecognizerStart();

	void onUpdateVolume(int volume);

	void onVADTimeout();
}
