package unnamed;

/**
 * A "payto" entry of a coupon detail reply: one receiver of the packet.
 */
public class PayTo extends PacketReceiver {
}
