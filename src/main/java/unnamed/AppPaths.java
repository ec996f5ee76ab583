package unnamed;

public class AppPaths { //SKEL
}
