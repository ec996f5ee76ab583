package unnamed;

public class CryptoManager { //SKEL
}
