package unnamed;

public class DownloadTask { //SKEL
}
