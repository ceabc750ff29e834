/*
 * Callbacks of the talk flow: volume, talk and recording start and stop, text and protocol
 * results, errors, cancel, and user-data compile start and finish.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.ErrorUtil;

/**
 * Events of RecognizerTalk, received by VoiceAssistant.
 */
public interface IRecognizerTalkListener {
	public void onVolumeUpdate(int volume);

	public void onTalkStart();

	public void onTalkStop();

	public void onTalkResult(String result);

	public void onTalkProtocal(String protocal);

	public void onTalkError(ErrorUtil error);

	public void onTalkCancel();

	public void onTalkRecordingStart();

	public void onUserDataCompile();

	public void onUserDataCompileDone();
}
