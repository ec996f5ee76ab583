package unnamed;

/**
 * AudioPlayListener under the player views' names: loading is the download of the voice file.
 */
public interface AudioPlayStateListener extends AudioPlayListener {
    void onLoading(String threadId, String msgId);

    void onLoaded(String threadId, String msgId, boolean success);

    @Override
    default void onDownloadStart(String threadId, String msgId) {
        onLoading(threadId, msgId);
    }

    @Override
    default void onDownloadFinish(String threadId, String msgId, boolean success) {
        onLoaded(threadId, msgId, success);
    }
}
