package unnamed;

public interface CompleteListener { //SKEL
}
