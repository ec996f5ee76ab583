package unnamed;

public class BlogGroupComparator { //SKEL
}
