package unnamed;

public class FeatureFlags { //SKEL
}
