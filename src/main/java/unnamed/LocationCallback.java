package unnamed;

public interface LocationCallback { //SKEL
}
