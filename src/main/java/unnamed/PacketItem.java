package unnamed;

/**
 * A packet in the user's list of packets sent or received; see BankCardInfo.
 */
public class PacketItem extends BankCardInfo {
}
