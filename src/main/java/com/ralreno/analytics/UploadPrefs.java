/*
 * Stores upload bookkeeping in one SharedPreferences file: six last-upload times, five upload
 * intervals, a retention time and the report schedule JSON. Each instance creates one editor,
 * which all its setters reuse. Each setter applies its single key at once, and the interval and
 * retention setters also refresh AnalyticsSettings. AnalyticsAgent creates a short-lived instance
 * for each read or write of the schedule.
 */
package com.ralreno.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the private "ralreno_analytics" preferences file. Every getter returns 0 for a key
 * never written.
 */
public class UploadPrefs {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public UploadPrefs(Context context){
        // Every instance opens the same named file, so a value written through one instance is
        // read back through another.
        prefs = context.getSharedPreferences("ralreno_analytics", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The six slots, numbered 1 to 6, follow one pattern; a slot never written reads 0.
     */
    public  long getLastUploadTime1(){
        return prefs.getLong("LAST_UPLOAD_TIME_1",0L);
    }

    public  long getLastUploadTime2(){
        return prefs.getLong("LAST_UPLOAD_TIME_2",0L);
    }

    public  long getLastUploadTime3(){
        return prefs.getLong("LAST_UPLOAD_TIME_3",0L);
    }
    public  long getLastUploadTime4(){
        return prefs.getLong("LAST_UPLOAD_TIME_4",0L);
    }

    public  long getLastUploadTime5(){
        return prefs.getLong("LAST_UPLOAD_TIME_5",0L);
    }

    public  long getLastUploadTime6(){
        return prefs.getLong("LAST_UPLOAD_TIME_6",0L);
    }

    public long getUploadIntervalTime1(){
        return prefs.getLong("UPLOAD_INTERVALTIME_1",0L);
    }

    public long getUploadIntervalTime2(){
        return prefs.getLong("UPLOAD_INTERVALTIME_2",0L);
    }

    public long getUploadIntervalTime3(){
        return prefs.getLong("UPLOAD_INTERVALTIME_3",0L);
    }

    public long getUploadIntervalTime4(){
        return prefs.getLong("UPLOAD_INTERVALTIME_4",0L);
    }

    public long getUploadIntervalTime5(){
        return prefs.getLong("UPLOAD_INTERVALTIME_5",0L);
    }

    public long getRetentionTime(){
        return prefs.getLong("RETENTION_TIME",0L);
    }

    public String getLoganReportSchedule() {
        // Defaults to "{}". RecordConfig.parseJson turns that into the default schedule, because
        // every absent key resets its field.
        return prefs.getString("loganReportSchedule", "{}");
    }

    public  void setLastUploadTime1(long time){
        editor.putLong("LAST_UPLOAD_TIME_1",time);
        // apply updates the in-memory copy at once and writes to disk in the background, so
        // readers in the process see the value immediately.
        editor.apply();
    }

    public  void setLastUploadTime2(long time){
        editor.putLong("LAST_UPLOAD_TIME_2",time).apply();
    }

    public  void setLastUploadTime3(long time){
        editor.putLong("LAST_UPLOAD_TIME_3",time).apply();
    }

    public  void setLastUploadTime4(long time){
        editor.putLong("LAST_UPLOAD_TIME_4",time).apply();
    }

    public  void setLastUploadTime5(long time){
        editor.putLong("LAST_UPLOAD_TIME_5",time).apply();
    }

    public  void setLastUploadTime6(long time){
        editor.putLong("LAST_UPLOAD_TIME_6",time).apply();
    }

    /**
     * Interval and retention setters also copy the value into the matching AnalyticsSettings field,
     * so memory agrees with storage without a reload.
     */
    public  void setUploadIntervalTime1(long time){
        editor.putLong("UPLOAD_INTERVALTIME_1",time).apply();
        AnalyticsSettings.uploadInterval1 = time;
    }

    public  void setUploadIntervalTime2(long time){
        editor.putLong("UPLOAD_INTERVALTIME_2",time).apply();
        AnalyticsSettings.uploadInterval2 = time;
    }

    public  void setUploadIntervalTime3(long time){
        editor.putLong("UPLOAD_INTERVALTIME_3",time).apply();
        AnalyticsSettings.uploadInterval3 = time;
    }

    public  void setUploadIntervalTime4(long time){
        editor.putLong("UPLOAD_INTERVALTIME_4",time).apply();
        AnalyticsSettings.uploadInterval4 = time;
    }

    public  void setUploadIntervalTime5(long time){
        editor.putLong("UPLOAD_INTERVALTIME_5",time).apply();
        AnalyticsSettings.uploadInterval5 = time;
    }

    public  void setRetentionTime(long time){
        editor.putLong("RETENTION_TIME",time).apply();
        AnalyticsSettings.retentionTime = time;
    }

    public  void setLoganReportSchedule(String config){
        // The whole config JSON replaces the previous string; nothing is merged.
        editor.putString("loganReportSchedule",config).apply();
    }

}
