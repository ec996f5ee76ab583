package unnamed;

/**
 * Outcome of a share, registered under "LISTENER_Share".
 */
public interface ShareStateListener {
    void onStart();

    void onResult();

    void onError();

    void onCancel();
}
