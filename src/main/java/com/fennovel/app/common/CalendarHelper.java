/*
 * Static date helpers for the current year, month and day, the days in a month, the weekday of a
 * date, the formatted current time, normalising a date string, a day of the previous week, and
 * English month names. Each method reassigns the shared static calendar, dateFormat or date fields
 * before it reads them. The singleton from getInstance carries no state of its own, and every
 * helper is static.
 */
package com.fennovel.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {
	/**
	 * These patterns are public and not final; the methods read them at call time, so a change
	 * takes effect on the next call.
	 */
	public static String CURRENTDATEFORMATER = "yyyy年MM月dd日 HH:mm:ss";
	public static String DATEFORMATER = "yyyy-MM-dd";
	public static String MONTHFORMATER = "yyyy-MM";
	/***当前时间 */
	public static final String CURRENTTIMEFORMAT = "yyyy-MM-dd";

	private static Date date;
	private static SimpleDateFormat dateFormat;
	private static Calendar calendar;

	private static CalendarHelper calendarHelper;

	private CalendarHelper() {
	}

	/**
	 * Builds the instance on the first call; the static helpers do not need it.
	 */
	public static CalendarHelper getInstance() {
		if (calendarHelper == null) {
			synchronized (CalendarHelper.class) {
				if (calendarHelper == null) {
					calendarHelper = new CalendarHelper();
				}
			}
		}
		return calendarHelper;
	}

	/**
	 * 获得当前年
	 */
	public static int getCurrentYear() {
		calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 获得当前月份
	 */
	public static int getCurrentMonth() {
		calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so the +1 gives 1 for January up to 12.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 获得当前天
	 */
	public static int getCurrentDay() {
		calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取月份的天数
	 */
	public static int getDaysofMonth(int year, int month) {
		calendar = Calendar.getInstance();
		// Parses "year-month" to the first day of that month, then getActualMaximum gives the
		// month's length; month 2 of a leap year, for example, gives 29.
		dateFormat = new SimpleDateFormat(MONTHFORMATER);
		try {
			date = dateFormat.parse(year + "-" + month);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获得指定日期的星期
	 */
	public static int getDayofWeek(int year, int month, int day) {
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(DATEFORMATER);
		try {
			date = dateFormat.parse(year + "-" + month + "-" + day);
		} catch (ParseException e) {

		}
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives 0 for Sunday
		// up to 6.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 获取当前时间
	 */
	public static String getCurrentDate() {
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(CURRENTDATEFORMATER);
		date = calendar.getTime();
		return dateFormat.format(date);
	}

	/**
	 * 根据格式获取当前时间
	 */
	public static String getCurrentDate(String format) {
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat(format);
		date = calendar.getTime();
		return dateFormat.format(date);
	}

	/**
	 * 设置时间格式2017-2-2
	 */
	public static String getDateString(String date) {
		calendar = Calendar.getInstance();
		// Parsing and formatting with the same single-letter pattern drops leading zeros, so a
		// month of 05 comes back as 5; on a parse failure the input is returned unchanged.
		dateFormat = new SimpleDateFormat("yyyy-M-d");
		try {
			CalendarHelper.date = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
		return dateFormat.format(CalendarHelper.date);
	}

	/**
	 *
	 * 获取上周指定的某天
	 */
	public static String getLastweekDay(int weekDay) {
		// weekDay uses 0 for Sunday to 6 for Saturday, the same as currentWeekday below; any other
		// value throws.
		if (weekDay > 6 || weekDay < 0) {
			throw new IllegalArgumentException("参数必须是0~6之间");
		}
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendar = Calendar.getInstance();
		// 这里一周老外是从周日开始
		int currentWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// 24*60*60*1000 = 86,400,000 fits in an int; multiplying it by the long values below keeps
		// the day offsets in long arithmetic.
		long oneDayTimeMillis = 24 * 60 * 60 * 1000;
		long sevenDayTimeMillis = 7 * oneDayTimeMillis;
		long currentTimeMillis = System.currentTimeMillis();
		// 计算公式：当前周某天的时间 减去 currentWeekDay天 减去 一周 加上 weekDay天
		long lastXWeekDayTimeMillis;
		// weekDay 0 steps back only to this week's Sunday. Otherwise, from a Wednesday
		// (currentWeekday 3) with weekDay 1, it steps back 3 days to Sunday and 6 more, landing on
		// the Monday nine days earlier.
		if (weekDay == 0) {
			lastXWeekDayTimeMillis = currentTimeMillis - currentWeekday * oneDayTimeMillis;
		} else {
			lastXWeekDayTimeMillis = currentTimeMillis - currentWeekday * oneDayTimeMillis
					- (sevenDayTimeMillis - weekDay * oneDayTimeMillis);
		}
		date = new Date(lastXWeekDayTimeMillis);
		return dateFormat.format(date);
	}

	/**
	 * 月份数字转英文月份名
	 */
	public static String matchingEng(boolean isAll, String month) {
		// month must be an unpadded "1" to "12": "01" or "13" returns null, and a null month
		// throws NullPointerException from the string switch.
		if (isAll) {
			switch (month) {
			case "1":
				return "January";
			case "2":
				return "February";
			case "3":
				return "March";
			case "4":
				return "April";
			case "5":
				return "May";
			case "6":
				return "June";
			case "7":
				return "July";
			case "8":
				return "August";
			case "9":
				return "September";
			case "10":
				return "October";
			case "11":
				return "November";
			case "12":
				return "December";
			default:
				return null;
			}
		} else {
			// Three-letter forms; "5" gives May in both branches.
			switch (month) {
			case "1":
				return "Jan";
			case "2":
				return "Feb";
			case "3":
				return "Mar";
			case "4":
				return "Apr";
			case "5":
				return "May";
			case "6":
				return "Jun";
			case "7":
				return "Jul";
			case "8":
				return "Aug";
			case "9":
				return "Sep";
			case "10":
				return "Oct";
			case "11":
				return "Nov";
			case "12":
				return "Dec";
			default:
				return null;
			}
		}

	}

}
