package unnamed;

public class GaodeLocationManager { //SKEL
}
