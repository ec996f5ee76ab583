package unnamed;

import java.io.Serializable;

/**
 * One receiver of a lucky packet: who took it, how much and when.
 */
public class PacketReceiver implements Serializable {
    public String userId = "";
    public String amount = "";
    public String payTime = "";
    public String payStatus = "";
    /** the largest share of the packet */
    public boolean isBest;
}
