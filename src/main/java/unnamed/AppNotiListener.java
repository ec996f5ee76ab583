package unnamed;

public interface AppNotiListener { //SKEL
}
