package unnamed;

/**
 * Web pages that wait for the app to finish its start; told once it has.
 */
public interface WebViewCallback {
    void onReady();
}
