package unnamed;

public class BaseController { //SKEL
}
