/*
 * Checks DateUtils in two ways. formatDuration turns milliseconds into a timer text. Text from
 * formatDateTime is parsed back to the same Date by parseDateTime when the same separators are
 * used.
 */
package com.ralreno.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

/** Call and meeting timers show formatDuration; login times are written and read back with the same separators. */
public class DateUtilsTest {

    @Test
    public void durationShowsDaysHoursMinutesSeconds() {
        // Worked values: 5000 ms is 5 s, giving "00:05". 3661000 ms is 1 h 1 min 1 s, giving
        // "1:01:01". 90061000 ms adds one day, which is written before a space.
        assertEquals("00:05", DateUtils.formatDuration(5000));
        assertEquals("01:05", DateUtils.formatDuration(65000));
        assertEquals("1:01:01", DateUtils.formatDuration(3661000));
        assertEquals("1 1:01:01", DateUtils.formatDuration(90061000));
    }

    @Test
    public void dateTimeReadsBackWhatItWrites() {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        // The written text carries only whole seconds, so milliseconds are cleared to make the
        // parsed Date equal cal's time.
        cal.set(Calendar.MILLISECOND, 0);
        String text = DateUtils.formatDateTime("-", ":", cal);
        assertEquals("2024-03-05 07:08:09", text);
        assertEquals(cal.getTime(), DateUtils.parseDateTime(text, "-", ":"));
        // Text that cannot be parsed gives null rather than an exception.
        assertNull(DateUtils.parseDateTime("not a date", "-", ":"));
    }
}
