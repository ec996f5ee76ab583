package unnamed;

public class AccountIllegalMessage { //SKEL
}
