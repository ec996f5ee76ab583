package unnamed;

public class AbstractNode { //SKEL
}
