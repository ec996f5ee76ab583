package unnamed;

public class LoginNetHelper { //SKEL
}
