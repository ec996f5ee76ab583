package unnamed;

public interface DownloadListener { //SKEL
}
