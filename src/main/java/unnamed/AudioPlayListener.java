package unnamed;

public interface AudioPlayListener { //SKEL
}
