/*
 * Holds a date and time for a wheel picker as year, month (1 to 12), day, 24-hour hour and minute,
 * taken in the default time zone from epoch milliseconds or from a Calendar. A zero millisecond
 * value instead marks the instance as having no range and leaves every field at 0.
 */
package com.fennovel.app.yunche.view.pickerview.data;

import java.util.Calendar;

public class WheelCalendar {
	private boolean noRange;
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;

	public WheelCalendar(long millseconds){
		initData(millseconds);
	}

	public WheelCalendar(Calendar calendar){
		initData(calendar);
	}

	private void initData(long millseconds) {
		// Zero is the "no range" marker; the fields are skipped and stay 0.
		if (millseconds == 0) {
			noRange = true;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTimeInMillis(millseconds);
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January reads 0 and is stored as 1.
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

	}

	/**
	 * This path never sets noRange, so it stays false.
	 */
	private void initData(Calendar calendar) {
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}

	public boolean isNoRange(){
		return noRange;
	}
}
