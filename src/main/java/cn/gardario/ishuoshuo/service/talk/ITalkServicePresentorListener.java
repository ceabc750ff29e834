package cn.gardario.ishuoshuo.service.talk;

/**
 * Talk events that TalkServicePresentor passes on from TalkService's broadcasts.
 */
public interface ITalkServicePresentorListener {
	public void onTalkStart();

	public void onTalkStop();

	public void onTalkCancel();

	public void onTalkInitDone();

	public void onSessionProtocal(String protocal);
}
