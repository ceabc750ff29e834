/*
 * Checks reminders end to end: set and confirmed by voice in MainActivity, stored through the
 * application's data control, scheduled in the shadow AlarmManager, listed and edited on
 * MemoManagementActivity's due and past pages, and rung by ReminderGoOffActivity's dialog. Before
 * each test the static database writer is cleared by reflection so it binds to that test's
 * application. Tests that skip the voice path call newTalkService to get the data control, insert
 * MemoInfo rows directly and then register alarms with ReminderManager or queue ids with
 * ReminderGoOffActivity.push. Times are compared as minute-precision strings from format, so
 * seconds never matter.
 */
package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.gardario.ishuoshuo.service.memo.ReminderManager;
import cn.gardario.ishuoshuo.service.memo.ReminderReceiver;
import cn.gardario.ishuoshuo.service.talk.TalkService;
import cn.gardario.ishuoshuo.session.ReminderOkSession;
import cn.gardario.ishuoshuo.view.DatetimePickDialog;
import cn.gardario.ishuoshuo.widget.WheelView;
import cn.gardario.vui.assistant.IDataControl;
import cn.gardario.vui.database.operation.WritableDatabaseHelper;
import cn.gardario.vui.modes.MemoInfo;

/** Reminders: set by voice, kept on the memo screen, ringing when due. */
@RunWith(RobolectricTestRunner.class)
public class MemoReminderTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the alarm service; it records scheduled alarms so tests can count, read and fire
	 * them.
	 */
	private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));

	/** The shared database writer is a static bound to the first test's application; each test has its own. */
	@Before
	public void newDatabaseWriter() throws Exception {
		// The private static must be named mInstance; a rename there makes this fail with
		// NoSuchFieldException before any test runs.
		Field instance = WritableDatabaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void reminderConfirmedByVoiceIsStoredWithItsAlarm() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "明天早上八点提醒我开会");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("开会"));
		// tomorrowAt gives minutes only, so ":00" is added to match the card, which shows seconds.
		assertTrue(screen.toString(), screen.contains(tomorrowAt(8, 0) + ":00"));
		activity.findViewById(R.id.btnSaveMemo).performClick();
		AppHarness.settle(1000);
		// A second reminder cancelled on its card must add no alarm and show the cancel text.
		AppHarness.type(activity, "后天下午三点半提醒我买菜");
		activity.findViewById(R.id.btnCancelMemo).performClick();
		AppHarness.settle(1000);
		assertTrue(AppHarness.screen(activity).contains("操作已取消"));
		// With no time given, pressing save only speaks the prompt to create or cancel, so no memo
		// or alarm results.
		AppHarness.type(activity, "提醒我开会");
		activity.findViewById(R.id.btnSaveMemo).performClick();
		AppHarness.settle(1000);
		List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
		assertEquals("请选择创建提醒或取消提醒", spoken.get(spoken.size() - 1));

		ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
		// Exactly one alarm: the cancelled and the timeless requests left none.
		assertEquals(1, mAlarms.getScheduledAlarms().size());
		assertEquals(tomorrowAt(8, 0), format(alarm.getTriggerAtMs()));
		// The memo id travels in the alarm's PendingIntent extra; 0 is the fallback when it is
		// absent.
		int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(ReminderReceiver.EXTRA_MEMO_ID, 0);
		assertEquals("开会", ((MainApplication) mApp).getDataControl().getMemo(id).title);

		activity.findViewById(R.id.imageButtonMenu).performClick();
		// The menu's counter reads "1", the one saved memo.
		assertEquals("1", ((TextView) activity.findViewById(R.id.textViewMemoNumber)).getText().toString());
		activity.findViewById(R.id.menuItemMemo).performClick();
		assertEquals(MemoManagementActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memoScreenChangesTimeSwitchesAndDeletes() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "明天早上八点提醒我开会");
		activity.findViewById(R.id.btnSaveMemo).performClick();
		AppHarness.settle(1000);
		MemoManagementActivity memo = openMemoScreen();
		ListView due = page(memo, 0);
		// The due row holds the title and the due time with the （明天） marker for tomorrow.
		assertEquals("[开会, " + tomorrowAt(8, 0) + "（明天）]", AppHarness.texts(due).toString());

		// a row opens its menu; modify picks 09:30 of the same day
		due.performItemClick(due.getChildAt(0), 0, due.getItemIdAtPosition(0));
		// Clicking a row opens that row's menu panel.
		assertEquals(View.VISIBLE, due.getChildAt(0).findViewById(R.id.linearLayoutMemoMenuPanel).getVisibility());
		due.getChildAt(0).findViewById(R.id.btnMemoModify).performClick();
		DatetimePickDialog picker = (DatetimePickDialog) ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.wheelViewHour)).setCurrentItem(9);
		((WheelView) picker.findViewById(R.id.wheelViewMinute)).setCurrentItem(6);
		// Hour index 9 and minute index 6 give 09:30, as the assertions below expect, which fits a
		// minute wheel in steps of five.
		picker.findViewById(R.id.btnOK).performClick();
		AppHarness.settle(300);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("提醒已开启，"));
		// The alarm moved to the new time and the row shows it.
		assertEquals(tomorrowAt(9, 30), format(mAlarms.peekNextScheduledAlarm().getTriggerAtMs()));
		assertTrue(AppHarness.texts(due).contains(tomorrowAt(9, 30) + "（明天）"));

		// the status icon switches the reminder off and on again
		statusIcon(due).performClick();
		AppHarness.settle(300);
		// Switching off cancels the alarm and shows the off image; switching on again reschedules
		// at the same 09:30.
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
		assertEquals(R.drawable.ic_memo_status_off, shadowOf(statusIcon(due).getDrawable()).getCreatedFromResId());
		statusIcon(due).performClick();
		AppHarness.settle(300);
		assertEquals(tomorrowAt(9, 30), format(mAlarms.peekNextScheduledAlarm().getTriggerAtMs()));
		assertEquals(R.drawable.ic_memo_status_on, shadowOf(statusIcon(due).getDrawable()).getCreatedFromResId());

		due.getChildAt(0).findViewById(R.id.btnMemoDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.settle(300);
		assertTrue(AppHarness.texts(due).isEmpty());
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void dueAlarmRingsAndMemoMovesToPastPage() throws Exception {
		MainActivity activity = AppHarness.start();
		Calendar now = Calendar.getInstance();
		// Builds a request for the current minute, e.g. at 14:05 the text is "今天14点5分提醒我喝水", with
		// no zero padding.
		AppHarness.type(activity, "今天" + now.get(Calendar.HOUR_OF_DAY) + "点" + now.get(Calendar.MINUTE) + "分提醒我喝水");
		activity.findViewById(R.id.btnSaveMemo).performClick();
		AppHarness.settle(1000);

		// Fires the alarm at once instead of waiting for its time; the app then starts the ringing
		// activity.
		mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
		AppHarness.settle(300);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		// Robolectric does not launch started activities, so the recorded intent is used to build
		// ReminderGoOffActivity.
		ReminderGoOffActivity ring = Robolectric.buildActivity(ReminderGoOffActivity.class, intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// While ringing, the dialog shows the title, the vibrator runs and the latest wake lock is
		// held.
		assertTrue(dialog.isShowing());
		assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("喝水"));
		ShadowVibrator vibrator = shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// The negative button ends the ring: the activity finishes and the vibration stops.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle(300);
		assertTrue(ring.isFinishing());
		assertFalse(vibrator.isVibrating());
		// the memo screen, turned with the device (recreated), shows its pages again
		MemoManagementActivity memo = Robolectric.buildActivity(MemoManagementActivity.class).setup().recreate().get();
		AppHarness.settle(300);
		// The rung memo has left the due page and sits first on the past page, switched off.
		assertTrue(AppHarness.texts(page(memo, 0)).isEmpty());
		ListView past = page(memo, 1);
		assertEquals("喝水", AppHarness.texts(past).get(0));
		assertEquals(R.drawable.ic_memo_status_off, shadowOf(statusIcon(past).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void eachConfirmedReminderKeepsItsOwnAlarm() throws Exception {
		// Two confirmations made straight through ReminderOkSession; each alarm's trigger time
		// must equal the dueTime of the memo its id points to, so neither alarm replaced the
		// other.
		IDataControl data = newTalkService();
		confirm("开会", "2030-01-01 08:00:00");
		confirm("买菜", "2030-01-02 09:00:00");
		assertEquals(2, mAlarms.getScheduledAlarms().size());
		for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
			int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra(ReminderReceiver.EXTRA_MEMO_ID, 0);
			assertEquals(alarm.getTriggerAtMs(), data.getMemo(id).dueTime);
		}
	}

	@Test
	public void pickerRoundsLateMinutesUpIntoTheNextHour() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DatetimePickDialog picker = new DatetimePickDialog(activity, R.style.DatetimePickDialog);
		final long[] picked = new long[1];
		picker.setOnDatetimePickListener(new DatetimePickDialog.OnDatetimePickListener() {
			@Override
			public void onDatetimePick(long milliseconds) {
				picked[0] = milliseconds;
			}
		});
		// Starting at 2030-06-01 23:58, the picker rounds the minutes up into the next hour, which
		// crosses midnight: it shows 2030-06-02 and OK gives 2030-06-02 00:00.
		picker.setTimeInMillis(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-06-01 23:58").getTime());
		picker.show();
		assertEquals("2030-06-02", ((TextView) picker.findViewById(R.id.textViewDatetime)).getText().toString());
		picker.findViewById(R.id.btnOK).performClick();
		assertEquals("2030-06-02 00:00", format(picked[0]));
	}

	@Test
	public void pickingAPassedTimeSwitchesTheMemoOffForGood() throws Exception {
		IDataControl data = newTalkService();
		// 86400000 ms is 24 hours, so the memo is due one day from now, with its alarm registered
		// directly.
		int id = (int) data.insertMemo(memo("开会", System.currentTimeMillis() + 86400000L));
		new ReminderManager(mApp).register(id, data.getMemo(id).dueTime);
		MemoManagementActivity memo = openMemoScreen();
		ListView due = page(memo, 0);
		due.getChildAt(0).findViewById(R.id.btnMemoModify).performClick();
		DatetimePickDialog picker = (DatetimePickDialog) ShadowDialog.getLatestDialog();
		// Two presses move the date back two days, one day before now, so OK picks a time already
		// past.
		picker.findViewById(R.id.btnLastDay).performClick();
		picker.findViewById(R.id.btnLastDay).performClick();
		picker.findViewById(R.id.btnOK).performClick();
		AppHarness.settle(300);
		// A past time schedules no alarm and moves the memo from the due page to the past page.
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
		assertTrue(AppHarness.texts(due).isEmpty());
		ListView past = page(memo, 1);
		assertEquals("开会", AppHarness.texts(past).get(0));
		// Clicking its status icon there must not reschedule it, and its status stays 0.
		statusIcon(past).performClick();
		AppHarness.settle(300);
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
		assertEquals(0, data.getMemo(id).status);
	}

	@Test
	public void ringingScreenShowsEachDueMemoInTurn() throws Exception {
		IDataControl data = newTalkService();
		// Two memos due now are queued; the ringing screen shows them in push order.
		int first = (int) data.insertMemo(memo("喝水", System.currentTimeMillis()));
		int second = (int) data.insertMemo(memo("吃药", System.currentTimeMillis()));
		ReminderGoOffActivity.push(first);
		ReminderGoOffActivity.push(second);
		ReminderGoOffActivity ring = Robolectric.buildActivity(ReminderGoOffActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("喝水"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle(300);
		// Dismissing the first sets its status to 0 and leaves the second at 1, with the same
		// dialog staying open to show it.
		assertEquals(0, data.getMemo(first).status);
		assertEquals(1, data.getMemo(second).status);
		assertTrue(dialog.isShowing());
		assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("吃药"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle(300);
		assertEquals(0, data.getMemo(second).status);
		// Dismissing the last queued memo finishes the activity.
		assertTrue(ring.isFinishing());
	}

	@Test
	public void ringingScreenClosedByTheSystemKeepsTheRestQueuedAndGivesTheLockBack() throws Exception {
		IDataControl data = newTalkService();
		for (String title : new String[] { "喝水", "吃药", "散步" }) {
			ReminderGoOffActivity.push((int) data.insertMemo(memo(title, System.currentTimeMillis())));
		}
		// The ringing screen goes through pause, stop and destroy without any dismiss.
		Robolectric.buildActivity(ReminderGoOffActivity.class).setup().pause().stop().destroy();
		KeyguardManager keyguard = (KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE);
		// After destroy the keyguard lock must be enabled again.
		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		// the pause moved on to 吃药, which was not seen: its dialog closed with the screen, and it
		// rings with the next start
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ReminderGoOffActivity ring = Robolectric.buildActivity(ReminderGoOffActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("吃药"));
		// then the rest, and the queue is empty
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle(300);
		// The remaining memos ring in queue order, and the activity finishes once none are left.
		assertTrue(AppHarness.texts(dialog.getWindow().getDecorView()).contains("散步"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.settle(300);
		assertTrue(ring.isFinishing());
	}

	/** A new process: TalkService created (and bound from the application), its data control ready. */
	private IDataControl newTalkService() throws Exception {
		AppHarness.useStandins(mApp);
		// Only the create step of the service lifecycle runs; the data control is then read from
		// the application.
		Robolectric.buildService(TalkService.class).create();
		return ((MainApplication) mApp).getDataControl();
	}

	private void confirm(String content, String time) throws Exception {
		// Builds the protocol the reminder session receives, with time as "yyyy-MM-dd HH:mm:ss"
		// and repeat NONE; content and time are pasted into the JSON text unescaped, so they must
		// hold no quote characters.
		new ReminderOkSession(mApp, new Handler(Looper.getMainLooper())).putProtocol(new JSONObject(
				"{\"domain\":\"SESSION_END\",\"type\":\"REMINDER_OK\",\"data\":{\"answer\":\"正在为您创建提醒\","
						+ "\"result\":{\"time\":\"" + time + "\",\"repeat\":\"NONE\",\"content\":\"" + content + "\"}}}"));
	}

	private static MemoInfo memo(String title, long dueTime) {
		MemoInfo memo = new MemoInfo();
		memo.title = title;
		memo.createTime = System.currentTimeMillis();
		memo.dueTime = dueTime;
		// Status 1 is what the tests expect of a reminder still on; dismissed or passed reminders
		// read 0.
		memo.status = 1;
		return memo;
	}

	private MemoManagementActivity openMemoScreen() {
		MemoManagementActivity memo = Robolectric.buildActivity(MemoManagementActivity.class).setup().get();
		// 300 ms lets the pages load their lists before the caller reads them.
		AppHarness.settle(300);
		return memo;
	}

	private static ListView page(MemoManagementActivity memo, int position) {
		ViewPager pager = (ViewPager) memo.findViewById(R.id.viewPager);
		// Position 0 is the due page and 1 the past page, each a ListFragment from the pager's
		// adapter.
		return ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position)).getListView();
	}

	private static ImageView statusIcon(ListView list) {
		// Reads the first row only; callers use it when that row is the memo under test.
		return (ImageView) list.getChildAt(0).findViewById(R.id.imageViewMemoStatus);
	}

	private static String tomorrowAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Tomorrow at the given hour and minute, today's seconds kept but dropped by format, e.g.
		// tomorrowAt(8, 0) gives "yyyy-MM-dd 08:00" for the next day.
		return format(c.getTimeInMillis());
	}

	private static String format(long time) {
		// Minute precision in the default time zone, matching the text the app shows, so alarms
		// and rows compare as strings.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
	}
}
