package unnamed;

public class JidParser { //SKEL
}
