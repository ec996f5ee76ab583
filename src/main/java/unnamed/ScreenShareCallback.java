package unnamed;

/**
 * Result codes of the screen-share channel: when it opens and when a frame is written.
 */
public interface ScreenShareCallback {
    void onOpen(int code);

    void write(int code);
}
