package unnamed;

import java.io.Serializable;

/**
 * One payout of a lucky packet: who received how much, and when.
 */
public class PacketReceiver implements Serializable {
    public String userId = "";
    public String amount = "";
    public String payTime = "";
    public String payStatus = "";
    /** Set on the receiver with the largest amount of a random packet. */
    public boolean isBest;
}
