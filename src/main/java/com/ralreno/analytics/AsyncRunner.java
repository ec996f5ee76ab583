/*
 * Runs posted Runnables one at a time, in post order, on one background HandlerThread that starts
 * when the class loads.
 */
package com.ralreno.analytics;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 异步Runner
 */
final class AsyncRunner {
    private static final HandlerThread workerThread = new HandlerThread("AsyncHandler");

    static {
        // Must run before handler is built below, because the thread has a looper only once it has
        // started.
        workerThread.start();
    }

    private static final Handler handler = new Handler(workerThread.getLooper());

    private AsyncRunner() {
    }

    public static void execute(Runnable runnable) {
        handler.post(runnable);
    }

}
