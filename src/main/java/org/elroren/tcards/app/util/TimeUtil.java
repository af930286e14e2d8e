package org.elroren.tcards.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

	/**
	 * Parses date with pattern into epoch millis; 0 when it does not parse.
	 */
	public static long StringToDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Formats epoch millis given as a string with pattern; "" when millis is not a number.
	 */
	public static String convertDateTime(String millis, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * Display text for a moment: 刚刚 within a minute, N分钟前 within an hour, HH:mm today, MM-dd
	 * HH:mm this year, yyyy-MM-dd before.
	 */
	public static String castLastDate(long millis) {
		long diff = System.currentTimeMillis() - millis;
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
	}
}
