package unnamed;

/**
 * Asked to sync the enterprise contacts; isUserAction is true when the user started it.
 */
public interface SyncEnterContactsListener {
    void syncEnterContacts(boolean isUserAction);
}
