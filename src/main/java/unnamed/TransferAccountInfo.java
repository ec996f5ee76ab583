package unnamed;

import java.io.Serializable;

/**
 * The account a lucky packet can be transferred out to: the holder and the bound bank card.
 */
public class TransferAccountInfo implements Serializable {
    public String realName;
    public String account;
    public String bankName;
    public String bankCardNo;
    /** The balance that can be transferred, in yuan. */
    public String balance;
}
