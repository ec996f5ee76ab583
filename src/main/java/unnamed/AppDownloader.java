package unnamed;

public class AppDownloader { //SKEL
}
