package unnamed;

/**
 * 应用下载的进度通知. key 为下载地址.
 */
public interface DownloadListener {
    void onMaxSize(String key, int maxSize);

    /** @param status 下载状态, 失败时由 onError 转来 */
    void onProgress(String key, int progress, int status);

    default void onError(String key, int progress, int status) {
        onProgress(key, progress, status);
    }
}
