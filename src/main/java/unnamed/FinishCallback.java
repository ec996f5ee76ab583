package unnamed;

public interface FinishCallback { //SKEL
}
