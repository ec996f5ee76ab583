package unnamed;

public class JidParseException extends Exception { //SKEL
}
