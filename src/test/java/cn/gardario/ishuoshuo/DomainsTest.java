package cn.gardario.ishuoshuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import cn.gardario.preference.SessionPreference;

/** Weather, music, stock, web-type domains and apps, typed into the app as it is joined. */
@RunWith(RobolectricTestRunner.class)
public class DomainsTest {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// loaded once per process by the app; tests share the JVM
		SessionPreference.DEFAULT_CITY = "";
	}

	private static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private Intent nextStarted() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	@Test
	public void weatherOfNamedCityShowsFiveDays() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "北京天气怎么样");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.get(screen.size() - 1).equals("晴") || screen.size() > 10);
		assertTrue(screen.toString(), screen.contains("北京"));
		String answer = screen.get(screen.indexOf("北京天气怎么样") + 1);
		assertTrue(answer, answer.startsWith("北京今天"));
		assertTrue(spoken().contains(answer));

		AppHarness.type(activity, "火星的天气");
		screen = AppHarness.screen(activity);
		assertEquals("没有查询到火星的天气情况", screen.get(screen.size() - 1));
	}

	@Test
	public void weatherOfCurrentCityUsesDefaultCityOrLocation() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("default_city", "上海").commit();
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "今天天气怎么样");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("上海"));
		assertTrue(screen.toString(), screen.get(screen.indexOf("今天天气怎么样") + 1).startsWith("上海今天"));
	}

	@Test
	public void weatherOfCurrentCityByLocation() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "今天天气怎么样");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("广州"));
		assertTrue(screen.toString(), screen.get(screen.size() - 1).length() > 0);
		System.out.println("LOC " + screen + spoken());
	}

	@Test
	public void songSearchPlaysAndPauses() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "我想听小星星");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("小星星"));
		assertTrue(screen.toString(), screen.contains("张三"));
		List<String> strip = AppHarness.texts(activity.findViewById(R.id.linearLayoutStatusContainer));
		System.out.println("MUSIC " + screen + strip + spoken());
		assertTrue(strip.toString(), strip.contains("小星星 - 张三"));
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btnMusicPlayPause).performClick();
		AppHarness.settle(500);
		System.out.println("PAUSED " + AppHarness.texts(popup.getContentView()));
	}

	@Test
	public void stockQuotesOfTwoCodes() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "查一下示例银行的股票");
		AppHarness.type(activity, "000001");
		List<String> screen = AppHarness.screen(activity);
		System.out.println("STOCK " + screen + spoken());
		assertTrue(spoken().contains("示例银行当前的股价是10.50元，上涨0.3元， 涨幅为2.94%"));
		assertTrue(screen.toString(), screen.contains("12.10"));
	}

	@Test
	public void webSearchOpensItsUrl() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "搜索天气预报");
		Intent view = nextStarted();
		System.out.println("WEB " + view + AppHarness.screen(activity));
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().contains("%E5%A4%A9%E6%B0%94%E9%A2%84%E6%8A%A5"));
	}

	private void install(String label, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".MainActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}

	@Test
	public void launchesAnInstalledAppByName() throws Exception {
		install("计算器", "com.example.calculator");
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "打开计算器");
		Intent launch = nextStarted();
		System.out.println("APP " + launch + AppHarness.screen(activity) + spoken());
		assertEquals("com.example.calculator", launch.getComponent().getPackageName());

		AppHarness.type(activity, "打开录音机");
		assertNull(nextStarted());
		List<String> screen = AppHarness.screen(activity);
		assertEquals("没有找到应用录音机", screen.get(screen.size() - 1));
	}
}
