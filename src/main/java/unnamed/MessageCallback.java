package unnamed;

/**
 * Told when a failed message has been sent again.
 */
public interface MessageCallback {
    void onResent();
}
