package unnamed;

public class BlogList { //SKEL
}
