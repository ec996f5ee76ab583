package unnamed;

public class FaceVerifyParam { //SKEL
}
