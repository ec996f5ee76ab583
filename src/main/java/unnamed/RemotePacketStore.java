package unnamed;

public class RemotePacketStore {
}
