package unnamed;

/**
 * Web views registered under "LISTENER_WEBVIEW": told when the app has finished its start, and
 * stopped and restarted around a reset of the web engine.
 */
public interface WebViewCallback {
    void onReady();

    void onStopLoop();

    void onRestartLoop();
}
