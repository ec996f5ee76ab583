package unnamed;

public interface ContactObserver { //SKEL
}
