package unnamed;

public class AppClassdatacount { //SKEL
}
