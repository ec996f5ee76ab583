package unnamed;

public class ChatService { //SKEL
}
