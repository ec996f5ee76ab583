package unnamed;

public class LuckyPacketInfo { //SKEL
}
