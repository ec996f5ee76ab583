package unnamed;

/**
 * Told when the offline messages have been synced.
 */
public interface MessageSyncListener {
    void onMessageSync();
}
