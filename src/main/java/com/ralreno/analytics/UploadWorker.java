/*
 * A daemon thread that sleeps sendPeriod ms, then calls AnalyticsAgent.uploadIfNeeded, until
 * stopRequested is set. An interrupt only cuts a sleep short, and the loop then re-checks the
 * flag.
 */
package com.ralreno.analytics;

/**
 * Checks for an upload every AnalyticsAgent.sendPeriod until stopped.
 */
class UploadWorker extends Thread {
    volatile boolean stopRequested = false;

    UploadWorker() {
        super("AnalyticsWorker");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!stopRequested) {
            try {
                Thread.sleep(AnalyticsAgent.sendPeriod);
            } catch (InterruptedException e) {
                continue;
            }
            // Checked again so that a stop during the sleep skips the upload.
            if (!stopRequested) {
                AnalyticsAgent.uploadIfNeeded();
            }
        }
    }
}
