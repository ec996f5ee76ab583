package unnamed;

public class JidUtil { //SKEL
}
