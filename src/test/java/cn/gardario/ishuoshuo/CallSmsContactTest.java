/*
 * Robolectric tests that type lines into the app, or hand it picks, and follow call, SMS, contact
 * and yellow-page dialogues to their end. setUp fills the contacts provider before starting the
 * app, including one contact with an empty name. Results are read from the screen texts, from the
 * activity intents Robolectric recorded (ACTION_CALL for calls), from the shadow SmsManager's last
 * sent message, from toasts and from TTS. find walks the session views breadth-first, tap climbs
 * from a text to the clickable view holding it, and callIntent settles the app and then drains the
 * started-activity queue.
 */
package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.gardario.ishuoshuo.service.sms.SmsInBoxActivity;
import cn.gardario.ishuoshuo.service.sms.SmsNewPopDialog;
import cn.gardario.ishuoshuo.service.sms.SmsNewReceiveService;
import cn.gardario.ishuoshuo.service.talk.ITalkService;
import cn.gardario.ishuoshuo.service.talk.TalkService;

/**
 * Call, SMS, contact lookup and yellow pages, typed or spoken, with three contacts in the
 * provider: 张三 (two numbers), 张珊 (sounds like 张三) and 李四; and the SMS screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSmsContactTest {

	/**
	 * Counted after a delete to see that the provider lost the message.
	 */
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	private MainActivity mActivity;
	private ContentResolver mResolver;

	@Before
	public void setUp() throws Exception {
		// Kept to read an SMS's read flag and the inbox count.
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		AppHarness.addContact("张三", "13800138000", "139-0013-9000");
		AppHarness.addContact("张珊", "18601010000");
		AppHarness.addContact("李四", "13816000001");
		// A contact with no name, for the lookup by number.
		AppHarness.addContact("", "13900000001");
		// Starts the app only after the contacts are in the provider.
		mActivity = AppHarness.start();
	}

	/** The last view in the session container showing this text. */
	private View find(String text) {
		// Breadth-first walk in which each match overwrites the last, so the last match in walk
		// order wins and null means none. Hidden views cannot match, but their children are still
		// walked.
		View found = null;
		ArrayDeque<View> todo = new ArrayDeque<View>();
		todo.add(mActivity.findViewById(R.id.sessionContainer));
		while (!todo.isEmpty()) {
			View v = todo.poll();
			if (v.getVisibility() == View.VISIBLE && v instanceof TextView
					&& text.equals(((TextView) v).getText().toString().trim())) {
				found = v;
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				todo.add(((ViewGroup) v).getChildAt(i));
			}
		}
		return found;
	}

	/** Taps the text, or the row that holds it. */
	private void tap(String text) {
		View view = find(text);
		// Climbs parents until one is clickable; a text that is not shown makes the test stop with
		// an exception here.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppHarness.settle(1500);
	}

	/** Sends a typed line and runs the app only until the text shows (a countdown would run on). */
	private void typeUntil(String line, String shown) {
		((TextView) mActivity.findViewById(R.id.editTextMessage)).setText(line);
		mActivity.findViewById(R.id.bottonSend).performClick();
		// At most 50 short rounds, ending as soon as the text appears rather than when the screen
		// has gone quiet.
		for (int i = 0; i < 50 && find(shown) == null; i++) {
			AppHarness.settle(100);
		}
	}

	private Intent callIntent() {
		// A 4000 ms quiet wait gives any countdown time to finish. Each getNextStartedActivity
		// call removes one intent, so intents other than ACTION_CALL are dropped and null means no
		// call was made.
		AppHarness.settle(4000);
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CALL.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private TextSmsParams sentSms() {
		// Only the most recent send is visible; each later send replaces it.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void callByNamePicksPersonThenNumberAndCallsIt() {
		// 张姗 only sounds like the stored names, so both 张珊 and 张三 are offered, and 李四 is not.
		AppHarness.type(mActivity, "打电话给张姗");
		List<String> screen = AppHarness.screen(mActivity);
		assertTrue(screen.toString(), screen.contains("张珊") && screen.contains("张三") && !screen.contains("李四"));
		tap("张三");
		// Picking 张三 lists his numbers with a carrier and city line; then the second number is
		// chosen and the call confirmed.
		assertTrue(AppHarness.screen(mActivity).contains("中国移动 北京 北京"));
		tap("139-0013-9000");
		tap("拨打");
		assertEquals("tel:139-0013-9000", callIntent().getDataString());
	}

	@Test
	public void cancelAtConfirmAndDuringCountdownCallsNobody() {
		AppHarness.type(mActivity, "打电话给李四");
		// Cancelling at the confirm step ends the dialogue with 操作已取消.
		tap("取消");
		assertTrue(AppHarness.screen(mActivity).contains("操作已取消"));
		AppHarness.type(mActivity, "打电话给13816000001");
		// A bare number shows its attribution line before the confirm step.
		assertTrue(AppHarness.screen(mActivity).contains("上海 上海 移动"));
		// 李四's number makes the countdown name him. Cancelling during the countdown must leave no
		// call intent, and 操作已取消 must be the last text shown.
		typeUntil("确定", "正在为您接通李四的电话");
		find("取消").performClick();
		assertNull(callIntent());
		List<String> screen = AppHarness.screen(mActivity);
		assertEquals("操作已取消", screen.get(screen.size() - 1));
	}

	@Test
	public void smsIsDictatedThenSentWithItsText() {
		// The text follows 说 in the request. The next line is appended to it, and 发送 sends 明天见不见不散
		// to 李四.
		AppHarness.type(mActivity, "给李四发短信说明天见");
		assertTrue(AppHarness.screen(mActivity).contains("明天见"));
		AppHarness.type(mActivity, "不见不散");
		AppHarness.type(mActivity, "发送");
		assertEquals("13816000001", sentSms().getDestinationAddress());
		assertEquals("明天见不见不散", sentSms().getText());
		// For this number the send is expected to end with the toast 操作失败.
		AppHarness.type(mActivity, "发短信给10086");
		AppHarness.type(mActivity, "发送");
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactFoundByNameOffersItsNumbersAndSms() {
		AppHarness.type(mActivity, "张三的电话");
		assertTrue(AppHarness.screen(mActivity).containsAll(Arrays.asList("13800138000", "139-0013-9000")));
		// find returns the last 短信 button, which is the row of the second number, 139-0013-9000;
		// that row's btnCall starts the call at once.
		View sms = find("短信");
		((ViewGroup) sms.getParent()).findViewById(R.id.btnCall).performClick();
		assertEquals("tel:139-0013-9000", shadowOf(mActivity.getApplication()).getNextStartedActivity().getDataString());
		// The same row's 短信 button starts dictation to that number.
		sms.performClick();
		AppHarness.settle(1500);
		AppHarness.type(mActivity, "晚上见");
		AppHarness.type(mActivity, "发送");
		assertEquals("139-0013-9000", sentSms().getDestinationAddress());
		assertEquals("晚上见", sentSms().getText());
	}

	@Test
	public void contactByNumberShowsIt_unknownNameIsNotFound() {
		// A number as the query shows its contact's name and the number.
		AppHarness.type(mActivity, "13816000001的电话");
		List<String> screen = AppHarness.screen(mActivity);
		assertTrue(screen.toString(), screen.contains("李四") && screen.contains("13816000001"));
		AppHarness.type(mActivity, "打电话给王五");
		assertTrue(AppHarness.screen(mActivity).contains("没有找到王五联系人"));
		// a number whose contact has no name
		AppHarness.type(mActivity, "13900000001的电话");
		// Only the number is expected, since this contact has an empty name.
		assertTrue(AppHarness.screen(mActivity).contains("13900000001"));
	}

	private int initDone() {
		// How many times the talk service has announced that it finished initialising.
		return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> TalkService.TALK_EVENT_ON_INITDONE.equals(i.getAction())).count();
	}

	@Test
	public void contactAddedLaterIsFoundBySoundAfterOneResync() {
		// After the contact is added, the loop polls up to 150 rounds for one more init-done, then
		// settles. Exactly one more must arrive, and the sound-alike 王晓明 must then find 王小明.
		int before = initDone();
		AppHarness.addContact("王小明", "13900000002");
		for (int i = 0; i < 150 && initDone() == before; i++) {
			AppHarness.settle(100);
		}
		AppHarness.settle(1500);
		assertEquals(before + 1, initDone());
		AppHarness.type(mActivity, "打电话给王晓明");
		assertTrue(AppHarness.screen(mActivity).contains("王小明"));
	}

	/** The texts shown last. */
	private String last() {
		// The last visible text; this fails on an empty screen.
		List<String> screen = AppHarness.screen(mActivity);
		return screen.get(screen.size() - 1);
	}

	/** A pick as a list row sends it, with this select value. */
	private void select(String item) throws Exception {
		((ITalkService) AppHarness.talkService.onBind(null)).setProtocal("[{\"domain\":\"DOMAIN_LOCAL\",\"select\":\"" + item + "\"}]");
		AppHarness.settle(1500);
	}

	@Test
	public void chatOrAPickOutsideAListAsksAgainAndAPickStillFollows() throws Exception {
		// Chat during a contact list keeps the list and repeats the prompt; 第二个 then picks 张三,
		// whose second number appears.
		AppHarness.type(mActivity, "张姗的电话");
		AppHarness.type(mActivity, "你好");
		assertEquals("请选择要查询的联系人", last());
		AppHarness.type(mActivity, "第二个");
		assertTrue(AppHarness.screen(mActivity).contains("139-0013-9000"));
		AppHarness.type(mActivity, "给张姗发短信");
		AppHarness.type(mActivity, "你好");
		assertEquals("请选择要发送短信的联系人", last());
		// A position past the end of the list gives the prompt for a correct number.
		AppHarness.type(mActivity, "第三个");
		assertEquals("请选择正确要拨打联系人的序号", last());
		// A select value of 0 is also refused with the same prompt, both on the SMS list and on a
		// new call list.
		select("0");
		AppHarness.type(mActivity, "打电话给张姗");
		select("0");
		assertEquals("请选择正确要拨打联系人的序号", last());
	}

	@Test
	public void yellowPageNumberIsPickedAndCalled() {
		// A business name gives yellow-page numbers; tapping 95001 and then 拨打 calls it.
		AppHarness.type(mActivity, "查一下示例银行的电话");
		tap("95001");
		tap("拨打");
		assertEquals("tel:95001", callIntent().getDataString());
	}

	@Test
	public void contactIsSentBySms() {
		// The request names the contact to share and the recipient; the SMS goes to 张珊's number
		// and carries 李四's name and number.
		AppHarness.type(mActivity, "把李四的电话发给张珊");
		AppHarness.type(mActivity, "发送");
		assertEquals("18601010000", sentSms().getDestinationAddress());
		assertTrue(sentSms().getText(), sentSms().getText().contains("李四") && sentSms().getText().contains("13816000001"));
	}

	@Test
	public void newSmsPopupReadsItAndReplies() {
		// The created service watches the inbox, so the inserted SMS starts the popup, which reads
		// the sender by contact name.
		Robolectric.buildService(SmsNewReceiveService.class).create();
		Uri uri = AppHarness.addSms("13816000001", "晚上一起吃饭");
		AppHarness.settle(500);
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<SmsNewPopDialog> controller = Robolectric.buildActivity(SmsNewPopDialog.class, popup).setup();
		AppHarness.settle(500);
		List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		assertEquals("来自李四的新短信，内容是: 晚上一起吃饭", spoken.get(spoken.size() - 1));
		// The reply intent is captured before the popup is destroyed and is then handed to
		// MainActivity. Closing the popup must leave the message marked read.
		controller.get().findViewById(R.id.sms_reply).performClick();
		Intent reply = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause().stop().destroy();
		Cursor read = mResolver.query(uri, new String[] { "read" }, null, null, null);
		assertTrue(read.moveToFirst() && read.getInt(0) == 1);
		mActivity.onNewIntent(reply);
		AppHarness.settle(1500);
		AppHarness.type(mActivity, "马上到");
		AppHarness.type(mActivity, "发送");
		assertEquals("13816000001", sentSms().getDestinationAddress());
		assertEquals("马上到", sentSms().getText());
		// the main screen hears the end of its speech again, so the call countdown runs
		AppHarness.type(mActivity, "打电话给李四");
		AppHarness.type(mActivity, "确定");
		assertEquals("tel:13816000001", callIntent().getDataString());
	}

	@Test
	public void inboxPagesOpensAndDeletes() {
		// 25 messages from 13816001001 to 13816001025, with the bodies 短信1 to 短信25.
		for (int i = 1; i <= 25; i++) {
			AppHarness.addSms("1381600" + (1000 + i), "短信" + i);
		}
		ActivityController<SmsInBoxActivity> controller = Robolectric.buildActivity(SmsInBoxActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.sms_inbox);
		// Polls up to 50 rounds until the list has an adapter.
		for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
			AppHarness.settle(50);
		}
		// A first page of 20 rows plus one extra last row. Clicking that row loads the other 5
		// messages.
		assertEquals(20 + 1, list.getCount());
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals(25 + 1, list.getCount());
		// A popup opened from the inbox carries sms_not_speech set to true.
		list.performItemClick(null, 0, 0);
		Intent popup = shadowOf(controller.get()).getNextStartedActivity();
		assertTrue(popup.getBooleanExtra("sms_not_speech", false));
		ActivityController<SmsNewPopDialog> dialog = Robolectric.buildActivity(SmsNewPopDialog.class, popup).setup();
		dialog.get().findViewById(R.id.sms_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(300);
		// nothing was read aloud, and the closed popup no longer listens for the phone turned over
		dialog.pause().stop().destroy();
		assertTrue(shadowOf((SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
		assertEquals(24 + 1, list.getCount());
		assertEquals(24, mResolver.query(SMS_INBOX, null, null, null, null).getCount());
		// The first row must not contain 短信1, which by substring also rules out 短信10 to 短信19.
		assertFalse(list.getAdapter().getItem(0).toString().contains("短信1"));
	}
}
