// Stand-in for the CJT camera library's return listener (com.cjt2325.cameralibrary.listener.ReturnListener),
// which the app imports as unnamed.ReturnListener.
package unnamed;

public interface ReturnListener {
    void onReturn();
}
