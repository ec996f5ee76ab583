package unnamed;

public class Encryptor { //SKEL
}
