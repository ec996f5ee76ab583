package unnamed;

/**
 * 通讯录同步结束, synced 为是否成功.
 */
public interface ContactSyncListener {
    void onSyncFinished(boolean synced);
}
