package unnamed;

/**
 * Told when a background sync (company list, apps) has finished, with its result.
 */
public interface SyncListener {
    void onSyncFinished(ApiResult apiResult);
}
