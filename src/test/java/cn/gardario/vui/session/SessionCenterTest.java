/*
 * Feeds SessionCenter JSON arrays of recognizer results through putProtocal and checks the type
 * and data of the protocol it hands back to its listener. setUp builds a new center for each test,
 * with a listener that parses every output into a JSONObject, and then loads session.mg from the
 * app assets. Each test reads the newest output through last().
 */
package cn.gardario.vui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.gardario.vui.session.logic.ISessionListener;

/** SessionCenter answering input protocols with the sessions' output protocols. */
@RunWith(RobolectricTestRunner.class)
public class SessionCenterTest {

	/**
	 * The outputs in the order they were emitted. If a call emits nothing, last() still returns an
	 * earlier output, so each assertion relies on the latest putProtocal adding one.
	 */
	private final List<JSONObject> mOutputs = new ArrayList<JSONObject>();
	private SessionCenter mCenter;

	@Before
	public void setUp() throws Exception {
		mCenter = new SessionCenter(new ISessionListener() {
			@Override
			public void outputProtocal(String protocol) {
				try {
					mOutputs.add(new JSONObject(protocol));
				} catch (Exception e) {
					// An output that is not valid JSON fails the test here, with the raw text as
					// the message, instead of being dropped.
					throw new AssertionError(protocol, e);
				}
			}
		});
		// init runs after the listener is in place and before any putProtocal.
		// builtInsFromSessionMgAreSupported depends on what this asset declares.
		mCenter.init(RuntimeEnvironment.getApplication().getAssets().open("session.mg"));
	}

	private JSONObject last() {
		return mOutputs.get(mOutputs.size() - 1);
	}

	@Test
	public void chatAnswerBecomesTalkShow() throws Exception {
		mCenter.putProtocal("[{\"rc\":\"0\",\"message\":\"你好\",\"domain\":\"UNKNOWN\",\"hasAnswer\":true,"
				+ "\"general\":{\"type\":\"T\",\"text\":\"你好呀\"},\"history\":\"UNKNOWN\"}]", true);
		assertEquals("TALK_SHOW", last().getString("type"));
		assertTrue(last().toString(), last().toString().contains("你好呀"));
	}

	@Test
	public void unsupportedDomainAndErrorsAreAnswered() throws Exception {
		mCenter.putProtocal("[{\"domain\":\"LOTTERY\",\"general\":{\"text\":\"彩票不支持\"}}]", true);
		assertEquals("TALK_SHOW", last().getString("type"));
		assertTrue(last().toString().contains("彩票不支持"));

		// hasAnswer and code are sent as strings here, as the server sends them for DOMAIN_ERROR.
		mCenter.putProtocal("[{\"domain\":\"DOMAIN_ERROR\",\"hasAnswer\":\"false\",\"unsupportedText\":\"网络错误\",\"code\":\"-1\"}]", true);
		assertEquals("ERROR_SHOW", last().getString("type"));

		// Two unsupported domains in one array give the generic not-understood answer rather than
		// either domain's own text.
		mCenter.putProtocal("[{\"domain\":\"LOTTERY\"},{\"domain\":\"HOROSCOPE\"}]", true);
		assertEquals("无法识别你说的是什么意思", last().getJSONObject("data").getString("answer"));
	}

	@Test
	public void smsWithoutNameOrNumberAsksForTheContact() throws Exception {
		mCenter.putProtocal("[{\"domain\":\"SMS\",\"code\":\"SMS_SEND\",\"semantic\":{\"intent\":{}}}]", true);
		assertEquals("INPUT_CONTACT", last().getString("type"));
	}

	@Test
	public void builtInsFromSessionMgAreSupported() {
		assertTrue(mCenter.getOnLineSupportSession().contains("DOMAIN_LOCAL"));
		assertTrue(mCenter.getOnLineSupportSession().contains("CALL"));
	}
}
