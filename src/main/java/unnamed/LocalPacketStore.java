package unnamed;

public class LocalPacketStore { //SKEL
}
