/*
 * Date texts used by the screens: a day as "yyyy-MM-dd", a moment as "yyyy-MM-dd HH:mm" (both
 * zero-padded, so they compare correctly as text), the next seven days for the delivery time
 * picker, and a server time cut down to its day.
 */
package com.meldarex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * The day of a time in milliseconds, as "yyyy-MM-dd".
	 */
	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm", the form the time picker builds.
	 */
	public static String getDateToStrings(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Today and the six days after it, each as "yyyy-MM-dd-周X"; the time picker strips the
	 * "-周X" part again.
	 */
	public static List<String> getSevendateweek() {
		List<String> days = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			days.add(format.format(calendar.getTime()) + "-" + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * The day of a server time such as "2016-05-03 10:20:00", as "yyyy-MM-dd". Text that does not
	 * start with a date comes back unchanged, and null becomes "".
	 */
	public static String changeTime(String time) {
		if (time == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			// parse reads the leading date and ignores the rest of the text.
			return format.format(format.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
