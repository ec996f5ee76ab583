package unnamed;

public interface AppModeListener { //SKEL
}
