package unnamed;

/**
 * Registered under "LISTENER_SCREEN_SHOT": told when a screen capture has been written to path.
 */
public interface ScreenShotListener {
    void onScreenShot(boolean success, String path);
}
