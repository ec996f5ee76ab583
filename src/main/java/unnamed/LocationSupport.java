package unnamed;

public class LocationSupport { //SKEL
}
