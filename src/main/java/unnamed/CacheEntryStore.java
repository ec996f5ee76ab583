/*
 * Entry bodies go into one static DelayQueue. The first add with a body starts a single daemon
 * thread, which takes each task once its delay has expired and runs it.
 */
package unnamed;

import com.ralreno.core.util.Log;

import java.util.concurrent.DelayQueue;

/**
 * Holds cache entries until they expire, then runs their body on a background thread.
 */
public class CacheEntryStore {
    private static final DelayQueue<DelayedTask> queue = new DelayQueue<>();
    private static Thread worker;

    public static synchronized void add(CacheEntry entry) {
        DelayedTask task = entry.getBody();
        if (task == null) return;
        queue.put(task);
        if (worker == null) {
            worker = new Thread(() -> {
                while (true) {
                    try {
                        // take blocks until a task is due; an interrupt ends the thread, while
                        // other errors are logged and the loop continues.
                        queue.take().run();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable e) {
                        Log.exception(e);
                    }
                }
            }, "CacheEntryStore");
            worker.setDaemon(true);
            worker.start();
        }
    }
}
