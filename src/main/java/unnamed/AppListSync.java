package unnamed;

public class AppListSync { //SKEL
}
