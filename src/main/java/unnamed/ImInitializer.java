package unnamed;

public class ImInitializer { //SKEL
}
