/*
 * Builds a weather card from the result's list of days and speaks an answer. putProtocol takes the
 * first entry as today, makes up an answer from it when the reply has none, and speaks before
 * checking that today exists, so a reply without days still speaks. Today fills the large section;
 * OTHER_DAY_VIEWS maps the next four entries onto four small rows and hides rows whose day is
 * absent. getWeatherImage maps a weather title to a drawable through the parallel WEATHER_TITLES
 * and WEATHER_IMAGES arrays.
 */
package cn.gardario.ishuoshuo.session;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardario.ishuoshuo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Weather: result {cityName, weatherDays:[{year, month, day, dayOfWeek, currentTemperature,
 * highestTemperature, lowestTemperature, wind, imageTitleOfDay, imageTitleOfNight, ...}]}. The
 * first day is shown in full, the next four in short.
 */
public class WeatherShowSession extends CommBaseSession {

	/**
	 * Weather words in imageTitleOfDay and their pictures. Longer words come first, so that
	 * "大暴雨" is not taken for "暴雨".
	 */
	private static final String[] WEATHER_TITLES = { "特大暴雨", "大暴雨", "强沙尘暴", "雷阵雨", "雨夹雪", "沙尘暴",
			"暴雨", "大雨", "中雨", "小雨", "阵雨", "冻雨", "冰雹", "暴雪", "大雪", "中雪", "小雪", "阵雪", "扬沙",
			"浮尘", "多云", "雾", "霾", "阴", "晴" };
	/**
	 * Parallel to WEATHER_TITLES: entry i is the picture for title i, so both arrays must keep the
	 * same length and order.
	 */
	private static final int[] WEATHER_IMAGES = { R.drawable.ic_weather_super_rainstorm_big,
			R.drawable.ic_weather_big_rainstorm_big, R.drawable.ic_weather_strong_sandstorm_big,
			R.drawable.ic_weather_thunder_rain_big, R.drawable.ic_weather_sleety_big,
			R.drawable.ic_weather_sandstorm_big, R.drawable.ic_weather_rainstorm_big,
			R.drawable.ic_weather_heavy_rain_big, R.drawable.ic_weather_moderate_rain_big,
			R.drawable.ic_weather_light_rain_big, R.drawable.ic_weather_shower_big,
			R.drawable.ic_weather_icerain_big, R.drawable.ic_weather_hail_big,
			R.drawable.ic_weather_blizzard_big, R.drawable.ic_weather_heavy_snow_big,
			R.drawable.ic_weather_moderate_snow_big, R.drawable.ic_weather_light_snow_big,
			R.drawable.ic_weather_snow_shower_big, R.drawable.ic_weather_dustblow_big,
			R.drawable.ic_weather_dust_big, R.drawable.ic_weather_cloudy_big, R.drawable.ic_weather_foggy_big,
			R.drawable.ic_weather_haze, R.drawable.ic_weather_overcast_big, R.drawable.ic_weather_sunny_big };

	/**
	 * One row per following day, each holding the ids of its date text, picture, temperature text
	 * and weather text in that order; row i shows weatherDays[i + 1].
	 */
	private static final int[][] OTHER_DAY_VIEWS = {
			{ R.id.textViewWeatherSecondDayDatetime, R.id.imageViewWeatherSecondDayWeather,
					R.id.textViewWeatherSecondDayTemperature, R.id.textViewWeatherSecondDayWeather },
			{ R.id.textViewWeatherThirdDayDatetime, R.id.imageViewWeatherThirdDayWeather,
					R.id.textViewWeatherThirdDayTemperature, R.id.textViewWeatherThirdDayWeather },
			{ R.id.textViewWeatherFouthDayDatetime, R.id.imageViewWeatherFouthDayWeather,
					R.id.textViewWeatherFouthDayTemperature, R.id.textViewWeatherFouthDayWeather },
			{ R.id.textViewWeatherFifthDayDatetime, R.id.imageViewWeatherFifthDayWeather,
					R.id.textViewWeatherFifthDayTemperature, R.id.textViewWeatherFifthDayWeather } };

	public WeatherShowSession(Context context, Handler sessionManagerHandler) {
		super(context, sessionManagerHandler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
		JSONArray days = getJsonArray(mResultObject, "weatherDays");
		JSONObject today = getJSONObject(days, 0);
		String cityName = getJsonValue(mResultObject, "cityName");
		// The located-city reply carries no answer, so one is made from the first day.
		if (mAnswer.equals("") && today != null) {
			// With cityName "北京", title "晴", low "-3" and high "5" this gives "北京晴，-3~5".
			mAnswer = cityName + getJsonValue(today, "imageTitleOfDay") + "，" + getTemperature(today);
			addSessionAnswerText(mAnswer);
		}
		playTTS(mAnswer);
		// Without a first day there is nothing to draw, so only the spoken answer is left.
		if (today == null) {
			return;
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.weather_content_view, null);
		setText(view, R.id.textViewWeatherCity, cityName);
		// The day's year, month and day fields, joined by "-".
		setText(view, R.id.textViewWeatherUpdateTime, getJsonValue(today, "year") + "-"
				+ getJsonValue(today, "month") + "-" + getJsonValue(today, "day"));
		setText(view, R.id.textViewWeatherFirstDayDate, getJsonValue(today, "dayOfWeek"));
		setText(view, R.id.textViewWeatherFirstDayTemperature, getJsonValue(today, "currentTemperature"));
		setText(view, R.id.textViewWeatherFirstDayMaxTemperature, getJsonValue(today, "highestTemperature"));
		setText(view, R.id.textViewWeatherFirstDayMinTemperature, getJsonValue(today, "lowestTemperature"));
		setText(view, R.id.textViewWeatherFirstDayWeather, getJsonValue(today, "imageTitleOfDay"));
		setText(view, R.id.textViewWeatherFirstDayWind, getJsonValue(today, "wind"));
		((ImageView) view.findViewById(R.id.imageViewWeatherFirstDay)).setImageResource(getWeatherImage(getJsonValue(
				today, "imageTitleOfDay")));

		// With only two days in the list, i = 0 shows day two and rows 1 to 3 are hidden.
		for (int i = 0; i < OTHER_DAY_VIEWS.length; i++) {
			JSONObject day = getJSONObject(days, i + 1);
			int[] ids = OTHER_DAY_VIEWS[i];
			if (day == null) {
				view.findViewById(ids[0]).setVisibility(View.GONE);
				view.findViewById(ids[1]).setVisibility(View.GONE);
				view.findViewById(ids[2]).setVisibility(View.GONE);
				view.findViewById(ids[3]).setVisibility(View.GONE);
				continue;
			}
			String title = getJsonValue(day, "imageTitleOfDay");
			setText(view, ids[0], getJsonValue(day, "dayOfWeek"));
			((ImageView) view.findViewById(ids[1])).setImageResource(getWeatherImage(title));
			setText(view, ids[2], getTemperature(day));
			setText(view, ids[3], title);
		}
		addSessionView(view);
	}

	private static String getTemperature(JSONObject day) {
		// Low before high, joined by "~": low "12" and high "20" give "12~20".
		return getJsonValue(day, "lowestTemperature") + "~" + getJsonValue(day, "highestTemperature");
	}

	private static void setText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/**
	 * "小雨转多云" takes the picture of its first word; an unknown title shows the sunny one.
	 */
	static int getWeatherImage(String title) {
		// best is the array index of the chosen title and bestIndex where that title starts in the
		// text; -1 means nothing has matched yet.
		int best = -1;
		int bestIndex = Integer.MAX_VALUE;
		for (int i = 0; i < WEATHER_TITLES.length; i++) {
			int index = title.indexOf(WEATHER_TITLES[i]);
			// Strict less-than keeps the earliest position, and at an equal position the entry
			// listed first, which is the longer word. In "特大暴雨", "特大暴雨" starts at 0 while "大暴雨"
			// starts at 1 and "暴雨" at 2, so the first one wins.
			if (index >= 0 && index < bestIndex) {
				bestIndex = index;
				best = i;
			}
		}
		return best < 0 ? R.drawable.ic_weather_sunny_big : WEATHER_IMAGES[best];
	}
}
