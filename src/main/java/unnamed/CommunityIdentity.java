package unnamed;

public class CommunityIdentity { //SKEL
}
