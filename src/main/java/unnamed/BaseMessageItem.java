package unnamed;

public class BaseMessageItem { //SKEL
}
