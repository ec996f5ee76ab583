package unnamed;

public class Identity { //SKEL
}
