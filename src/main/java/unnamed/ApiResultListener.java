package unnamed;

public interface ApiResultListener { //SKEL
}
