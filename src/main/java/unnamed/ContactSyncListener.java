package unnamed;

public interface ContactSyncListener { //SKEL
}
