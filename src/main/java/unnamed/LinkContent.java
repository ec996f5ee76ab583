package unnamed;

public class LinkContent { //SKEL
}
