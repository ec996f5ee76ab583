package unnamed;

public class Constants { //SKEL
}
