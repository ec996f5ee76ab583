package unnamed;

public interface HomepageShowListener { //SKEL
}
