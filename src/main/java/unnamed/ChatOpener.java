package unnamed;

public class ChatOpener { //SKEL
}
