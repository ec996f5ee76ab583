package unnamed;

/**
 * Asked to reload the tab at the given index.
 */
public interface TabReloadListener {
    void onReload(int tabIndex);
}
