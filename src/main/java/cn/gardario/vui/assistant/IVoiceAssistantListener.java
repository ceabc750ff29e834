/*
 * Callbacks through which a client follows a voice session's recording, volume, lifecycle,
 * readiness and protocol text.
 */
package cn.gardario.vui.assistant;

public interface IVoiceAssistantListener {
	public void onVolumeUpdate(int volume);
	public void onStart();
	public void onStop();
	public void onProtocal(String protocal);
	public void onCancel();
	public void onRecordingStart();
	public void onInitDone();
	public void onDataDone();
	public void onSessionProtocal(String protocal);
}
