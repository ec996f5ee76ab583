package unnamed;

public class AppStateTracker { //SKEL
}
