package unnamed;

public class AccountData { //SKEL
}
