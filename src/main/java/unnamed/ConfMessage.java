package unnamed;

public class ConfMessage { //SKEL
}
