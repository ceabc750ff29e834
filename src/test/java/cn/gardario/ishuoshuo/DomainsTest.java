/*
 * Drives MainActivity through AppHarness by typing requests, then checks what the user would see,
 * hear or get: the session texts, the last TextToSpeech's spoken list, activities the app starts,
 * broadcasts, popups and the shadow ActivityManager. Every test starts the app afresh with
 * AppHarness.start, so anything the app reads at startup (preferences, a location fix, launcher
 * entries, a content provider) is set up before that call. setUp clears the static default city
 * because statics outlive one test in the shared JVM. FakeMediaProvider backs the audio table of
 * the media store and keeps its last cursor so the local-song test can check the app closed it.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import cn.gardario.ishuoshuo.service.talk.ITalkService;
import cn.gardario.preference.SessionPreference;
import cn.gardario.preference.TimeoutPreference;

/** Weather, music, stock, web-type domains and apps, typed into the app as it is joined. */
@RunWith(RobolectricTestRunner.class)
public class DomainsTest {

	/**
	 * The Robolectric application of the current test, refreshed in setUp and used for shadows,
	 * preferences, the package manager and the content resolver.
	 */
	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// loaded once per process by the app, while the tests share one JVM
		SessionPreference.DEFAULT_CITY = "";
	}

	/**
	 * Reads only the most recently created TextToSpeech engine, so utterances from an engine built
	 * earlier in the test are not in this list.
	 */
	private static List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/**
	 * Each call takes one intent off the shadow's started-activity queue and returns null once it
	 * is empty, which the tests use to assert that nothing more was started.
	 */
	private Intent nextStarted() {
		return shadowOf(mApp).getNextStartedActivity();
	}

	@Test
	public void weatherOfNamedCityShowsFiveDays() throws Exception {
		// The screen must show the city and four rows matching the range pattern, e.g. "-3~5" or
		// "12~20": an optional minus, digits, a tilde, an optional minus, digits.
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "北京天气怎么样");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("北京"));
		assertEquals(4, screen.stream().filter(t -> t.matches("-?[0-9]+~-?[0-9]+")).count());
		// The answer is the text placed directly after the echo of the typed request in screen
		// order, and the same text must be among the spoken ones.
		String answer = screen.get(screen.indexOf("北京天气怎么样") + 1);
		assertTrue(answer, answer.startsWith("北京今天"));
		assertTrue(spoken().contains(answer));

		// A city the weather lookup cannot resolve gets the not-found sentence as the last text on
		// screen.
		AppHarness.type(activity, "火星的天气");
		screen = AppHarness.screen(activity);
		assertEquals("没有查询到火星的天气情况", screen.get(screen.size() - 1));
	}

	@Test
	public void weatherOfAnUnknownDefaultCityGetsTheAppsAnswer() throws Exception {
		// The preference must be committed before start so the app sees it; with that default
		// city, a request naming no city ends in the not-found answer for the current place.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("default_city", "火星").commit();
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "今天天气怎么样");
		List<String> screen = AppHarness.screen(activity);
		assertEquals("没有查询到当前的天气情况", screen.get(screen.size() - 1));
	}

	@Test
	public void weatherOfCurrentCityByLocation() throws Exception {
		// The location fix is set before start; the test expects these coordinates to resolve to
		// 广州, both on screen and at the head of the answer.
		AppHarness.setFix(23.1291, 113.2644);
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "今天天气怎么样");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("广州"));
		assertTrue(screen.toString(), screen.get(screen.indexOf("今天天气怎么样") + 1).startsWith("广州今天"));
	}

	@Test
	public void songSearchPlaysAndPauses() throws Exception {
		// Background playing is switched on before start so the music search starts playback.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("Key_Music_Play_Background", true).commit();
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "我想听小星星");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("小星星"));
		assertTrue(screen.toString(), screen.contains("张三"));
		// The status strip shows the playing song as "title - artist".
		List<String> strip = AppHarness.texts(activity.findViewById(R.id.linearLayoutStatusContainer));
		assertTrue(strip.toString(), strip.contains("小星星 - 张三"));
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView playPause = (ImageView) popup.getContentView().findViewById(R.id.btnMusicPlayPause);
		// The pause image means the song is playing; one click plus a 500 ms settle must swap it
		// to the play image and broadcast EVENT_MUSIC_ONPAUSE.
		assertEquals(R.drawable.btn_music_pause_bg, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		AppHarness.settle(500);
		assertEquals(R.drawable.btn_music_play_bg, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		List<Intent> events = shadowOf(mApp).getBroadcastIntents();
		assertTrue(events.stream().anyMatch(e -> "EVENT_MUSIC_ONPAUSE".equals(e.getAction())));

		// playing on while the screen is away; back on it, pause and play still work
		playPause.performClick();
		AppHarness.settle(500);
		// Pausing and resuming the main activity's controller stands for leaving the screen and
		// coming back while the music plays on.
		AppHarness.main.pause().resume();
		AppHarness.settle(500);
		// Tapping the music status row opens the popup again; the button is looked up afresh in
		// the latest popup rather than reusing the earlier reference.
		activity.findViewById(R.id.linearLayoutMusicStatus).performClick();
		playPause = (ImageView) shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.btnMusicPlayPause);
		playPause.performClick();
		AppHarness.settle(500);
		playPause.performClick();
		AppHarness.settle(500);
		// Two clicks from playing (pause, then play) must leave the pause image, i.e. playing
		// again.
		assertEquals(R.drawable.btn_music_pause_bg, shadowOf(playPause.getDrawable()).getCreatedFromResId());
	}

	/** The device's media store: the audio table MediaStore.Audio.Media reads. */
	public static class FakeMediaProvider extends FakeTableProvider {
		/**
		 * Static, so it holds the cursor of the latest query across provider instances; the
		 * local-song test reads it to check the app closed its cursor.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Delegates to the in-memory table and records the cursor before handing it to the
			// app.
			return last = super.query(uri, projection, selection, args, order);
		}

		@Override
		protected String[] schema() {
			// Columns named as the MediaStore.Audio.Media constants the local-song test fills in.
			return new String[] { "CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
					+ " duration INTEGER, _data TEXT, _display_name TEXT)" };
		}

		@Override
		protected String[] table(Uri uri) {
			// Every URI reads the audio table with no extra filter; FakeTableProvider still adds
			// an _id condition when the last path segment is all digits.
			return new String[] { "audio", null };
		}
	}

	@Test
	public void localSongsComeBeforeTheMusicSearch() throws Exception {
		// External storage is marked mounted and the provider registered under
		// MediaStore.AUTHORITY before the song is inserted and the app started, so the app's media
		// queries reach this table.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		ContentValues song = new ContentValues();
		song.put(Media.TITLE, "茉莉花");
		song.put(Media.ARTIST, "本地歌手");
		song.put(Media.ALBUM, "<unknown>");
		song.put(Media.DURATION, 200000);
		song.put(Media.DATA, "/sdcard/Music/molihua.mp3");
		song.put(Media.DISPLAY_NAME, "molihua.mp3");
		// The row goes through the content resolver into FakeMediaProvider, which must already be
		// registered at this point.
		mApp.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, song);
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "我想听茉莉花");
		List<String> screen = AppHarness.screen(activity);
		// The local artist must be shown and the artist of the music search must not, so a local
		// match takes the place of the search; the app must also have closed its cursor.
		assertTrue(screen.toString(), screen.contains("本地歌手"));
		assertFalse(screen.toString(), screen.contains("王五"));
		assertTrue(FakeMediaProvider.last.isClosed());
	}

	@Test
	public void stockQuotesOfTwoCodes() throws Exception {
		MainActivity activity = AppHarness.start();
		// A name first, then a bare code; both quotes must be on screen with their
		// exchange-prefixed codes. The figures agree with change over previous price: 0.3 / (10.50
		// − 0.3) = 2.94% and 0.3 / (12.10 + 0.3) = 2.42%.
		AppHarness.type(activity, "查一下浦发银行的股票");
		AppHarness.type(activity, "000001");
		List<String> screen = AppHarness.screen(activity);
		assertTrue(screen.toString(), screen.contains("浦发银行当前的股价是10.50元，上涨0.3元， 涨幅为2.94%"));
		assertTrue(screen.toString(), screen.contains("sh600000"));
		assertTrue(screen.toString(), screen.contains("平安示例当前的股价是12.10元，下跌0.3元， 跌幅为2.42%"));
		assertTrue(screen.toString(), screen.contains("sz000001"));
		// a quote slower than the app waits: the app says it found none, and only that
		TimeoutPreference.ASYNCTIMEOUT = 1;
		// ASYNCTIMEOUT is static and stays 1 for the rest of this test, so the repeated query
		// cannot be answered in time and only the not-found sentence is the last text.
		AppHarness.type(activity, "查一下浦发银行的股票");
		screen = AppHarness.screen(activity);
		assertEquals("暂时没有查询到浦发银行的信息", screen.get(screen.size() - 1));
	}

	@Test
	public void webSearchOpensItsUrl() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "搜索天气预报");
		Intent view = nextStarted();
		// A web search starts an ACTION_VIEW intent whose URL carries the asserted encoded
		// fragment.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().contains("%E5%A4%A9%E6%B0%94%E9%A2%84%E6%8A%A5"));
	}

	@Test
	public void flightOpensTheBookingPageWithTheAnswer() throws Exception {
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "明天北京到上海的机票");
		Intent view = nextStarted();
		// Both cities named: the booking URL carries them as startCity and destCity, and the app
		// also shows its answer line.
		assertTrue(view.getDataString(), view.getDataString().contains("startCity=%E5%8C%97%E4%BA%AC&destCity=%E4%B8%8A%E6%B5%B7"));
		assertTrue(AppHarness.screen(activity).contains("为您查询明天北京到上海的航班"));
		// The fix is set after start; a request naming only the destination must take the start
		// city from it, and the expected startCity value equals the one of the first query.
		AppHarness.setFix(39.984, 116.31);
		AppHarness.type(activity, "去广州的机票");
		view = nextStarted();
		assertTrue(view.getDataString(), view.getDataString().contains("startCity=%E5%8C%97%E4%BA%AC&destCity=%E5%B9%BF%E5%B7%9E"));
		// a train query that names neither station starts from the located city
		((ITalkService) AppHarness.talkService.onBind(null)).setProtocal("[{\"domain\":\"TRAIN\",\"semantic\":{\"intent\":{}}}]");
		// The injected TRAIN protocol has an empty intent, so no station is named; 1500 ms lets
		// the app handle it and start the booking page.
		AppHarness.settle(1500);
		view = nextStarted();
		// With no station given, startstation holds the same value the located city gave startCity
		// above.
		assertTrue(view.getDataString(), view.getDataString().contains("startstation=%E5%8C%97%E4%BA%AC&"));
	}

	/**
	 * Registers one launcher entry (ACTION_MAIN with CATEGORY_LAUNCHER) in the shadow package
	 * manager; calling it twice with one label yields two entries of that name, which the choice
	 * tests rely on.
	 */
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
		// Installed before start so the app's list of launchable apps includes it.
		install("计算器", "com.example.calculator");
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "打开计算器");
		Intent launch = nextStarted();
		assertEquals("com.example.calculator", launch.getComponent().getPackageName());
		// Asking to exit the app must make the app end that package in the background, which the
		// shadow ActivityManager records.
		AppHarness.type(activity, "退出计算器");
		ActivityManager manager = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.example.calculator", shadowOf(manager).getBackgroundPackage());

		AppHarness.type(activity, "打开录音机");
		// No entry has that label, so nothing is started and the not-found sentence is last on
		// screen.
		assertNull(nextStarted());
		List<String> screen = AppHarness.screen(activity);
		assertEquals("没有找到应用录音机", screen.get(screen.size() - 1));

		// installed while the app runs: found by sound once the app has taken it in
		install("录音机", "com.example.recorder");
		// The PACKAGE_ADDED broadcast with a package: URI tells the running app about the new
		// entry; 14000 ms gives it time to take the entry in.
		mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.recorder")));
		AppHarness.settle(14000);
		// The typed name differs from the label 录音机 in its last character, so an exact text match
		// is not what finds it.
		AppHarness.type(activity, "打开录音鸡");
		assertEquals("com.example.recorder", nextStarted().getComponent().getPackageName());
	}

	@Test
	public void uninstallsTheAppPickedFromSeveral() throws Exception {
		install("音乐", "com.example.music.one");
		install("音乐", "com.example.music.two");
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "卸载音乐");
		// Two entries share the label, so the app asks which one to remove.
		assertTrue(AppHarness.screen(activity).contains("请选择要卸载的应用"));
		// tapLast takes the last matching text; the test expects that row to be the second
		// installed package.
		tapLast(activity, "音乐");
		Intent delete = nextStarted();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("com.example.music.two", delete.getData().getSchemeSpecificPart());
		// Only one activity, the ACTION_DELETE, is started.
		assertNull(nextStarted());
		List<String> screen = AppHarness.screen(activity);
		assertEquals("正在为您卸载应用音乐", screen.get(screen.size() - 1));
	}

	@Test
	public void chatOrAPlaceOutsideTheListAsksAgainAndTheAppSaidByItsPlaceIsOpened() throws Exception {
		install("音乐", "com.example.music.one");
		install("音乐", "com.example.music.two");
		install("淘宝", "com.example.tb.one");
		install("淘宝", "com.example.tb.two");
		MainActivity activity = AppHarness.start();
		AppHarness.type(activity, "打开音乐");
		// A chat reply while the choice is open is not taken as a choice; the app asks for the
		// number again.
		AppHarness.type(activity, "你好");
		assertTrue(AppHarness.screen(activity).contains("请正确选择应用的序号"));
		// The third item lies outside the two-item list, so it too cannot be chosen; the first is
		// then opened.
		AppHarness.type(activity, "第三个");
		AppHarness.type(activity, "第一个");
		assertEquals("com.example.music.one", nextStarted().getComponent().getPackageName());
		// A second choice session works on its own list: 第一个 now means the first 淘宝 entry.
		AppHarness.type(activity, "打开淘宝");
		AppHarness.type(activity, "第一个");
		assertEquals("com.example.tb.one", nextStarted().getComponent().getPackageName());
	}

	/**
	 * Walks the session container breadth first and keeps overwriting found, so the last matching
	 * text view in that order wins; if none matches, the test fails at the climb below.
	 */
	private static void tapLast(MainActivity activity, String text) {
		android.view.View found = null;
		java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
		todo.add(activity.findViewById(R.id.sessionContainer));
		while (!todo.isEmpty()) {
			android.view.View v = todo.poll();
			if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
				found = v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					todo.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		// The text view is usually not clickable itself; the climb goes up to the nearest
		// clickable ancestor, such as the list row holding it.
		while (!found.isClickable()) {
			found = (android.view.View) found.getParent();
		}
		found.performClick();
		// 1500 ms lets the click's handling run and any activity start before the caller checks.
		AppHarness.settle(1500);
	}
}
