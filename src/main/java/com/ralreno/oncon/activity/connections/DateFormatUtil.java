package com.ralreno.oncon.activity.connections;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	/** A new SimpleDateFormat per call, since instances are not thread-safe. */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
