/*
 * Converts between millisecond times and text. Each call builds a fresh SimpleDateFormat in the US
 * locale, so no formatter is shared between threads and the output does not follow the device
 * language.
 */
package com.ralreno.analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of the records as text, and back.
 */
class RecordTimes {

    static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }
}
