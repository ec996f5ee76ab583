package unnamed;

/**
 * Values shared by the chat screens.
 */
public class Constants {
    /** the packet type the group chat pops up for its named receivers */
    public static final String COUPON_TYPE_DEFAULT = BankCardInfo.COUPON_TYPE_SPECIAL;
}
