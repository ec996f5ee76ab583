package unnamed;

public class CompanyCache { //SKEL
}
