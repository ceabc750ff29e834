/*
 * Stand-in for the listener interface of the vendor's offline (fixed grammar) recognition SDK
 * (cn.gardario.asr.fix.pro), written from its callers in cn.gardario.usc.Recognizer.
 */
package cn.gardario.asr.fix.pro;

import cn.gardario.common.USCError;

import java.util.List;

public interface USCRecognizerListener {
	void onRecognizerStart();

	void onUpdateVolume(int volume);

	void onVADTimeout();

	void onEnd(USCError error);

	void onRecordingDataStart();

	void onRecordingStop();

	void onResult(List<String> wordList, float confidence);
}
