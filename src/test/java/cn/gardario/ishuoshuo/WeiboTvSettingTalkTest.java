/*
 * Each test starts the app through AppHarness and types requests as a user would. Outcomes are
 * checked on screen, in the speech engine's spoken list, and in side effects: posts recorded by
 * WeiboClient, the WifiManager state and tab selection. Some flows span more than one request,
 * where the follow-up is read within the open exchange, such as extra Weibo text or the choice
 * between domains.
 */
package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import cn.gardario.ishuoshuo.view.TextEditerDialog;
import weibo.sdk.WeiboClient;

/** Weibo, TV, translation, settings by voice, several domains, unsupported requests and errors, typed into the app. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTvSettingTalkTest {

	/**
	 * Reads the latest TextToSpeech instance on every call, so it reflects the engine in use when
	 * the assertion runs.
	 */
	private static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	@Test
	public void weiboTypedEditedAndConfirmedIsPosted() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "发腾讯微博今天天气不错");
		assertTrue(AppHarness.screen(activity).toString(), AppHarness.screen(activity).contains("腾讯微博"));
		AppHarness.type(activity, "我们去爬山");
		// The second request is appended to the pending post rather than answered on its own.
		assertTrue(AppHarness.screen(activity).contains("今天天气不错我们去爬山"));

		activity.findViewById(R.id.editTextWeiboInput).performClick();
		// Tapping the input opens a TextEditerDialog. Its text replaces the whole draft once btnOK
		// is pressed.
		TextEditerDialog editor = (TextEditerDialog) ShadowDialog.getLatestDialog();
		editor.setText("周末去爬山");
		editor.findViewById(R.id.btnOK).performClick();
		AppHarness.settle(500);
		activity.findViewById(R.id.btnSendWeibo).performClick();
		AppHarness.settle(1000);

		List<WeiboClient.Status> posted = WeiboClient.getPosted();
		WeiboClient.Status last = posted.get(posted.size() - 1);
		assertEquals("周末去爬山", last.text);
		// The posted text is the edited one, and this request naming 腾讯微博 must give clientId 1.
		assertEquals(1, last.clientId);
		assertTrue(AppHarness.screen(activity).toString(), AppHarness.screen(activity).contains("微博发送成功"));
	}

	@Test
	public void weiboCancelledIsNotPosted() throws Exception {
		MainActivity activity = AppHarness.start();
		// Counting before the request keeps the check independent of posts made earlier.
		int posted = WeiboClient.getPosted().size();
		AppHarness.type(activity, "发微博");
		assertTrue(AppHarness.screen(activity).contains("请输入微博内容"));
		activity.findViewById(R.id.btnCancelWeibo).performClick();
		AppHarness.settle(1000);
		assertTrue(AppHarness.screen(activity).toString(), AppHarness.screen(activity).contains("操作已取消"));
		assertEquals(posted, WeiboClient.getPosted().size());
	}

	@Test
	public void tvProgrammesSearchAndRecommendations() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "中央一套有什么节目");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("今天") && screen.contains("明天"));
		assertTrue(screen.toString(), screen.contains("19:00") && screen.contains("新闻联播"));
		// The programme card shows one tab per day. Tapping the second tab must move the selection
		// off the first.
		ViewGroup tabs = (ViewGroup) activity.findViewById(android.R.id.tabs);
		tabs.getChildAt(1).performClick();
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		AppHarness.type(activity, "新闻联播什么时候播");
		screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("湖南卫视") && screen.contains("19:30"));

		AppHarness.type(activity, "推荐电视节目");
		assertTrue(spoken().contains("为您推荐以下节目"));
		// The recommendation list must hold exactly three rows.
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.tv_recom_list_item)).getChildCount());
	}

	@Test
	public void translationIsShownAndSpoken() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "翻译朋友");
		assertTrue(AppHarness.screen(activity).contains("friend"));
		assertTrue(spoken().contains("friend"));
	}

	@Test
	public void wifiTurnedOnAndOffByVoice() throws Exception {
		MainActivity activity = AppHarness.start();
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WiFi is forced off first so that the voice request makes a real change.
		wifi.setWifiEnabled(false);
		AppHarness.type(activity, "打开wifi");
		assertTrue(wifi.isWifiEnabled());
		assertTrue(AppHarness.screen(activity).contains("已为您打开WLAN"));
		AppHarness.type(activity, "关闭wifi");
		assertFalse(wifi.isWifiEnabled());
		assertTrue(spoken().contains("已为您关闭WLAN"));
	}

	@Test
	public void oneOfSeveralDomainsIsChosen() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "看新闻联播");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("电视") && screen.contains("视频"));
		// Choosing the first entry answers the request in that domain, and the text expected
		// afterward is the TV schedule.
		activity.findViewById(R.id.lyMultiDomainItem1).performClick();
		AppHarness.settle(1500);
		screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("新闻联播的播出时间如下") && screen.contains("湖南卫视"));
	}

	@Test
	public void unsupportedRequestAndNoNetworkAreAnswered() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "双色球开奖结果");
		assertTrue(AppHarness.screen(activity).contains("不支持该项功能"));

		// Clearing the active network and broadcasting the change leaves the app without a
		// connection. The next request then reports 服务器识别异常.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHarness.settle(500);
		AppHarness.type(activity, "你好");
		assertTrue(AppHarness.screen(activity).toString(), AppHarness.screen(activity).contains("服务器识别异常"));
	}
}
