package unnamed;

public class LocalAuthStore { //SKEL
}
