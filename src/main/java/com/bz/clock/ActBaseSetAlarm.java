package com.bz.clock;

import android.widget.TextView;

import com.bz.clock.view.wheelview.WheelView;

import java.util.Calendar;

/**
 * Date and time wheels shared by ActSetAlarm and ActSetOtherAlarm. The values are two-digit
 * strings, so RDA and RTI are built as "yyyyMMdd" and "HHmm".
 */
public class ActBaseSetAlarm extends ActBase {
	protected WheelView clock_year, clock_month, clock_day, clock_hours, clock_minute;
	protected TextView tv_year, tv_month, tv_day, tv_title;
	// 年份从2013开始
	protected String[] years, months, days, hours, minutes;

	/**
	 * Fills the wheels and turns them to the current date and time.
	 */
	protected void setadapter() {
		Calendar c = Calendar.getInstance();
		// Years run from 2013 to ten years past the current one, so a year's wheel index is year -
		// 2013.
		years = values(2013, c.get(Calendar.YEAR) + 10);
		months = values(1, 12);
		days = values(1, 31);
		hours = values(0, 23);
		minutes = values(0, 59);
		fill(clock_year, years, c.get(Calendar.YEAR) - 2013);
		// Calendar.MONTH is zero-based, so it is already the index of its "MM" string (0 is "01").
		fill(clock_month, months, c.get(Calendar.MONTH));
		// The day wheel always has 31 entries, whatever the month; the index is day - 1.
		fill(clock_day, days, c.get(Calendar.DATE) - 1);
		fill(clock_hours, hours, c.get(Calendar.HOUR_OF_DAY));
		fill(clock_minute, minutes, c.get(Calendar.MINUTE));
	}

	private static String[] values(int from, int to) {
		String[] values = new String[to - from + 1];
		for (int i = 0; i < values.length; i++) {
			// Pads to two digits, e.g. 7 becomes "07".
			values[i] = String.format("%02d", from + i);
		}
		return values;
	}

	private static void fill(WheelView wheel, String[] values, int current) {
		wheel.setMinValue(0);
		wheel.setMaxValue(values.length - 1);
		wheel.setDisplayedValues(values);
		wheel.setCurrentItem(current);
	}
}
