package unnamed;

public class CloudProductSync { //SKEL
}
