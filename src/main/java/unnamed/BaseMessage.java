package unnamed;

public class BaseMessage { //SKEL
}
