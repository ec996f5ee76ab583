package unnamed;

public class EnterpriseDataStore { //SKEL
}
