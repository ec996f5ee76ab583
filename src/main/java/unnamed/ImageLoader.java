package unnamed;

public class ImageLoader { //SKEL
}
