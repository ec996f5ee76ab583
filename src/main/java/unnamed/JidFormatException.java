package unnamed;

public class JidFormatException extends Exception { //SKEL
}
