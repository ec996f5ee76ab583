package unnamed;

public class ExcludedNames { //SKEL
}
