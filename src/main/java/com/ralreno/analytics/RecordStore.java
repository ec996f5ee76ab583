package com.ralreno.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The record store and its upload schedule: records are lines in one file of the app's files
 * folder; prepare loads the saved schedule (RecordConfig), start queues an upload now.
 */
class RecordStore {
    static final String exceptionType = "exception";
    static final String eventType = "event";
    /** How far back an upload without a start time reaches: one day. */
    static long baseTime = 24 * 60 * 60 * 1000L;

    private static final RecordConfig config = new RecordConfig();
    private static final Object fileLock = new Object();

    static void prepare(Context context) {
        config.parseJson(new UploadPrefs(context).getLoganReportSchedule());
    }

    static RecordConfig getConfig() {
        return config;
    }

    static void start() {
        if (AnalyticsAgent.appContext != null && AnalyticsAgent.queue != null) {
            AnalyticsAgent.queue.add(new UploadTask(AnalyticsAgent.appContext));
        }
    }

    static File recordFile(Context context) {
        return new File(context.getFilesDir(), "analytics_records.log");
    }

    /** Appends one record: the time, then the fields, joined by the separator. */
    static void append(Context context, String separator, String... fields) {
        StringBuilder sb = new StringBuilder().append(System.currentTimeMillis());
        for (String f : fields) {
            sb.append(separator).append(f == null ? "" : f.replaceAll("\r|\n|\t", ""));
        }
        synchronized (fileLock) {
            try (FileWriter w = new FileWriter(recordFile(context), true)) {
                w.write(sb.append('\n').toString());
            } catch (IOException e) {
                android.util.Log.w(AnalyticsSettings.TAG, e);
            }
        }
    }

    static Object lock() {
        return fileLock;
    }
}
