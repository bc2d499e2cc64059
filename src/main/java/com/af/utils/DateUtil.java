/*
 * Date helpers built on SimpleDateFormat with the default locale and time zone. A fresh formatter
 * is made on every call, so no formatter instance is shared between threads. Parsing passes a
 * ParsePosition, so text that does not fit returns null instead of throwing.
 */
package com.af.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final String SHORT = "yyyy-MM-dd";
	private static final String LONG = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1, so it maps to index 0.
	 */
	private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/** Parses "yyyy-MM-dd HH:mm:ss", else "yyyy-MM-dd" (which also takes "yyyy-M-d"); null if neither fits. */
	private static Date parse(String s) {
		// Parsing reads a prefix and ignores trailing text. A date with hours and minutes but no
		// seconds fails LONG and then parses as SHORT, keeping only the day at midnight.
		Date d = new SimpleDateFormat(LONG).parse(s, new ParsePosition(0));
		return d != null ? d : new SimpleDateFormat(SHORT).parse(s, new ParsePosition(0));
	}

	public static String getCurYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/** "yyyy-MM-dd" to a Date. */
	public static Date strToDate(String s) {
		// Trailing text such as a time is ignored, and the result is null when the text does not
		// start with a date.
		return new SimpleDateFormat(SHORT).parse(s, new ParsePosition(0));
	}

	/** The same day at 00:00:00.000. */
	public static Date zeroTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date nextDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar carries the change into months and years, and a negative count moves backwards.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** "yyyy-MM-dd". */
	public static String getStringDateShort(Date date) {
		return new SimpleDateFormat(SHORT).format(date);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getStringDateShort() {
		return getStringDateShort(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public static String dateToStrLong(Date date) {
		return new SimpleDateFormat(LONG).format(date);
	}

	/** "星期一" .. "星期日" for a "yyyy-MM-dd" date. */
	public static String getWeek(String dateStr) {
		Calendar c = Calendar.getInstance();
		c.setTime(strToDate(dateStr));
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Today as "yyyy-MM-dd". */
	public static String getNowDateString() {
		return getStringDateShort();
	}

	/** Hours from the first date to the second (negative when the second is earlier). */
	public static float getTwoDateBetwenHours(String date1, String date2) {
		// There are 3600000 ms in an hour. The float keeps the fraction, so two times 90 minutes
		// apart give 1.5.
		return (parse(date2).getTime() - parse(date1).getTime()) / 3600000f;
	}

	/** true when the first date-time is later than the second. */
	public static boolean compare1DateGraterThan2Date(String date1, String date2) {
		return parse(date1).after(parse(date2));
	}

	/** true when the first day is later than the second; takes "yyyy-M-d" as well as "yyyy-MM-dd". */
	public static boolean compare1DayGraterThan2Day(String day1, String day2) {
		// Both sides are moved to midnight first, so two times on the same day compare as not
		// later.
		return zeroTime(parse(day1)).after(zeroTime(parse(day2)));
	}
}
