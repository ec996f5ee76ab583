package unnamed;

public class FaceManager { //SKEL
}
