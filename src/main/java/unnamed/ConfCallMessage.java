package unnamed;

public class ConfCallMessage { //SKEL
}
