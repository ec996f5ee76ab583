package unnamed;

public class KeyEncoder { //SKEL
}
