package unnamed;

public class AnnounceMessage { //SKEL
}
