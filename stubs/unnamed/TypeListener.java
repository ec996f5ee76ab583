// Stand-in for the CJT camera library's confirm/cancel listener (com.cjt2325.cameralibrary.listener.TypeListener),
// which the app imports as unnamed.TypeListener; the app only keeps it, so it has no members here.
package unnamed;

public interface TypeListener {
}
