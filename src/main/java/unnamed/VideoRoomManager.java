package unnamed;

/**
 * The video room the user is in, if any; it lives from entering a room until it is destroyed.
 */
public class VideoRoomManager {
    private static VideoRoomManager instance;

    public static synchronized VideoRoomManager getInstance() {
        if (instance == null) {
            instance = new VideoRoomManager();
        }
        return instance;
    }

    /** True while a room is open. */
    public static synchronized boolean isActive() {
        return instance != null;
    }

    /** Leaves the room, as on logout. */
    public synchronized void onDestroy() {
        if (instance == this) {
            instance = null;
        }
    }
}
