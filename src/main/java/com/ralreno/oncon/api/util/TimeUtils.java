/*
 * Converts between device time and a fixed GMT+08:00 clock: one method shifts a millisecond value
 * by the gap between the two zone offsets, and the other parses a GMT+08:00 date string into epoch
 * milliseconds.
 */
package com.ralreno.oncon.api.util;

import com.ralreno.core.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    public static long getStringByTime(long timeMillis) {
        try {

            // 假设timeMillis是对应东八区的时间
            TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
            TimeZone dtz = TimeZone.getDefault();// 手机实际时区
            int stz = tz.getOffset(timeMillis); // 对应东八区TimeZone里的时间与对应GMT时间offset（差值）
            int sdtz = dtz.getOffset(timeMillis);// 手机时区与GMT时间的offset（差值）

            // 东八区时间转化为手机时区时间
            timeMillis -= (stz - sdtz);

            // Example: with the device in UTC, stz is 28,800,000 and sdtz is 0, so the value drops
            // by eight hours. On a device already at GMT+08:00 the difference is zero and the
            // value comes back unchanged.
            return timeMillis;
        } catch (Exception e) {
            Log.error(e);
            return -1;
        }
    }

    /**
     * 将时间转换成时间戳-->为方便起见，把date先转化为毫秒数值再进行计算
     * @param time 格式为yyyy-MM-dd HH:mm:ss的东八区时间
     * @return 毫秒时间戳，解析失败时为null
     */
    public static Long getTimeMillis(String time) {
            // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is
            // shared between callers. With the zone fixed, "1970-01-01 08:00:00" parses to 0.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            /**设置东八区时区*/
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00") );
            Date date = null;
            try {
                date = simpleDateFormat.parse(time);
                return date.getTime(); //date类型转成long类型
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
      }
}
