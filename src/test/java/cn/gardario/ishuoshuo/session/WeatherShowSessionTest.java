/*
 * Checks that WeatherShowSession.getWeatherImage picks a big weather drawable from forecast text.
 * 小雨转多云 gives light rain, 大暴雨 gives the big rainstorm image, and an unknown word falls back to
 * sunny.
 */
package cn.gardario.ishuoshuo.session;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.gardario.ishuoshuo.R;

@RunWith(RobolectricTestRunner.class)
public class WeatherShowSessionTest {

	@Test
	public void weatherPictureFollowsTheFirstAndLongestWord() {
		assertEquals(R.drawable.ic_weather_light_rain_big, WeatherShowSession.getWeatherImage("小雨转多云"));
		assertEquals(R.drawable.ic_weather_big_rainstorm_big, WeatherShowSession.getWeatherImage("大暴雨"));
		assertEquals(R.drawable.ic_weather_sunny_big, WeatherShowSession.getWeatherImage("未知"));
	}
}
