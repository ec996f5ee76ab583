package unnamed;

public class LocationData { //SKEL
}
