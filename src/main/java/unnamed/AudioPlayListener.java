/*
 * All four callbacks default to doing nothing, so implementers override only the events they need.
 */
package unnamed;

/**
 * 语音消息的下载与播放状态.
 */
public interface AudioPlayListener {
    default void onDownloadStart(String threadId, String msgId) {
    }

    default void onDownloadFinish(String threadId, String msgId, boolean success) {
    }

    default void onPlayStart(String threadId, String msgId) {
    }

    default void onPlayStop(String threadId, String msgId) {
    }
}
