package unnamed;

public class AudioHelper { //SKEL
}
