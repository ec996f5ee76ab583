package unnamed;

public class AesCipher { //SKEL
}
