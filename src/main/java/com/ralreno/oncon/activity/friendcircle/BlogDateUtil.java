/*
 * Turns millisecond times into date labels in the device's default time zone, with the year, month
 * and day words taken from string resources.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;

import com.ralreno.oncon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 动态按日期分组的键
 */
public class BlogDateUtil {

	/** 动态的发表时间: 当天的为 "HH:mm", 更早的为日期加 "HH:mm", 如 "2024年3月5日 09:30" */
	public static String formatTime(Context context, long time) {
		String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		// Same calendar day means the same year and day of year, so yesterday at 23:59 already
		// gets the date prefix.
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return clock;
		}
		return getDateKey(context, time) + " " + clock;
	}

	/** 毫秒时间所在的日期, 如 "2024年3月5日" */
	public static String getDateKey(Context context, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Calendar months start at 0, hence the +1. Numbers are not zero-padded, so March 5 gives
		// 3 and 5.
		return c.get(Calendar.YEAR) + context.getString(R.string.fc_message_year)
				+ (c.get(Calendar.MONTH) + 1) + context.getString(R.string.fc_message_month)
				+ c.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.fc_message_day);
	}
}
