package unnamed;

/**
 * Start and success of a share to an outside app.
 */
public interface ShareCallback {
    void onStart();

    void onSuccess();
}
