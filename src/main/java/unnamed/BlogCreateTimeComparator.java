package unnamed;

public class BlogCreateTimeComparator { //SKEL
}
