package cn.gardario.ishuoshuo.util;

import android.content.Context;

import cn.gardario.ishuoshuo.R;

import java.util.Calendar;

/**
 * Date helpers shared by the memo screens and the TV programme list.
 */
public class Util {
	/**
	 * The day said relative to today ("（明天）") for two days either side of today, shown beside
	 * the date; other days give "".
	 */
	public static String getReadableDateTime(Context context, Calendar calendar) {
		switch (daysOfTwo(Calendar.getInstance(), calendar)) {
		case -2:
			return context.getString(R.string.readable_time_day_before_yesterday);
		case -1:
			return context.getString(R.string.readable_time_yesterday);
		case 0:
			return context.getString(R.string.readable_time_today);
		case 1:
			return context.getString(R.string.readable_time_tomorrow);
		case 2:
			return context.getString(R.string.readable_time_day_after_tomorrow);
		default:
			return "";
		}
	}

	/**
	 * Calendar days from the day of "from" to the day of "to": yesterday gives -1, tomorrow 1;
	 * the time of day does not count.
	 */
	public static int daysOfTwo(Calendar from, Calendar to) {
		Calendar start = startOfDay(from);
		Calendar end = startOfDay(to);
		// rounded, so a day with a daylight-saving change still counts as one
		return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
	}

	private static Calendar startOfDay(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
