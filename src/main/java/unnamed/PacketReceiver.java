package unnamed;

public class PacketReceiver {
}
