package unnamed;

public class FaceImageLoader { //SKEL
}
