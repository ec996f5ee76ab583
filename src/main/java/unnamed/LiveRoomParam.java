package unnamed;

public class LiveRoomParam { //SKEL
}
