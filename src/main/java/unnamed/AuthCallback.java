package unnamed;

public interface AuthCallback { //SKEL
}
