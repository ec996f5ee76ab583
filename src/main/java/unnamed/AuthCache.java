package unnamed;

public class AuthCache { //SKEL
}
