/*
 * Loops on the blocking queue until quit is called. take blocks until the next task arrives; that
 * task runs unless it is cancelled, and it is finished either way.
 */
package com.ralreno.analytics;

import java.util.concurrent.BlockingQueue;

/**
 * The queue's dispatcher thread: takes tasks in priority order and runs those not cancelled.
 */
class TaskDispatcher extends Thread {

    private final BlockingQueue<Task> queue;
    /**
     * volatile so that the flag set by quit on another thread is seen by this loop.
     */
    private volatile boolean quit = false;

    TaskDispatcher(BlockingQueue<Task> queue) {
        super("AnalyticsDispatcher");
        this.queue = queue;
    }

    void quit() {
        quit = true;
        // interrupt wakes a thread blocked in take; the catch then re-checks quit.
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            Task task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                continue;
            }
            try {
                if (!task.isCanceled()) {
                    task.run();
                }
            } catch (Throwable e) {
                // Anything a task throws is logged, so one failing task does not end the thread.
                android.util.Log.w(AnalyticsSettings.TAG, e);
            } finally {
                // Runs for cancelled and failing tasks too.
                task.finish("done");
            }
        }
    }
}
