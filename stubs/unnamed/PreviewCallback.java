// Stand-in for the CJT camera library's preview callback, which the app imports as unnamed.PreviewCallback.
package unnamed;

public interface PreviewCallback {
    void onPreviewStarted();
}
