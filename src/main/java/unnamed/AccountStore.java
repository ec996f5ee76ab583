package unnamed;

public class AccountStore { //SKEL
}
