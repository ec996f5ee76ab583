package unnamed;

public interface CommonListener { //SKEL
}
