package unnamed;

public class PacketPage {
}
