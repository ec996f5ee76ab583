/*
 * Runs on the task queue. It reads every non-empty record line under the store's lock and filters
 * the lines by retention and, when limited, by since. It then posts the chosen lines as one text
 * body. After a successful full upload it rewrites the file without the lines it read and stores
 * the upload time. The callback, when given, hears the status and the lines sent.
 */
package com.ralreno.analytics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the stored records to AnalyticsSettings.uploadUrl. A full upload sends every record
 * and keeps only those that came in meanwhile; a limited one sends the records from the given
 * time on and keeps the store. Records older than retentionTime are dropped unsent.
 */
class UploadTask extends Task {
    private final Context context;
    private final boolean limited;
    private final long since;
    private final UploadCallback callback;

    /**
     * A full upload with no callback; RecordStore.start queues this form.
     */
    UploadTask(Context context) {
        this(context, false, 0, null);
    }

    /**
     * since is in ms and is compared with each line's leading time stamp; it is ignored unless
     * limited.
     */
    UploadTask(Context context, boolean limited, long since) {
        this(context, limited, since, null);
    }

    UploadTask(Context context, boolean limited, long since, UploadCallback callback) {
        this.context = context;
        this.limited = limited;
        this.since = since;
        this.callback = callback;
    }

    @Override
    protected void run() {
        File file = RecordStore.recordFile(context);
        List<String> sent = new ArrayList<>();
        // Stays -1 when reading or posting throws.
        int status = -1;
        try {
            List<String> lines = read(file);
            // With retentionTime 0, oldest is 0 and every line with a readable time passes. For
            // example, a retention of 86400000 at a now of 1000000000000 keeps times from
            // 999913600000 on. A line whose time cannot be read counts as 0 and is left out
            // whenever oldest is above 0.
            long oldest = AnalyticsSettings.retentionTime > 0 ? System.currentTimeMillis() - AnalyticsSettings.retentionTime : 0;
            StringBuilder body = new StringBuilder();
            for (String line : lines) {
                long time = timeOf(line);
                if (time >= oldest && (!limited || time >= since)) {
                    body.append(line).append('\n');
                    sent.add(line);
                }
            }
            // Nothing to send counts as success without any request. Otherwise success needs post
            // to return true.
            status = sent.isEmpty() || post(body.toString()) ? 0 : -1;
            // A limited upload never changes the file.
            if (status == 0 && !limited) {
                synchronized (RecordStore.lock()) {
                    // Re-reading under the lock picks up lines that RecordStore.append added since
                    // the first read. removeAll then drops every line of the first read, including
                    // those filtered out by time, so lines that are too old or unreadable leave
                    // the file unsent.
                    List<String> now = read(file);
                    now.removeAll(lines);
                    try (FileWriter w = new FileWriter(file, false)) {
                        for (String line : now) {
                            w.write(line + "\n");
                        }
                    }
                }
                // Only a successful full upload updates this stored time.
                new UploadPrefs(context).setLastUploadTime1(System.currentTimeMillis());
            }
        } catch (Exception e) {
            android.util.Log.w(AnalyticsSettings.TAG, e);
        }
        if (callback != null) {
            // On failure the callback gets an empty list rather than null.
            callback.afterUpload(status, status == 0 ? sent : new ArrayList<String>());
        }
    }

    /**
     * The time is the text before the first "&#&", or the whole line when there is none. For
     * example, "1700&#&event" gives 1700; unparsable text gives 0.
     */
    private static long timeOf(String line) {
        int end = line.indexOf("&#&");
        try {
            return Long.parseLong(end < 0 ? line : line.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * synchronized is reentrant, so run can call this while already holding the lock. A missing
     * file gives an empty list.
     */
    private static List<String> read(File file) throws Exception {
        List<String> lines = new ArrayList<>();
        if (file.exists()) {
            synchronized (RecordStore.lock()) {
                try (BufferedReader r = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = r.readLine()) != null; ) {
                        if (line.length() > 0) {
                            lines.add(line);
                        }
                    }
                }
            }
        }
        return lines;
    }

    private static boolean post(String body) throws Exception {
        // No url set counts as failure, so a full upload then leaves the file as it is.
        if (AnalyticsSettings.uploadUrl == null || AnalyticsSettings.uploadUrl.length() == 0) {
            return false;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(AnalyticsSettings.uploadUrl).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Only a 2xx code counts: 204 / 100 is 2, but 302 / 100 is 3.
            return conn.getResponseCode() / 100 == 2;
        } finally {
            conn.disconnect();
        }
    }
}
