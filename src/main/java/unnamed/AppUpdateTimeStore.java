package unnamed;

public class AppUpdateTimeStore { //SKEL
}
