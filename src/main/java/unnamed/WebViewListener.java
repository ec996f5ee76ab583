package unnamed;

/**
 * Web views that run a polling loop; stopped and restarted with the IM connection.
 */
public interface WebViewListener {
    void onStopLoop();

    void onRestartLoop();
}
