/*
 * Drives the app as a user would for position, route and place questions, typing each line through
 * AppHarness after setting a location fix. It reads the texts the session adds and taps the card
 * buttons. The geo: link or route intent that a tap starts is then checked. The helpers answer,
 * shown, sortBy and openMap all work on the views under sessionContainer. The location vendor is a
 * static setting, so it is restored after each test.
 */
package cn.gardario.vui.session.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import cn.gardario.ishuoshuo.AppHarness;
import cn.gardario.ishuoshuo.MainActivity;
import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.baidu.RouteOverlayActivity;
import cn.gardario.preference.LocationPreference;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;

/** Position, route and place search, typed as a user would, with a location fix near 中关村 in 北京. */
@RunWith(RobolectricTestRunner.class)
public class PositionRoutePlaceTest {

	/**
	 * The fix the tests set before starting. The expected geo: links and city answers are derived
	 * from it.
	 */
	private static final double FIX_LAT = 39.9840, FIX_LNG = 116.3100;

	private static MainActivity startWithFix() throws Exception {
		AppHarness.setFix(FIX_LAT, FIX_LNG);
		return AppHarness.start();
	}

	/** The texts the last session added (after the last echo of the typed line). */
	private static List<String> answer(MainActivity activity, String line) {
		AppHarness.type(activity, line);
		List<String> screen = AppHarness.screen(activity);
		// lastIndexOf finds the latest echo of the typed line. If the line is not on screen it
		// returns -1, and the whole screen is returned.
		return new ArrayList<String>(screen.subList(screen.lastIndexOf(line) + 1, screen.size()));
	}

	/**
	 * Lists, in screen order, each name that a text starts with. A text starting with two names
	 * adds both, and a name shown on two texts is listed twice.
	 */
	private static List<String> shown(List<String> texts, String... names) {
		List<String> order = new ArrayList<String>();
		for (String t : texts) {
			for (String n : names) {
				if (t.startsWith(n)) {
					order.add(n);
				}
			}
		}
		return order;
	}

	/** Opens the sort list of the shown places and picks the order with that title. */
	private static void sortBy(MainActivity activity, String title) {
		View container = activity.findViewById(R.id.sessionContainer);
		container.findViewById(R.id.textViewPoiSort).performClick();
		ViewGroup sorts = (ViewGroup) container.findViewById(R.id.frarmeLayoutPoiListSort);
		// Every entry whose texts contain the title is clicked, since the loop does not stop at
		// the first. The settle afterwards lets the re-sorted list be drawn.
		for (int i = 0; i < sorts.getChildCount(); i++) {
			if (AppHarness.texts(sorts.getChildAt(i)).contains(title)) {
				sorts.getChildAt(i).performClick();
			}
		}
		AppHarness.settle(1500);
	}

	@After
	public void restoreVendor() {
		// The last test switches the static vendor to SYSTEM. Without this reset the following
		// tests would run on the wrong vendor.
		LocationPreference.LOCATION_VENDOR = "BAIDU";
	}

	/** Taps the last "open map" of the screen and gives the geo: link it opens. */
	private static String openMap(MainActivity activity) {
		List<View> buttons = new ArrayList<View>();
		collect(activity.findViewById(R.id.sessionContainer), buttons);
		// The newest card's button comes last in depth-first order, so the latest answer's map is
		// opened. With no button at all, get(-1) throws.
		buttons.get(buttons.size() - 1).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	private static void collect(View view, List<View> out) {
		// A matching view is collected without being searched further, so a button nested inside
		// another one would not be counted.
		if (view.getId() == R.id.linearLayoutOpenMap) {
			out.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void whereAmIAnswersTheCityOfTheFixAndANamedPlaceIsSearched() throws Exception {
		MainActivity activity = startWithFix();
		List<String> texts = answer(activity, "我在哪里");
		assertTrue(texts.toString(), texts.contains("为您定位到北京当前位置"));
		String geo = openMap(activity);
		// The link carries the fix itself. The prefix 39.984,116.31 is the fix written without its
		// trailing zeros.
		assertTrue(geo, geo.startsWith("geo:39.984,116.31?"));
		answer(activity, "天安门在哪里");
		geo = openMap(activity);
		assertTrue(geo, geo.startsWith("geo:39.9087,116.3975?"));
	}

	@Test
	public void routeBetweenTwoNamedPlacesOpensTheMapWithTheRoute() throws Exception {
		MainActivity activity = startWithFix();
		List<String> texts = answer(activity, "从天安门到北京西站怎么走");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("天安门", "北京西站")));
		// findViewWithTag returns the first match under the container. That is enough here,
		// because only one route card exists yet.
		activity.findViewById(R.id.sessionContainer).findViewWithTag("driving").performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RouteOverlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("39.9087", intent.getStringExtra(RouteOverlayActivity.TAG_FROM_LAT));
		assertEquals("39.8946", intent.getStringExtra(RouteOverlayActivity.TAG_TO_LAT));
		RouteOverlayActivity map = Robolectric.buildActivity(RouteOverlayActivity.class, intent).setup().get();
		AppHarness.settle(200);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		assertEquals(1, mapView.getOverlays().size());
		// The span in millionths of a degree between 天安门 and 北京西站 is 39908700 - 39894600 = 14100,
		// with a tolerance of 2.
		assertEquals(39908700 - 39894600, ((RouteOverlay) mapView.getOverlays().get(0)).getLatSpanE6(), 2);
		answer(activity, "去天安门怎么走");
		// The first child of sessionContainer holds the cards. Its last child is the newest card,
		// so the second route's transit button is tapped, not the first card's.
		ViewGroup cards = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sessionContainer)).getChildAt(0);
		cards.getChildAt(cards.getChildCount() - 1).findViewWithTag("transit").performClick();
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("transit", intent.getStringExtra(RouteOverlayActivity.TAG_MODE));
	}

	@Test
	public void restaurantsNearbyAreSortedByDistanceAndResortedByRating() throws Exception {
		MainActivity activity = startWithFix();
		List<String> texts = answer(activity, "附近的餐厅");
		// Nearby results come sorted by distance. Sorting by 星级 then reorders the same three
		// places.
		assertEquals(Arrays.asList("川味小厨", "老北京面馆", "老街火锅"), shown(texts, "川味小厨", "老北京面馆", "老街火锅"));
		sortBy(activity, "星级");
		List<String> screen = AppHarness.screen(activity);
		assertEquals(Arrays.asList("老北京面馆", "老街火锅", "川味小厨"), shown(screen, "川味小厨", "老北京面馆", "老街火锅"));
	}

	@Test
	public void placesTheDataDoesNotKnowGetTheNotFoundAnswers() throws Exception {
		MainActivity activity = startWithFix();
		assertTrue(answer(activity, "火星基地在哪里").contains("没有帮你定位到具体位置"));
		assertTrue(answer(activity, "从天安门到火星基地怎么走").contains("没有帮你定位到具体位置"));
		assertTrue(answer(activity, "附近的游泳馆").contains("没有找到任何商铺信息"));
	}

	@Test
	public void searchesInANamedCityByBaiduAndDianPing() throws Exception {
		MainActivity activity = startWithFix();
		List<String> texts = answer(activity, "北京的餐厅");
		assertEquals(Arrays.asList("老街火锅", "川味小厨", "老北京面馆", "胡同人家饭庄"),
				shown(texts, "老街火锅", "川味小厨", "老北京面馆", "胡同人家饭庄"));
		sortBy(activity, "星级");
		assertEquals(Arrays.asList("老北京面馆", "老街火锅", "胡同人家饭庄", "川味小厨"),
				shown(AppHarness.screen(activity), "老街火锅", "川味小厨", "老北京面馆", "胡同人家饭庄"));
		texts = answer(activity, "点评上找上海黄浦区的餐厅");
		// The 点评 search in 上海黄浦区 shows only 弄堂小馆 of these names, and no text may read -1m.
		assertEquals(Arrays.asList("弄堂小馆"), shown(texts, "弄堂小馆", "浦江火锅", "老街火锅"));
		assertFalse(texts.toString(), texts.contains("-1m"));
	}

	@Test
	public void withoutAFixOrThroughTheSystemLocationManager() throws Exception {
		MainActivity activity = AppHarness.start();
		// With no fix set, the position question gets the not-found answer.
		assertTrue(answer(activity, "我在哪里").contains("没有帮你定位到具体位置"));
		LocationPreference.LOCATION_VENDOR = "SYSTEM";
		AppHarness.type(activity, "我在哪里");
		// Under SYSTEM the request is typed before any fix exists. The answer must arrive once the
		// fix comes, and after settling it is the second-to-last text.
		AppHarness.setFix(FIX_LAT, FIX_LNG);
		AppHarness.settle(1500);
		List<String> screen = AppHarness.screen(activity);
		assertEquals("为您定位到北京当前位置", screen.get(screen.size() - 2));
		// a search that the next request ended does not answer a later fix
		AppHarness.type(activity, "我在哪里");
		AppHarness.type(activity, "今天北京天气怎么样");
		AppHarness.setFix(FIX_LAT, FIX_LNG);
		AppHarness.settle(1500);
		assertEquals(1, Collections.frequency(AppHarness.screen(activity), "为您定位到北京当前位置"));
	}
}
