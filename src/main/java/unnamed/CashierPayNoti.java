package unnamed;

public class CashierPayNoti { //SKEL
}
