package unnamed;

/**
 * Asked to sync the enterprise contacts; isUserAction is true when the user started it. Registered under
 * "LISTENER_SYNC_ENTER_CONTACTS", whose caller tells it that a contacts sync has ended.
 */
public interface SyncEnterContactsListener extends ContactSyncListener {
    void syncEnterContacts(boolean isUserAction);

    default void onSyncFinished(boolean synced) {
        syncEnterContacts(false);
    }
}
