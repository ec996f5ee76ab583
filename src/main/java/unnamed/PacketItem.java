package unnamed;

public class PacketItem {
}
