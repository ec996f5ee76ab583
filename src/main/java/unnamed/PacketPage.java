package unnamed;

import java.util.ArrayList;

/**
 * A page of the lucky packets sent or received, with the total count and money.
 */
public class PacketPage {
    public ArrayList<BankCardInfo> items = new ArrayList<BankCardInfo>();
    public String count = "0";
    public String money = "0.00";
}
