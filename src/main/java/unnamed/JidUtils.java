package unnamed;

public class JidUtils { //SKEL
}
