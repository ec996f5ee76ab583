package unnamed;

public class AppListStore { //SKEL
}
