package unnamed;

public class JidFactory { //SKEL
}
