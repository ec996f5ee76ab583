package unnamed;

public class AccountInfo { //SKEL
}
