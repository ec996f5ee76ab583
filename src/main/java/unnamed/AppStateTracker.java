/*
 * Static volatile timestamps of the latest activity and the latest resume; a resume sets both to
 * the same value, and reset zeroes both.
 */
package unnamed;

/**
 * 记录应用最近一次活动(服务被唤起、界面回到前台)的时间.
 */
public class AppStateTracker {

    private static volatile long lastActiveTime;
    private static volatile long lastResumeTime;

    public static void markActive() {
        lastActiveTime = System.currentTimeMillis();
    }

    public static void onAppResumed() {
        lastResumeTime = System.currentTimeMillis();
        lastActiveTime = lastResumeTime;
    }

    public static void reset() {
        lastActiveTime = 0;
        lastResumeTime = 0;
    }
}
