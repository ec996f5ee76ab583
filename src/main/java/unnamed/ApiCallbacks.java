package unnamed;

public interface ApiCallbacks { //SKEL
}
