package unnamed;

public class LiveRoomManager { //SKEL
}
