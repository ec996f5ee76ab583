package unnamed;

/**
 * Runs the IM sync after login: waits the given time, then hands over to the callback unless it
 * was asked to stop meanwhile.
 */
public class GroupSyncThread extends Thread {

    public interface Callback {
        void onSync();
    }

    private final Callback callback;
    private final long wait;
    private volatile boolean stopped;

    public GroupSyncThread(Callback callback, long wait) {
        super("GroupSyncThread");
        this.callback = callback;
        this.wait = wait;
    }

    public void requestStop(boolean stop) {
        stopped = stop;
    }

    @Override
    public void run() {
        try {
            if (wait > 0) {
                sleep(wait);
            }
        } catch (InterruptedException e) {
            return;
        }
        if (!stopped && callback != null) {
            callback.onSync();
        }
    }
}
