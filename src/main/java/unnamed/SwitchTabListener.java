package unnamed;

/**
 * Registered under "LISTENER_SWITCH_TAB": the page asked the main screen to show the tab at index,
 * reloading it when refresh is set.
 */
public interface SwitchTabListener {
    void switchTab(int index, boolean refresh);
}
