package unnamed;

public interface LiveGroupListener { //SKEL
}
