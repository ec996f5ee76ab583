package unnamed;

public class ImStartupHelper { //SKEL
}
