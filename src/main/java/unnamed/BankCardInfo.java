package unnamed;

public class BankCardInfo { //SKEL
}
