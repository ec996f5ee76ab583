package unnamed;

public interface FuncFilter { //SKEL
}
