/*
 * Stand-in for the listener interface of the vendor's mixed online/offline recognition SDK
 * (cn.gardario.asr.mix.pro), written from its callers in cn.gardario.usc.Recognizer.
 */
package cn.gardario.asr.mix.pro;

import cn.gardario.common.USCError;

import java.util.List;

public interface USCRecognizerListener {
	void onRecordingDataStart();

	void onRecognizerStart();

	void onUpdateVolume(int volume);

	void onVADTimeout();

	void onFixEnd(USCError error);

	void onNetEnd(USCError error);

	void onNetResult(String result, boolean isLast);

	void onUploadUserData(USCError error);

	void onFixResult(List<String> wordList, float confidence);

	void onRecordingStop();
}
