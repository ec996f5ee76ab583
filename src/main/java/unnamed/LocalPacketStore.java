package unnamed;

/**
 * Packets the user has done with (taken or expired), kept like RemotePacketStore in a table of
 * their own, so the packet pool no longer lists them.
 */
public class LocalPacketStore extends RemotePacketStore {
    public LocalPacketStore(String account) {
        super(account, "local_packet");
    }
}
