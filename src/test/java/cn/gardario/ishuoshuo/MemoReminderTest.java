package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class MemoReminderTest {

	@Test
	public void scratch() throws Exception {
		MainActivity activity = AppHarness.start();
		System.out.println("NOW " + System.currentTimeMillis() + " " + new java.util.Date());
		AppHarness.type(activity, "明天早上八点提醒我开会");
		System.out.println("SCREEN " + AppHarness.screen(activity));
		activity.findViewById(R.id.sessionContainer).findViewById(R.id.btnSaveMemo).performClick();
		AppHarness.settle(1500);
		AppHarness.type(activity, "后天下午三点半提醒我买菜");
		activity.findViewById(R.id.sessionContainer).findViewById(R.id.btnCancelMemo).performClick();
		AppHarness.settle(1500);
		System.out.println("SCREEN " + AppHarness.screen(activity));
		activity.findViewById(R.id.imageButtonMenu).performClick();
		AppHarness.settle(500);
		System.out.println("MEMO NUMBER " + AppHarness.texts(activity.findViewById(R.id.textViewMemoNumber)));
		activity.findViewById(R.id.menuItemMemo).performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		System.out.println("STARTED " + intent);
		MemoManagementActivity memo = Robolectric.buildActivity(MemoManagementActivity.class, intent).setup().get();
		AppHarness.settle(500);
		ViewPager pager = (ViewPager) memo.findViewById(R.id.viewPager);
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		ListView due = ((ListFragment) adapter.getItem(0)).getListView();
		ListView past = ((ListFragment) adapter.getItem(1)).getListView();
		System.out.println("DUE " + due.getChildCount() + " " + AppHarness.texts(due));
		System.out.println("PAST " + past.getChildCount() + " " + AppHarness.texts(past));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager sam = shadowOf(am);
		long t0 = System.currentTimeMillis();
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10));
		System.out.println("CLOCK " + (System.currentTimeMillis() - t0) + " sc " + android.os.SystemClock.uptimeMillis());
		System.out.println("ALARMS " + sam.getScheduledAlarms().size() + " " + (sam.peekNextScheduledAlarm() == null ? null : new java.util.Date(sam.peekNextScheduledAlarm().getTriggerAtMs())));
	}
}
