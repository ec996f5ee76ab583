package unnamed;

public class FriendDao { //SKEL
}
