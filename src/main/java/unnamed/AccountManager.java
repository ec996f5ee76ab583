package unnamed;

public class AccountManager { //SKEL
}
