package unnamed;

public class EnterpriseIdentity { //SKEL
}
