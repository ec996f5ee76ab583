package unnamed;

import java.util.ArrayList;

/**
 * The coupons (lucky packets) of the user, as the wallet returns them.
 */
public class MyCouponsResult {
    public ArrayList<BankCardInfo> coupons = new ArrayList<BankCardInfo>();
}
