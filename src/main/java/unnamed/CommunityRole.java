package unnamed;

public class CommunityRole { //SKEL
}
