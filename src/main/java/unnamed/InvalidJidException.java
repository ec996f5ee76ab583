package unnamed;

public class InvalidJidException extends Exception { //SKEL
}
