/*
 * Called with whether loading live info succeeded; LiveRoomManager calls it on the main thread.
 */
package unnamed;

/**
 * 直播信息加载的结果.
 */
public interface LiveInfoCallback {
    void onResult(boolean success);
}
