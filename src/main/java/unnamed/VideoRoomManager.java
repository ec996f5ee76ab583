package unnamed;

public class VideoRoomManager {
}
