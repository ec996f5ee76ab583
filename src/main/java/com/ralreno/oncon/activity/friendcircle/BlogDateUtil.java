package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;

import com.ralreno.oncon.R;

import java.util.Calendar;

/**
 * 动态按日期分组的键
 */
public class BlogDateUtil {

	/** 毫秒时间所在的日期, 如 "2024年3月5日" */
	public static String getDateKey(Context context, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) + context.getString(R.string.fc_message_year)
				+ (c.get(Calendar.MONTH) + 1) + context.getString(R.string.fc_message_month)
				+ c.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.fc_message_day);
	}
}
