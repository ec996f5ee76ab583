package unnamed;

public interface ContactPhotoListener { //SKEL
}
