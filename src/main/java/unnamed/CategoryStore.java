package unnamed;

public class CategoryStore { //SKEL
}
